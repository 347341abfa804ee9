/*
 * Stand-in for Umeng's feedback SDK (com.umeng.fb.util.FeedBackListener), which no package registry serves:
 * the callbacks the feedback screen makes when the user submits or resets a feedback.
 */
package com.umeng.fb.util;

import java.util.Map;

import android.app.Activity;

public interface FeedBackListener {

    void onSubmitFB(Activity activity);

    void onResetFB(Activity activity, Map<String, String> contactMap, Map<String, String> remarkMap);
}
