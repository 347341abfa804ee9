/*
 * Stand-in for Umeng's analytics SDK (com.umeng.analytics.MobclickAgent), which no package registry serves.
 * An analytics service is not rebuilt here: the calls are accepted and nothing is reported; the online
 * configuration is empty, so getConfigParams answers "" for every key.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onError(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static String getConfigParams(Context context, String key) {
        return "";
    }
}
