/*
 * Sends a POST with the given parameters to a fixed API base address and returns the reply parsed
 * as a JSONObject.
 */
package com.nortemex.helper;

import com.nortemex.SystemException;
import com.nortemex.internet.HttpClient;
import com.nortemex.internet.PostParameter;

import java.util.List;

import org.json.JSONObject;

public class BusinessHelper
{

	protected HttpClient httpClient = new HttpClient();

	public JSONObject call(String model, String method,
			List<PostParameter> parameters) throws SystemException
	{
		// For model "user" and method "login", the path ends in api/user/login.json.
		return httpClient.post("http://app.tradeinfo.example/api/"
				+ model
				+ "/" + method + ".json",
				parameters.toArray(new PostParameter[parameters.size()]))
				.asJSONObject();
	}

}
