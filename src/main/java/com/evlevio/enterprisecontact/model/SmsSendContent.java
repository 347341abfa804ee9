package com.evlevio.enterprisecontact.model;

/**
 * The text of a group SMS (table sms_send_content).
 */
public class SmsSendContent {
	private String id;
	private String content;
	private String timestamp;
	private int deleteTag;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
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
