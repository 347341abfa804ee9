/*
 * Starts MainService when a broadcast arrives, after logging the start to the platform log,
 * standard output and MLog.
 */
package com.evlevio.enterprisecontact.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evlevio.enterprisecontact.service.MainService;
import com.evlevio.enterprisecontact.util.log.MLog;

public class SystemBootReceiver extends BroadcastReceiver {
	private static final String TAG = SystemBootReceiver.class.getName();
	private static final String ACTION = "android.intent.action.BOOT_COMPLETED";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "云翼" + intent.getAction());
		System.out.println("云翼通讯录开机自动启动");
		Log.d(TAG, "云翼通讯录开机自动启动");
		MLog.log(TAG,"云翼通讯录开机自动启动");
		// Both branches start MainService, so any delivered action starts it. Any exception,
		// including one from a null action, is logged.
		try {
			if (intent.getAction().equals(ACTION)) {

				Intent myIntent = new Intent();
				myIntent.setClass(context, MainService.class);
				context.startService(myIntent);
			} else {

				// The only step beyond the boot branch is this extra log line naming the action.
				Log.d(TAG, "云翼" + intent.getAction());
				Intent myIntent = new Intent();
				myIntent.setClass(context, MainService.class);
				context.startService(myIntent);
			}
		} catch (Exception e) {
			// A failed start is logged with its exception, and the receiver returns normally.
			Log.e(TAG, "启动 MainService 失败", e);
			
		}

	}
}
