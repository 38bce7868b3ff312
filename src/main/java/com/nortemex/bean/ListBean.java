/*
 * Couples a nested QuestionBean with an answer string. fastjson builds the question from the
 * element's "question" object through QuestionBean's setters, and answer from the string key.
 * constractList repeats this for every array element in order, turning JSON failures into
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

public class ListBean {
	
	QuestionBean question;
	String answer;

	public ListBean() {
	}

	public static List<ListBean> constractList(JSONArray ja) throws SystemException{
		try {
			List<ListBean> list = new ArrayList<ListBean>();
			
			for(int i=0;i<ja.length();i++){
				JSONObject jo = ja.getJSONObject(i);
				ListBean bean = JSON.parseObject(jo.toString(), ListBean.class);
				list.add(bean);
			}
			
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		} catch (com.alibaba.fastjson.JSONException fje) {
			throw new SystemException(fje.getMessage());
		}
	}

	public QuestionBean getQuestion() {
		return question;
	}

	public void setQuestion(QuestionBean question) {
		this.question = question;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

}
