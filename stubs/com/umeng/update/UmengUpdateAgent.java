/*
 * Stand-in for Umeng's update SDK (com.umeng.update.UmengUpdateAgent), which no package registry serves.
 * The update service is not rebuilt: it never offers an update.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void update(Context context) {
    }
}
