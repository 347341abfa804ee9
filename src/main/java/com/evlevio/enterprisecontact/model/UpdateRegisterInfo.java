package com.evlevio.enterprisecontact.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人云账号注册/登录返回结果
 */
public class UpdateRegisterInfo {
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

	public static UpdateRegisterInfo initUpdateRegisterInfoFromJSON(JSONObject json) throws JSONException {
		UpdateRegisterInfo result = new UpdateRegisterInfo();
		result.setResult(json.getString("result"));
		result.setMessage(json.optString("message"));
		return result;
	}
}
