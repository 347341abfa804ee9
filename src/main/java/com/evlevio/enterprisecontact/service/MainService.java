package com.evlevio.enterprisecontact.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.evlevio.enterprisecontact.util.ScheduledExecutor;

/**
 * Background service started by the main screen, at boot and on connectivity changes. It keeps
 * one scheduled task going that sends ScheduleTaskReceiver's broadcast, which polls notices,
 * replies and messages, downloads portraits and syncs favourites.
 */
public class MainService extends Service {

	private static final String TAG = "MainService";

	/** the action ScheduleTaskReceiver filters */
	public static final String SCHEDULE_TASK_ACTION = "com.evlevio.enterprisecontext.broadcast.ScheduleTask";

	/** 首次执行前的延迟（秒） */
	public static final long INITIAL_DELAY_SECONDS = 10;
	/** 两次执行之间的间隔（秒） */
	public static final long DELAY_SECONDS = 60;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!ScheduledExecutor.isTaskRuned()) {
			Log.d(TAG, "start schedule task");
			ScheduledExecutor.executeTask(new Runnable() {
				@Override
				public void run() {
					Intent i = new Intent(SCHEDULE_TASK_ACTION);
					i.setPackage(getPackageName());
					sendBroadcast(i);
				}
			}, INITIAL_DELAY_SECONDS, DELAY_SECONDS);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		ScheduledExecutor.cancelTask();
		super.onDestroy();
	}
}
