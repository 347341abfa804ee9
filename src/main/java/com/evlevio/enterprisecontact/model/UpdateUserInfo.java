/*
 * Wraps the server's reply to a user update: result code, message and the updated user.
 * initUpdateUserInfoFromJSON builds it from a JSONObject, turning the first ds element into a
 * UserInfo.
 */
package com.evlevio.enterprisecontact.model;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserInfo {
	private String result;
	private String msg;
	private UserInfo ui;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public UserInfo getUi() {
		return ui;
	}

	public void setUi(UserInfo ui) {
		this.ui = ui;
	}
	public static UpdateUserInfo initUpdateUserInfoFromJSON(JSONObject json)throws JSONException{
		UpdateUserInfo result=new UpdateUserInfo();
		// getString throws JSONException when result is missing, while optString leaves msg as an
		// empty string.
		result.setResult(json.getString("result"));
		result.setMsg(json.optString("msg"));
		// Only the first ds element is used; a missing or empty ds leaves ui null.
		if (json.optJSONArray("ds")!=null&&json.optJSONArray("ds").length()>0) {
			JSONObject ds=(JSONObject) json.optJSONArray("ds").get(0);
			result.setUi(UserInfo.fromJSON(ds));
		}
		return result;
	}
}
