/*
 * Pairs a rate string with a nested CourseBean; fastjson fills course from the element's "course"
 * object using CourseBean's setters. constractList maps each array element in order and wraps any
 * JSON failure in SystemException. Unlike CourseBean, it is not Serializable, so it cannot go into
 * an intent extra as it stands.
 */
package com.nortemex.bean;

import com.alibaba.fastjson.JSON;
import com.nortemex.SystemException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseResultBean {
	
	String rate;
	CourseBean course;

	public CourseResultBean() {
	}

	public static List<CourseResultBean> constractList(JSONArray ja) throws SystemException{
		try {
			List<CourseResultBean> list = new ArrayList<CourseResultBean>();
			
			for(int i=0;i<ja.length();i++){
				JSONObject jo = ja.getJSONObject(i);
				CourseResultBean bean = JSON.parseObject(jo.toString(), CourseResultBean.class);
				list.add(bean);
			}
			
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		} catch (com.alibaba.fastjson.JSONException fje) {
			throw new SystemException(fje.getMessage());
		}
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public CourseBean getCourse() {
		return course;
	}

	public void setCourse(CourseBean course) {
		this.course = course;
	}

}
