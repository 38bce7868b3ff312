/*
 * Record of one finished exam: examId, examTitle, time, totalScore, rightNumber and wrongNumber,
 * all strings, so totals or ratios need parsing before use. constractList maps a JSON array to
 * these records one element at a time through fastjson and reports any parse failure as a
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

public class ExamResultBean {
	
	String examId;
	String examTitle;
	String time;
	String totalScore;
	String rightNumber;
	String wrongNumber;

	public ExamResultBean() {
	}

	/**
	 * Returns a new list on each call. For an array of two result objects it returns two beans in
	 * the same order; an empty array returns an empty list.
	 */
	public static List<ExamResultBean> constractList(JSONArray ja) throws SystemException{
		try {
			List<ExamResultBean> list = new ArrayList<ExamResultBean>();
			
			for(int i=0;i<ja.length();i++){
				JSONObject jo = ja.getJSONObject(i);
				// Fields whose keys are absent from the element stay null.
				ExamResultBean bean = JSON.parseObject(jo.toString(), ExamResultBean.class);
				list.add(bean);
			}
			
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		} catch (com.alibaba.fastjson.JSONException fje) {
			throw new SystemException(fje.getMessage());
		}
	}

	public String getExamId() {
		return examId;
	}

	public void setExamId(String examId) {
		this.examId = examId;
	}

	public String getExamTitle() {
		return examTitle;
	}

	public void setExamTitle(String examTitle) {
		this.examTitle = examTitle;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(String totalScore) {
		this.totalScore = totalScore;
	}

	public String getRightNumber() {
		return rightNumber;
	}

	public void setRightNumber(String rightNumber) {
		this.rightNumber = rightNumber;
	}

	public String getWrongNumber() {
		return wrongNumber;
	}

	public void setWrongNumber(String wrongNumber) {
		this.wrongNumber = wrongNumber;
	}

}
