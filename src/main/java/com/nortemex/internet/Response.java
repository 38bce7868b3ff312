package com.nortemex.internet;

import com.nortemex.SystemException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口返回的内容
 */
public class Response {

	private int statusCode;
	private String body;

	public Response(int statusCode, String body) {
		this.statusCode = statusCode;
		this.body = body;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String asString() {
		return body;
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
