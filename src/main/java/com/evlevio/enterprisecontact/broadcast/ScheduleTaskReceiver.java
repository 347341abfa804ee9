/*
 * Runs the periodic sync when its scheduled action arrives. Push is initialised on the calling
 * thread; then a single new thread fetches notices, downloads user pictures and syncs group info,
 * in that order. An exception in any step skips the later steps on that thread and is only logged.
 */
package com.evlevio.enterprisecontact.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evlevio.enterprisecontact.util.BaiduPushUtils;
import com.evlevio.enterprisecontact.util.task.DownUserPictureTask;
import com.evlevio.enterprisecontact.util.task.GetNoticeTask;
import com.evlevio.enterprisecontact.util.task.GroupSyncTask;

public class ScheduleTaskReceiver extends BroadcastReceiver {

	private static final String TAG = "ScheduleTaskReceiver";

	public static final String ACTION = "com.evlevio.enterprisecontext.broadcast.ScheduleTask";

	@Override
	public void onReceive(final Context context, final Intent intent) {
		long now = System.currentTimeMillis();
		if (intent.getAction().equals(ACTION)) {
			// 耗时任务放到后台线程执行
			try {
				// Push setup runs before the thread starts; if it throws, the outer catch skips
				// all three background tasks.
				BaiduPushUtils.initBaiduPush(context);
				Log.d(TAG, "Received Schedule Task");
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Log.d(TAG, "Schedule Task GetNoticeTask");
							GetNoticeTask.getNotice(context);
							Log.d(TAG, "Schedule Task DownUserPictureTask");
							DownUserPictureTask.getUserPicutre(context);
							Log.d(TAG, "Schedule Task GroupSyncTask");
							GroupSyncTask.syncGroupInfo(context);
						} catch (Exception e) {
							e.printStackTrace();
							Log.d(TAG, "Schedule Task Execute Fail");
						}
					}
				});
				t.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
