package com.evlevio.enterprisecontact.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state of the phone.
 */
public class NetWorkCheck {
	public static final int NET_TYPE_NONE = 0;
	public static final int NET_TYPE_WIFI = 1;
	public static final int NET_TYPE_MOBILE = 2;

	/**
	 * The active network: 1 Wi-Fi, 2 mobile (or any other), 0 none.
	 */
	public static int checkNetWorkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return NET_TYPE_NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NET_TYPE_WIFI;
		}
		return NET_TYPE_MOBILE;
	}

	/**
	 * true when a network is connected.
	 */
	public static boolean checkNetWorkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return null;
		}
		return cm.getActiveNetworkInfo();
	}
}
