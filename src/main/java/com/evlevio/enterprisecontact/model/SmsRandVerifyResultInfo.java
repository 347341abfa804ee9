package com.evlevio.enterprisecontact.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 校验短信验证码的返回结果
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SmsRandVerifyResultInfo {
	private String result;
	private String description;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
