/*
 * Serializable course record with id, title, headPic, content, rate and allTime, all kept as the
 * strings found in the JSON. Being Serializable, it can travel whole as an intent extra.
 * CourseResultBean nests one, which fastjson fills from the "course" object.
 */
package com.nortemex.bean;

import com.alibaba.fastjson.JSON;
import com.nortemex.SystemException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseBean implements Serializable{
	
	private static final long serialVersionUID = 1L;
	String id;
	String title;
	String headPic;
	String content;
	String rate;
	String allTime;

	public CourseBean() {
	}

	/**
	 * Builds beans in array order, so a three-element array gives three beans. The first element
	 * that is not a JSON object, or that fastjson cannot map, ends the call with a
	 * SystemException. A null array throws NullPointerException, which is not wrapped.
	 */
	public static List<CourseBean> constractList(JSONArray ja) throws SystemException{
		try {
			List<CourseBean> list = new ArrayList<CourseBean>();
			
			for(int i=0;i<ja.length();i++){
				JSONObject jo = ja.getJSONObject(i);
				CourseBean bean = JSON.parseObject(jo.toString(), CourseBean.class);
				list.add(bean);
			}
			
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		} catch (com.alibaba.fastjson.JSONException fje) {
			throw new SystemException(fje.getMessage());
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getAllTime() {
		return allTime;
	}

	public void setAllTime(String allTime) {
		this.allTime = allTime;
	}

}
