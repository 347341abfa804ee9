/*
 * Plain holder for a dialog's show flag, force flag and message, all kept as strings without any
 * parsing or defaults.
 */
package com.evlevio.enterprisecontact.model;

public class DialogInfo {

	private String isShow;
	private String isForce;
	private String message;

	public String getIsShow() {
		return isShow;
	}

	public void setIsShow(String isShow) {
		this.isShow = isShow;
	}

	public void setIsForce(String isForce) {
		this.isForce = isForce;
	}

	public String getIsForce() {
		return isForce;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

}
