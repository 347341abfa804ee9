package com.evlevio.enterprisecontact.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人与短信备份上传返回结果
 */
public class UpdateContactsInfo {
	private String result;
	private String msg;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public static UpdateContactsInfo initUpdateContactsFromJSON(JSONObject json) throws JSONException {
		UpdateContactsInfo result = new UpdateContactsInfo();
		result.setResult(json.getString("result"));
		result.setMsg(json.optString("msg"));
		return result;
	}
}
