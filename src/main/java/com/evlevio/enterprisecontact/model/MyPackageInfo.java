package com.evlevio.enterprisecontact.model;

import android.graphics.drawable.Drawable;
import android.util.Log;

/**
 * 已安装软件的信息
 */
public class MyPackageInfo {
	private String appname = "";
	private String pname = "";
	private String versionName = "";
	private int versionCode = 0;
	private Drawable icon;

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void prettyPrint() {
		Log.v("MyPackageInfo", appname + "\t" + pname + "\t" + versionName + "\t" + versionCode);
	}
}
