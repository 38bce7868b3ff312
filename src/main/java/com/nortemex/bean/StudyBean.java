/*
 * Study record of a course: courseId, courseTitle, rate and time, all kept as strings.
 * constractList parses a JSON array into these beans through fastjson, one element after another
 * and in the same order. An empty array returns an empty list; a non-object element or a mapping
 * failure raises SystemException with the underlying message.
 */
package com.nortemex.bean;

import com.alibaba.fastjson.JSON;
import com.nortemex.SystemException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudyBean {
	
	String courseId;
	String courseTitle;
	String rate;
	String time;

	public StudyBean() {
	}

	public static List<StudyBean> constractList(JSONArray ja) throws SystemException{
		try {
			List<StudyBean> list = new ArrayList<StudyBean>();
			
			for(int i=0;i<ja.length();i++){
				JSONObject jo = ja.getJSONObject(i);
				StudyBean bean = JSON.parseObject(jo.toString(), StudyBean.class);
				list.add(bean);
			}
			
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		} catch (com.alibaba.fastjson.JSONException fje) {
			throw new SystemException(fje.getMessage());
		}
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getCourseTitle() {
		return courseTitle;
	}

	public void setCourseTitle(String courseTitle) {
		this.courseTitle = courseTitle;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
