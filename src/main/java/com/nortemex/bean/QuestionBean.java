/*
 * Multiple-choice question whose title, answerA to answerD, answerIndex and score are strings
 * copied from the JSON. selecedId is the only non-string field. ListBean nests one per entry, and
 * constractList builds a list from a JSON array in order, turning JSON failures into
 * SystemException.
 */
package com.nortemex.bean;

import com.alibaba.fastjson.JSON;
import com.nortemex.SystemException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionBean {
	
	String id;
	String title;
	String answerA;
	String answerB;
	String answerC;
	String answerD;
	String answerIndex;
	String score;
	/**
	 * fastjson fills this int array from a JSON number array under the key "selecedId"; it stays
	 * null when the key is absent.
	 */
	int[] selecedId;

	public QuestionBean() {
	}

	public static List<QuestionBean> constractList(JSONArray ja) throws SystemException{
		try {
			List<QuestionBean> list = new ArrayList<QuestionBean>();
			
			for(int i=0;i<ja.length();i++){
				JSONObject jo = ja.getJSONObject(i);
				// Every element must be a JSON object; otherwise getJSONObject throws and the
				// whole call fails with SystemException.
				QuestionBean bean = JSON.parseObject(jo.toString(), QuestionBean.class);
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

	public String getAnswerA() {
		return answerA;
	}

	public void setAnswerA(String answerA) {
		this.answerA = answerA;
	}

	public String getAnswerB() {
		return answerB;
	}

	public void setAnswerB(String answerB) {
		this.answerB = answerB;
	}

	public String getAnswerC() {
		return answerC;
	}

	public void setAnswerC(String answerC) {
		this.answerC = answerC;
	}

	public String getAnswerD() {
		return answerD;
	}

	public void setAnswerD(String answerD) {
		this.answerD = answerD;
	}

	public String getAnswerIndex() {
		return answerIndex;
	}

	public void setAnswerIndex(String answerIndex) {
		this.answerIndex = answerIndex;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	/**
	 * Returns the stored array itself, so changes made through it also change this bean.
	 */
	public int[] getSelecedId() {
		return selecedId;
	}

	public void setSelecedId(int[] selecedId) {
		this.selecedId = selecedId;
	}

}
