/*
 * Plain string holder for a news comment, whose nickname, addTime and content CommentListAdapter
 * shows. constractList walks the array by index, converts each org.json object back to text and
 * lets fastjson map it onto a new bean in array order. Both the org.json and fastjson
 * JSONException are rethrown as SystemException with the same message, so callers handle one
 * checked type.
 */
package com.nortemex.bean;

import com.alibaba.fastjson.JSON;
import com.nortemex.SystemException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentBean {
	
	String id;
	String content;
	String addTime;
	String nickname;

	public CommentBean() {
	}

	/**
	 * The first element that fails aborts the call, so no partial list is returned.
	 */
	public static List<CommentBean> constractList(JSONArray ja) throws SystemException{
		try {
			List<CommentBean> list = new ArrayList<CommentBean>();
			
			for(int i=0;i<ja.length();i++){
				JSONObject jo = ja.getJSONObject(i);
				CommentBean bean = JSON.parseObject(jo.toString(), CommentBean.class);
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

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

}
