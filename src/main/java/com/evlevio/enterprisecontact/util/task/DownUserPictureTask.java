/*
 * Reads a list of user IDs from preferences and asks the shared Universal Image Loader to load
 * each user's portrait URL from the server twice: once at default size and once with a 200×200
 * target. It then writes back only the IDs whose load calls threw, joined with semicolons. Any
 * exception outside the per-user calls ends the run without updating the stored list.
 */
package com.evlevio.enterprisecontact.util.task;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

/**
 * 用户头像同步线程
 */
public class DownUserPictureTask {

    private static final String TAG = "DownUserPictureUtil";

    public static void getUserPicutre(Context context) {

        String[] userIds = SystemPreference.getRingRecord(context);
        try {
            if (userIds != null && userIds.length > 0) {
                Log.d(TAG, "共需要同步" + userIds.length + "个用户的头像");
                // Each ID is set to null in place once both load calls return without throwing.
                // IDs whose calls throw stay in the array, so the join below keeps them.
                for (int i = 0; i < userIds.length; i++) {
                    String userId = userIds[i];
                    Log.d(TAG, "用户[" + userId + "]的头像");

                    Resources r = context.getResources();
                    String url = r.getString(R.string.server_home) + r.getString(R.string.get_notice_appendix_url);
                    url += "?attid=" + userId + "&type=portrait&resize=false&width=0";
                    try {
                        ImageLoader.getInstance().loadImage(url, null);
                        ImageSize imageSize = new ImageSize(200, 200);
                        ImageLoader.getInstance().loadImage(url, imageSize, null);
                        userIds[i] = null;
                    } catch (Exception e) {
                        continue;
                    }
                }
                StringBuilder sb = new StringBuilder();

                for (int i = 0; i < userIds.length; i++) {
                    // Skips both the nulled successes and any empty IDs read from preferences.
                    // Example: for IDs a, b, c where only b's load throws, the result is the
                    // string "b".
                    if (userIds[i] == null || userIds[i].length() <= 0) {
                        continue;
                    } else {
                        if (sb.length() > 0) {
                            sb.append(";");
                        }
                        sb.append(userIds[i]);
                    }
                }
                String uIds = sb.toString();
                if (uIds.length() > 0) {
                    Log.d(TAG, "如下用户:" + sb.toString() + "头像同步失败，保存");
                } else {
                    Log.d(TAG, "头像同步全部成功");
                }
                // When every load succeeded, this stores an empty string, which clears the record.
                SystemPreference.setRingRecord(context, sb.toString());

            } else {
                Log.d(TAG, "共需要同步0个用户的头像");
                return;
            }
        } catch (Exception e) {
            return;
        }

    }
}
