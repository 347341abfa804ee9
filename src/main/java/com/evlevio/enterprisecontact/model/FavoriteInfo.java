package com.evlevio.enterprisecontact.model;

/**
 * A favourite colleague of a user (table favorite_info).
 */
public class FavoriteInfo {
	private String id;
	private String userId;
	private String favoriteUserId;
	private String timeStamp;
	private int deleteTag;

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
}
