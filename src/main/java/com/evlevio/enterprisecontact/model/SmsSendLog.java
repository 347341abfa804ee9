package com.evlevio.enterprisecontact.model;

/**
 * One recipient of a group SMS and its send state (table sms_send_log).
 */
public class SmsSendLog {
	private String id;
	private String receiveUserId;
	private String contentId;
	private int sendState;
	private String sendUserId;
	private String timestamp;
	private int deleteTag;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getReceiveUserId() {
		return receiveUserId;
	}
	public void setReceiveUserId(String receiveUserId) {
		this.receiveUserId = receiveUserId;
	}
	public String getContentId() {
		return contentId;
	}
	public void setContentId(String contentId) {
		this.contentId = contentId;
	}
	public int getSendState() {
		return sendState;
	}
	public void setSendState(int sendState) {
		this.sendState = sendState;
	}
	public String getSendUserId() {
		return sendUserId;
	}
	public void setSendUserId(String sendUserId) {
		this.sendUserId = sendUserId;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	public int getDeleteTag() {
		return deleteTag;
	}
	public void setDeleteTag(int deleteTag) {
		this.deleteTag = deleteTag;
	}
}
