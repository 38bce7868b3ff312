/*
 * Serializable news item with id, title, headPic, content and addTime as strings. NewsListAdapter
 * shows its title and addTime, NewsSearchActivity fills lists of it from the "newses" array, and
 * NewsDetialActivity receives one as the "newsBean" extra and shows its content as HTML.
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

public class NewsBean implements Serializable{
	
	private static final long serialVersionUID = 1L;
	String id;
	String title;
	String headPic;
	String content;
	String addTime;

	public NewsBean() {
	}

	/**
	 * Each array element is mapped through fastjson in order. An element that is not an object, or
	 * that cannot be mapped, ends the call with a SystemException, so callers get either the full
	 * list or none.
	 */
	public static List<NewsBean> constractList(JSONArray ja) throws SystemException{
		try {
			List<NewsBean> list = new ArrayList<NewsBean>();
			
			for(int i=0;i<ja.length();i++){
				JSONObject jo = ja.getJSONObject(i);
				NewsBean bean = JSON.parseObject(jo.toString(), NewsBean.class);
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

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

}
