package com.evlevio.enterprisecontact.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The older caller tip started by PhoneStatReceiver: a small window over the call screen with
 * the caller's name, his department tree (extra departmentName) and, when several directory
 * users share the number, their count. Stopping the service removes the window.
 */
public class PhoneFilterService extends Service {

	private static final String TAG = "PhoneFilterService";

	private WindowManager wm;
	private LinearLayout tipView;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle b = intent == null ? null : intent.getExtras();
		if (b != null) {
			showTip(b.getInt("userCount"), b.getString("departmentName"), b.getString("userName"));
		}
		return START_NOT_STICKY;
	}

	private void showTip(int userCount, String departmentName, String userName) {
		removeTip();
		tipView = new LinearLayout(this);
		tipView.setOrientation(LinearLayout.VERTICAL);
		tipView.setBackgroundColor(0xE0204060);
		tipView.setPadding(16, 16, 16, 16);
		addText(userName, 20);
		addText(departmentName, 14);
		if (userCount > 1) {
			addText(userCount + "", 12);
		}
		wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = LayoutParams.TYPE_PHONE;
		params.format = PixelFormat.RGBA_8888;
		params.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
		params.gravity = Gravity.TOP;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		try {
			wm.addView(tipView, params);
		} catch (Exception e) {
			Log.e(TAG, "show caller tip failed", e);
			tipView = null;
		}
	}

	private void addText(String text, int size) {
		TextView tv = new TextView(this);
		tv.setText(text);
		tv.setTextSize(size);
		tv.setTextColor(Color.WHITE);
		tipView.addView(tv);
	}

	private void removeTip() {
		if (wm != null && tipView != null) {
			try {
				wm.removeView(tipView);
			} catch (Exception e) {
				Log.e(TAG, "remove caller tip failed", e);
			}
		}
		tipView = null;
	}

	@Override
	public void onDestroy() {
		removeTip();
		super.onDestroy();
	}
}
