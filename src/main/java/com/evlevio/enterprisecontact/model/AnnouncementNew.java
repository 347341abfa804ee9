package com.evlevio.enterprisecontact.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 新消息提示：某个用户在服务器上有新的内容
 * type 1：新通知，2：新回复，3：新聊天消息
 */
public class AnnouncementNew {
	private String userId;
	private int type;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Reads the "users" array of a new-notice reply, {"userId":"…","type":"1|2|3"} each, into
	 * users in array order. A reply without the array adds nothing.
	 */
	public static void readUsers(JSONObject jsonObject, List<AnnouncementNew> users) throws JSONException {
		JSONArray array = jsonObject.optJSONArray("users");
		if (array == null) {
			return;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			AnnouncementNew aNew = new AnnouncementNew();
			aNew.setUserId(item.optString("userId"));
			aNew.setType(item.optInt("type"));
			users.add(aNew);
		}
	}
}
