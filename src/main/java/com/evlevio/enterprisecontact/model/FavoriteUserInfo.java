/*
 * Links a favorite user to a favorite group, with a timestamp, delete tag and syncTag. Streamed
 * records are flagged syncTag 1, while new instances start at 0. toHttpParameters sends the pair
 * back out with the group id under the key "id".
 */
package com.evlevio.enterprisecontact.model;

import com.evlevio.enterprisecontact.util.json.JsonReader;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FavoriteUserInfo {
	private String groupId;
	private String favoriteUserId;
	private String timeStamp;
	private int deleteTag;
	

	/**
	 * Defaults to 0 as an int field, and is set to 1 when read from the stream.
	 */
	private int syncTag;
	
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	
	public String getFavoriteUserId() {
		return favoriteUserId;
	}
	public void setFavoriteUserId(String favoriteUserId) {
		this.favoriteUserId = favoriteUserId;
	}
	public String getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
	public int getDeleteTag() {
		return deleteTag;
	}
	public void setDeleteTag(int deleteTag) {
		this.deleteTag = deleteTag;
	}
	public int getSyncTag() {
		return syncTag;
	}
	public void setSyncTag(int syncTag) {
		this.syncTag = syncTag;
	}

	public List<NameValuePair> toHttpParameters() {
		List<NameValuePair> result = new ArrayList<NameValuePair>();
		result.add(new BasicNameValuePair("favoriteUserId", favoriteUserId));
		// The group id goes out under the key "id", not "favoriteGroupId".
		result.add(new BasicNameValuePair("id", groupId));
		return result;
	}

	/**
	 * Consumes one object and matches keys case-insensitively; values are read before testing, so
	 * unknown keys are skipped. A non-numeric deleteTag throws NumberFormatException.
	 */
	public static FavoriteUserInfo readFavoriteUserInfo(
			final JsonReader reader) throws SocketTimeoutException, IOException {
		FavoriteUserInfo favoriteUserInfo = new FavoriteUserInfo();
		favoriteUserInfo.setSyncTag(1);
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			String value = reader.nextString();
			if ("favoriteGroupId".equalsIgnoreCase(name)) {
				favoriteUserInfo.setGroupId(value);
			}else if ("favoriteUserId".equalsIgnoreCase(name)) {
				favoriteUserInfo.setFavoriteUserId(value);
			}else if ("timestamp".equalsIgnoreCase(name)) {
				favoriteUserInfo.setTimeStamp(value);
			}else if ("deleteTag".equalsIgnoreCase(name)) {
				favoriteUserInfo.setDeleteTag(Integer.parseInt(value));
			}
		}
		reader.endObject();
		return favoriteUserInfo;
	}

}
