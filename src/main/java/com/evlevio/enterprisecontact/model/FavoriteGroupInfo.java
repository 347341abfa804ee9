/*
 * Represents a user's favorite group, with a syncTag recording which side changed it last. Records
 * streamed from a JsonReader are marked with syncTag 1; toHttpParameters turns a group back into
 * form parameters for an HTTP request. The stream's key names differ from the field names:
 * favoriteGroupId fills id and favoriteGroupName fills groupName.
 */
package com.evlevio.enterprisecontact.model;

import com.evlevio.enterprisecontact.util.json.JsonReader;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FavoriteGroupInfo {
	private String id;
	private String userId;
	private String groupName;
	private String enterpriseId;
	private String timeStamp;
	private int deleteTag;

	private int syncTag = 0; // 0为本机修改,1为服务器修改
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getEnterpriseId() {
		return enterpriseId;
	}
	public void setEnterpriseId(String enterpriseId) {
		this.enterpriseId = enterpriseId;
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
	
	/**
	 * Produces three pairs in the order userId, groupName, id. A null field is passed through as a
	 * null value.
	 */
	public List<NameValuePair> toHttpParameters() {
		List<NameValuePair> result = new ArrayList<NameValuePair>();
		result.add(new BasicNameValuePair("userId", userId));
		result.add(new BasicNameValuePair("groupName", groupName));
		result.add(new BasicNameValuePair("id", id));
		return result;
	}

	public static FavoriteGroupInfo readFavoriteGroupInfo(
			final JsonReader reader) throws SocketTimeoutException, IOException {
		FavoriteGroupInfo favoriteGroupInfo = new FavoriteGroupInfo();
		// A group read from the stream is flagged as server-modified (1), unlike the default of 0
		// for locally built groups.
		favoriteGroupInfo.setSyncTag(1);
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			String value = reader.nextString();
			if ("favoriteGroupId".equalsIgnoreCase(name)) {
				favoriteGroupInfo.setId(value);
			}else if ("userId".equalsIgnoreCase(name)) {
				favoriteGroupInfo.setUserId(value);
			}else if ("favoriteGroupName".equalsIgnoreCase(name)) {
				if(value!=null){
					// Surrounding whitespace is trimmed, so " Team " is stored as "Team".
					favoriteGroupInfo.setGroupName(value.trim());
				}
			}else if ("enterpriseId".equalsIgnoreCase(name)) {
				if(value!=null){
					favoriteGroupInfo.setEnterpriseId(value);
				}
			}else if ("timestamp".equalsIgnoreCase(name)) {
				favoriteGroupInfo.setTimeStamp(value);
			}else if ("deleteTag".equalsIgnoreCase(name)) {
				// A non-numeric deleteTag throws NumberFormatException and aborts this object's
				// read.
				favoriteGroupInfo.setDeleteTag(Integer.parseInt(value));
			}
		}
		reader.endObject();
		return favoriteGroupInfo;
	}
}
