/*
 * Serializable exam description whose id, title, includeQuestions, limitTime, number and used
 * fields are each kept as the string from the JSON. Any arithmetic on limitTime, number or used
 * needs parsing first. constractList builds one bean per array element in order.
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

public class ExamBean implements Serializable{
	
	private static final long serialVersionUID = 1L;
	String id;
	String title;
	String includeQuestions;
	String limitTime;
	String number;
	String used;

	public ExamBean() {
	}

	/**
	 * Each element is converted to text and parsed by fastjson into a fresh ExamBean. An empty
	 * array yields an empty list, and both kinds of JSONException surface as SystemException with
	 * the original message.
	 */
	public static List<ExamBean> constractList(JSONArray ja) throws SystemException{
		try {
			List<ExamBean> list = new ArrayList<ExamBean>();
			
			for(int i=0;i<ja.length();i++){
				JSONObject jo = ja.getJSONObject(i);
				// A key missing from the element leaves the matching field null.
				ExamBean bean = JSON.parseObject(jo.toString(), ExamBean.class);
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

	public String getIncludeQuestions() {
		return includeQuestions;
	}

	public void setIncludeQuestions(String includeQuestions) {
		this.includeQuestions = includeQuestions;
	}

	public String getLimitTime() {
		return limitTime;
	}

	public void setLimitTime(String limitTime) {
		this.limitTime = limitTime;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getUsed() {
		return used;
	}

	public void setUsed(String used) {
		this.used = used;
	}

}
