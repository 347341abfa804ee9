// Stand-in for the Baidu push SDK's com.baidu.android.pushservice.PushManager (not served by any
// registry): it connects to no push server; it only remembers that push work was started.
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.List;

public class PushManager {
	private static boolean started;

	public static synchronized void startWork(Context context, int loginType, String apiKey) {
		started = true;
	}

	public static synchronized boolean isPushEnabled(Context context) {
		return started;
	}

	public static void setTags(Context context, List<String> tags) {
	}
}
