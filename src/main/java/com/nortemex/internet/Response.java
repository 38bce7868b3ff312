/*
 * Holds the raw response text and parses it on demand; a null body and text that is not a JSON
 * object both surface as SystemException, the latter with the parser's message.
 */
package com.nortemex.internet;

import com.nortemex.SystemException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口返回的内容
 */
public class Response {

	private String body;

	public Response(String body) {
		this.body = body;
	}

	public JSONObject asJSONObject() throws SystemException{
		if (body == null) {
			throw new SystemException("empty response");
		}
		try {
			return new JSONObject(body);
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

}
