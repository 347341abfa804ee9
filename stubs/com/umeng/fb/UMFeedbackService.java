/*
 * Stand-in for Umeng's feedback SDK (com.umeng.fb.UMFeedbackService), which no package registry serves.
 * The feedback service is not rebuilt: it keeps what the app hands it, shows no feedback screen and never
 * announces a reply.
 */
package com.umeng.fb;

import java.util.Map;

import android.content.Context;

import com.umeng.fb.util.FeedBackListener;

public class UMFeedbackService {

    private static FeedBackListener feedBackListener;
    private static Map<String, String> contactMap;
    private static Map<String, String> remarkMap;

    public static void setFeedBackListener(FeedBackListener listener) {
        feedBackListener = listener;
    }

    public static void setContactMap(Map<String, String> map) {
        contactMap = map;
    }

    public static void setRemarkMap(Map<String, String> map) {
        remarkMap = map;
    }

    public static void enableNewReplyNotification(Context context, NotificationType type) {
    }

    public static void openUmengFeedbackSDK(Context context) {
    }
}
