package com.evlevio.enterprisecontact.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to a password change: result "true" or "false" and the server's message.
 */
public class UpdatePasswordInfo {
	private String result;
	private String message;

	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * A missing "result" throws JSONException; a missing "message" gives an empty string.
	 */
	public static UpdatePasswordInfo initUpdatePasswordInfoFromJSON(JSONObject json) throws JSONException {
		UpdatePasswordInfo info = new UpdatePasswordInfo();
		info.setResult(json.getString("result"));
		info.setMessage(json.optString("message"));
		return info;
	}
}
