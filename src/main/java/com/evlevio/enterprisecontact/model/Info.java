/*
 * Carries a timestamp, defaulting to DateFormatUtil.now() at construction, and a delete tag kept
 * as the string "0".
 */
package com.evlevio.enterprisecontact.model;

import com.evlevio.enterprisecontact.util.DateFormatUtil;

public class Info {

	private String timeStamp;
	/**
	 * Held as a string, unlike the int delete tags in the other model classes.
	 */
	private String deleteTag;
	
	public Info() {
		super();
		timeStamp = DateFormatUtil.now();
		deleteTag = "0";
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getDeleteTag() {
		return deleteTag;
	}

	public void setDeleteTag(String deleteTag) {
		this.deleteTag = deleteTag;
	}
	
	
	
}
