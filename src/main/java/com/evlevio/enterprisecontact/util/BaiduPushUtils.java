package com.evlevio.enterprisecontact.util;

import android.content.Context;
import android.util.Log;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.evlevio.enterprisecontact.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Baidu push: starts the push work for this app and tags the device with the logged-in user's
 * enterprise and department, so pushes can be sent per enterprise or department.
 */
public class BaiduPushUtils {

	private static final String TAG = "BaiduPushUtils";

	/** the app's key at the push service (meta-data "api_key" in the manifest) */
	private static final String API_KEY_NAME = "api_key";

	public static void initBaiduPush(Context context) {
		if (!PushManager.isPushEnabled(context)) {
			String apiKey = "";
			try {
				apiKey = context.getPackageManager().getApplicationInfo(context.getPackageName(),
						android.content.pm.PackageManager.GET_META_DATA).metaData.getString(API_KEY_NAME);
			} catch (Exception e) {
				Log.d(TAG, "no push api key");
			}
			PushManager.startWork(context, PushConstants.LOGIN_TYPE_API_KEY, apiKey);
		}
	}

	public static void synTags(Context context) {
		UserInfo u = GlobalUtil.getUserInfo(context);
		if (u == null) {
			return;
		}
		List<String> tags = new ArrayList<String>();
		if (u.getEnterpriseId() != null) {
			tags.add(u.getEnterpriseId());
		}
		if (u.getDepartmentId() != null) {
			tags.add(u.getDepartmentId());
		}
		PushManager.setTags(context, tags);
	}
}
