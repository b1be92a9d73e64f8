/*
 * Stand-in for the Renren SDK (com.renn.rennsdk): the answer of an API request, a JSON body.
 */
package com.renn.rennsdk;

import org.json.JSONException;
import org.json.JSONObject;

public class RennResponse {
	private final String body;

	RennResponse(String body) {
		this.body = body;
	}

	public JSONObject getResponseObject() throws JSONException {
		return new JSONObject(body);
	}
}
