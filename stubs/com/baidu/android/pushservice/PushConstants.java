// Stand-in for the Baidu push SDK's com.baidu.android.pushservice.PushConstants (not served by any
// registry): only the constant BaiduPushUtils uses.
package com.baidu.android.pushservice;

public class PushConstants {
	public static final int LOGIN_TYPE_API_KEY = 0;
}
