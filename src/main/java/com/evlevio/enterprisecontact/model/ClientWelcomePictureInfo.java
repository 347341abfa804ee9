package com.evlevio.enterprisecontact.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户端欢迎图片信息
 * displayPos 0:背景图片 1:顶部图片
 */
public class ClientWelcomePictureInfo {
	private String image;// 图片相对路径
	private String beginTime;
	private String endTime;
	private int displayPos;
	private String linkAddress;

	public static List<ClientWelcomePictureInfo> initFromJson(JSONArray array) throws JSONException {
		List<ClientWelcomePictureInfo> list = new ArrayList<ClientWelcomePictureInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			ClientWelcomePictureInfo info = new ClientWelcomePictureInfo();
			info.image = json.getString("image");
			info.beginTime = json.getString("beginTime");
			info.endTime = json.getString("endTime");
			info.displayPos = json.optInt("displayPos", 0);
			info.linkAddress = json.optString("linkAddress", "");
			list.add(info);
		}
		return list;
	}

	public String getImage() {
		return image;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public int getDisplayPos() {
		return displayPos;
	}

	public String getLinkAddress() {
		return linkAddress;
	}
}
