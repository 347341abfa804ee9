/*
 * Collects a login response: result, message, weak flag, login type, the returned users and the
 * newest enabled version. The callers fill it from org.json arrays through initUserInfoFromJSON
 * and initVersionInfoFromJSON.
 */
package com.evlevio.enterprisecontact.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginInfo {
    private static final String TAG = LoginInfo.class.getName();
	private String result;
	private String message;
	private boolean isWeak;
	/**
	 * Defaults to "net" until setLoginType changes it.
	 */
	private String loginType="net";
	
	/**
	 * Starts as an empty list, so initUserInfoFromJSON appends to it, and calling it twice
	 * accumulates users.
	 */
	private List<UserInfo> userInfoList=new ArrayList<UserInfo>();
	
	private VersionInfo versionInfo ;
	
	public boolean getIsWeak() {
		return isWeak;
	}

	public void setIsWeak(boolean isWeak) {
		 this.isWeak=isWeak;
	}

	public String getLoginType() {
		return loginType;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
	
	public List<UserInfo> getUserInfoList() {
		return userInfoList;
	}

	public void setUserInfoList(List<UserInfo> userInfoList) {
		this.userInfoList = userInfoList;
	}

	public VersionInfo getVersionInfo() {
		return versionInfo;
	}

	public void setVersionInfo(VersionInfo versionInfo) {
		this.versionInfo = versionInfo;
	}

	public void initUserInfoFromJSON(JSONArray jArray) throws JSONException {
		if (jArray != null && jArray.length() > 0) {
			if(jArray.length()>1)
			{
				Log.i("用户登录","返回了多个用户信息，取第一个");
			}
			// Every element is parsed and added in array order, not just the first. A null or
			// empty array adds nothing and only logs an error.
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json = jArray.getJSONObject(i);
				UserInfo user = UserInfo.fromJSON(json);				
				userInfoList.add(user);
			}
		} else {
			Log.e("用户登录","未反应用户信息，响应为"+"true");
		}
	}

	/**
	 * Replaces versionInfo with a new VersionInfo even when the array is null or empty. getInt and
	 * getString throw JSONException if an entry lacks a key they read.
	 */
	public void initVersionInfoFromJSON(JSONArray jArray) throws JSONException {
		versionInfo=new VersionInfo();
		if (jArray != null && jArray.length() > 0) {
			int tempVersionCode=-1;
			// Walks from last to first and keeps the enabled entry with the highest versionCode.
			// Because the comparison is strict, a tie goes to the later index. For example, with
			// entries [vc 3 enabled, vc 5 disabled, vc 4 enabled], index 2 sets 4, index 1 is
			// skipped as disabled, and index 0 fails 3 > 4, giving 4.
			for (int i = jArray.length()-1; i>=0; i--) {
				JSONObject json = jArray.getJSONObject(i);
				int vc=json.getInt("versionCode");
				if("1".equals(json.getString("enable"))&&vc>tempVersionCode)
				{
					tempVersionCode=vc;
					Log.d(TAG, json.getString("enable"));
					versionInfo.setVersionName(json.getString("versionName"));
					versionInfo.setVersionCode(json.getInt("versionCode"));
					versionInfo.setFilePath(json.getString("savePath"));
					versionInfo.setDescription(json.getString("description"));
					versionInfo.setEnable(json.getString("enable"));
					versionInfo.setUpdateType(json.getString("type"));
				}
				else
				{
					Log.d("用户登录", "无用的版本信息"+vc);
				}
			}
		}
	}
	
}
