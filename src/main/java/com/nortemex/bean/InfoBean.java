/*
 * Wraps a single content string. constractList turns each element of a JSON array into an InfoBean
 * through fastjson and keeps the array order. An empty array gives an empty list, and JSON errors
 * from either library come back as SystemException.
 */
package com.nortemex.bean;

import com.alibaba.fastjson.JSON;
import com.nortemex.SystemException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoBean {
	
	String content;

	public InfoBean() {
	}

	public static List<InfoBean> constractList(JSONArray ja) throws SystemException{
		try {
			List<InfoBean> list = new ArrayList<InfoBean>();
			
			for(int i=0;i<ja.length();i++){
				JSONObject jo = ja.getJSONObject(i);
				InfoBean bean = JSON.parseObject(jo.toString(), InfoBean.class);
				list.add(bean);
			}
			
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		} catch (com.alibaba.fastjson.JSONException fje) {
			throw new SystemException(fje.getMessage());
		}
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
