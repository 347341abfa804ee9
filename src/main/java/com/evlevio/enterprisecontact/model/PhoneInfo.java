package com.evlevio.enterprisecontact.model;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The phone the client runs on, sent along with login requests.
 */
public class PhoneInfo {
	private String phoneName;
	private String sdkVersion;
	private String other; // 本机号码
	private String imsi;
	private String clientVersion;
	private int screenHeight;
	private int screenWidth;
	private String deviceId;
	private String imei;

	public String getPhoneName() {
		return phoneName;
	}
	public void setPhoneName(String phoneName) {
		this.phoneName = phoneName;
	}
	public String getSdkVersion() {
		return sdkVersion;
	}
	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}
	public String getOther() {
		return other;
	}
	public void setOther(String other) {
		this.other = other;
	}
	public String getImsi() {
		return imsi;
	}
	public void setImsi(String imsi) {
		this.imsi = imsi;
	}
	public String getClientVersion() {
		return clientVersion;
	}
	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}
	public int getScreenHeight() {
		return screenHeight;
	}
	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}
	public int getScreenWidth() {
		return screenWidth;
	}
	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}

	/**
	 * The phone's fields as form parameters, named as the fields. The list can be added to.
	 */
	public List<NameValuePair> toHttpParameters() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("phoneName", phoneName));
		list.add(new BasicNameValuePair("sdkVersion", sdkVersion));
		list.add(new BasicNameValuePair("other", other));
		list.add(new BasicNameValuePair("imsi", imsi));
		list.add(new BasicNameValuePair("clientVersion", clientVersion));
		list.add(new BasicNameValuePair("screenHeight", screenHeight + ""));
		list.add(new BasicNameValuePair("screenWidth", screenWidth + ""));
		list.add(new BasicNameValuePair("deviceId", deviceId));
		list.add(new BasicNameValuePair("imei", imei));
		return list;
	}
}
