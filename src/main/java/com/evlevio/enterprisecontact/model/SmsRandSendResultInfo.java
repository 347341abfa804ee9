package com.evlevio.enterprisecontact.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 发送短信验证码的返回结果
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SmsRandSendResultInfo {
	private String result;
	private String identifier;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
}
