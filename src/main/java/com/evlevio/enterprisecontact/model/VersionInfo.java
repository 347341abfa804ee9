/*
 * Describes an app version offered for update, together with the server's result code and message.
 * initVersionInfoFromJSON builds a new VersionInfo from the response, rather than filling the one
 * it is called on, by choosing among the update_info entries.
 */
package com.evlevio.enterprisecontact.model;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionInfo {
	private static final String TAG = VersionInfo.class.toString();
	
	private ResultInfo resultInfo;
	
	private String versionName;
	
	private int versionCode;
	
	private String filePath;

	private String enable;
	
	private String description;

	private String updateType;
		
	public ResultInfo getResultInfo() {
		return resultInfo;
	}
	
	public void setResultInfo(ResultInfo info){
		this.resultInfo = info;
	}
	
	public String getVersionName() {
		return versionName;
	}
	
	public void setVersionName(String name){
		this.versionName = name;
	}

	public int getVersionCode() {
		return versionCode;
	}
	
	public void setVersionCode(int code){
		this.versionCode = code;
	}
	
	public String getFilePath() {
		return filePath;
	}
	
	public void setFilePath(String path){
		this.filePath = path;
	}
	
	/**
	 * @return the enable
	 */
	public String getEnable() {
		return enable;
	}

	/**
	 * @param enable the enable to set
	 */
	public void setEnable(String enable) {
		this.enable = enable;
	}
	
	
	public String getUpdateType(){
		return updateType;
	}
	
	public void setUpdateType(String updateType){
		this.updateType = updateType;
	}
	
	public String getDescription(){
		return description;
	}
	
	public void setDescription(String des){
		this.description = des;
	}
	
	
	
	/**
	 * Parses update_info and keeps the enabled entry with the highest versionCode.
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public VersionInfo initVersionInfoFromJSON(JSONObject json)throws JSONException{
		VersionInfo vinfo = new VersionInfo();
		ResultInfo rsult=new ResultInfo();
		rsult.setResult(json.optString("result"));
		rsult.setMessage(json.optString("message"));
		vinfo.setResultInfo(rsult);
		// Starting at -1 lets any enabled entry with a versionCode of 0 or more be chosen.
		int tempVersionCode = -1;
		
		JSONArray jArray = json.optJSONArray("update_info");
		if(jArray != null && jArray.length() > 0){
			// Scans from the last entry backwards and accepts only a strictly higher versionCode,
			// so among equal codes the later entry in the array wins. E.g. codes 3 (enabled), 5
			// (disabled), 4 (enabled) give 4: index 2 sets 4, index 1 is disabled, and index 0 has
			// 3, which is not above 4.
			for(int i = jArray.length() - 1; i >= 0; i--){
				JSONObject verJson = jArray.getJSONObject(i);
				// versionCode and enable are read before any choice is made, so every entry,
				// disabled ones included, needs both keys or a JSONException aborts the parse.
				int vc = verJson.getInt("versionCode");
				 if("1".equals(verJson.getString("enable")) && vc> tempVersionCode){
					tempVersionCode = vc;
					Log.d(TAG,verJson.getString("enable"));
					Log.d(TAG,verJson.getString("versionName"));
					Log.d(TAG,verJson.getString("versionCode"));
					Log.d(TAG,verJson.getString("savePath"));
					// The six fields are copied together from the chosen entry, so they always
					// describe one entry; a missing key throws before the copy completes.
					vinfo.setVersionName(verJson.getString("versionName"));
					vinfo.setVersionCode(verJson.getInt("versionCode"));
					vinfo.setFilePath(verJson.getString("savePath"));
					vinfo.setDescription(verJson.getString("description"));
					vinfo.setEnable(verJson.getString("enable"));
					vinfo.setUpdateType(verJson.getString("type"));
				 }else{
					 Log.d("用户登录","无用的版本信息"+vc);
				 }
			}
		}
		
		// With no enabled entry, the version fields stay null or 0, while resultInfo is still set.
		return vinfo;
	}
}
