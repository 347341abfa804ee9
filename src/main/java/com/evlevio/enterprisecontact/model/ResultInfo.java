package com.evlevio.enterprisecontact.model;

/**
 * Result of a server call: result is "true", "false" or "none", message the server's text.
 */
public class ResultInfo {
	private String result;
	private String message;

	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
}
