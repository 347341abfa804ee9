/*
 * Drives a call tip through PhoneListenService, sending action 1 with a number to show the tip and
 * action 2 to close it. Outgoing-call broadcasts and the ringing state both show the tip. Idle
 * closes it unless an outgoing call started less than 500 ms earlier, and off-hook closes it only
 * after an incoming ring. While the call-tip preference is on, each broadcast also starts the
 * service once with no extras.
 */
package com.evlevio.enterprisecontact.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.evlevio.enterprisecontact.service.PhoneListenService;

public class PhoneStateReceiver extends BroadcastReceiver {
	private static final String TAG = PhoneStateReceiver.class.getName();
	private Context context;

	private static TelephonyManager tm;
	private static String lock = "lock";
	/**
	 * Static so it lasts between broadcasts. It is set on ringing and cleared on idle, off-hook or
	 * an outgoing call; off-hook closes the tip only while it is true.
	 */
	public static boolean isIncomingCall = false;
	public static boolean testBool = false;
	private static boolean isFirst = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		if (SystemPreference.getShowCallTip(context)) {
			tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			Log.d(TAG, "PhoneStat1PhoneStatReceiver onReceive ");
			Log.i(TAG, "onReceive1: Action" + intent.getAction());
			Log.i(TAG, "state1:  intent.getAction(): " + intent.getAction() + " tm.getCallState():" + tm.getCallState());
			{
				Intent serviceI = new Intent(context, PhoneListenService.class);
				context.startService(serviceI);

			}

			String action = intent.getAction();
			Log.d(TAG, "outgoing number" + action);
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
				isIncomingCall = false;
				// 如果是去电
				String outPhoneNumber = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
				Log.d(TAG, "outgoing number" + outPhoneNumber);
				// Read by the idle case below in this same call. If the state is still idle here,
				// the elapsed time is near zero, so the tip just opened is not closed again.
				showTime = System.currentTimeMillis();
				Intent service = new Intent(context, PhoneListenService.class);
				service.putExtra("action", 1);
				service.putExtra("mobile", outPhoneNumber);
				context.startService(service);
			} else {
				// 获取来电号码
				incoming_number = intent.getStringExtra("incoming_number");
				Log.d(TAG, "incoming_number number" + incoming_number);
			}

			try {
				switch (tm.getCallState()) {
				case TelephonyManager.CALL_STATE_RINGING:
					isIncomingCall = true;
					Log.i("**PhoneStat2", "TelephonyManager.CALL_STATE_RINGING");
					Log.i("**PhoneStat2", "do open");
					Intent service = new Intent(context, PhoneListenService.class);
					service.putExtra("action", 1);
					service.putExtra("mobile", incoming_number);
					context.startService(service);
					Log.i("**PhoneStat2", "incoming_number" + incoming_number);
					break;

				case TelephonyManager.CALL_STATE_IDLE:
					Log.i("**PhoneStat2", "TelephonyManager.CALL_STATE_IDLE");
					// 去电刚开始时不关闭
					if (System.currentTimeMillis() - showTime < 500) {
						Log.i("**PhoneStat2", "first outgoing not close");
					} else {

						Log.i("**PhoneStat2", "do close");
						Intent service2 = new Intent(context, PhoneListenService.class);
						service2.putExtra("action", 2);
						service2.putExtra("mobile", incoming_number);
						context.startService(service2);
					}
					isFirst = false;

					isIncomingCall = false;
					break;

				case TelephonyManager.CALL_STATE_OFFHOOK:
					Log.i("**PhoneStat2", "TelephonyManager.CALL_STATE_OFFHOOK");

					if (isIncomingCall) {
						Log.i("**PhoneStat2", "do close");
						Intent service3 = new Intent(context, PhoneListenService.class);
						service3.putExtra("action", 2);
						service3.putExtra("mobile", incoming_number);
						context.startService(service3);
						isIncomingCall = false;
					}

					break;
				default:

					Log.i("**PhoneStat2", "TelephonyManager" + tm.getCallState());
					break;
				}
			} catch (Exception e) {
				Log.e("**PhoneStat2", "exception e" + tm.getCallState());
				e.printStackTrace();
			}

		}

	}

	private String incoming_number = null;

	private long showTime;
	private int state = 0;
}
