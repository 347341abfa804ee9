/*
 * Shows a caller tip for calls whose number matches a stored contact. onReceive looks up the
 * dialled number of an outgoing call itself; on other broadcasts it registers a PhoneStateListener
 * once. That listener looks up the caller on ringing, stops the tip on off-hook after an incoming
 * ring, and stops it on idle. startService resolves the number through UserInfoDao and
 * DepartmentInfoDao and sends the user count, department path and user name to PhoneFilterService.
 * The static context, flags and lock are shared by broadcasts and listener callbacks, so every
 * helper relies on an earlier onReceive having set context.
 */
package com.evlevio.enterprisecontact.broadcast;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.evlevio.enterprisecontact.model.DepartmentInfo;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.evlevio.enterprisecontact.service.PhoneFilterService;
import com.evlevio.enterprisecontact.util.db.DepartmentInfoDao;
import com.evlevio.enterprisecontact.util.db.UserInfoDao;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PhoneStatReceiver extends BroadcastReceiver {
	/**
	 * Set on every onReceive and read by the static helpers and the listener; it holds whichever
	 * context arrived last.
	 */
	private static Context context;
	/**
	 * True once a call has rung; while a tip is up, off-hook stops it only if this is true.
	 */
	static boolean incomingCallFlag = false;
	static boolean outCallFlag = false;
	/**
	 * True from the start request in startService until stopService; a ringing callback skips the
	 * lookup while it is set.
	 */
	private static boolean flag = false;
	/**
	 * Monitor that serializes the listener's handling of state changes.
	 */
	private static String lock = "lock";
	TelephonyManager tm;

	@Override
	public void onReceive(Context contex, Intent intent) {
		context = contex;
		tm =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		Log.d("**PhoneStat3", "PhoneStatReceiver onReceive ");
		Log.i("onReceive: igetAction", intent.getAction());
		Log.i("state: "," intent.getAction(): " + intent.getAction() +" tm.getCallState():"+tm.getCallState());
		// Nothing at all happens unless the call-tip preference is on.
		if(SystemPreference.getShowCallTip(contex)){
		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {  
			incomingCallFlag = false;
			outCallFlag = true;
			// 如果是去电
			String outPhoneNumber = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
			Log.i("去电","[Broadcast]ACTION_NEW_OUTGOING_CALL:"+outPhoneNumber);
			startService(outPhoneNumber);
			
		}else{
			// For broadcasts other than outgoing calls, the call state is only logged here; the
			// tip itself is driven by the listener registered below.
			switch (tm.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
				// 电话状态为"响铃"
				Log.d("**PhoneStat3", "TelephonyManager.CALL_STATE_RINGING");
				incomingCallFlag = true;

				// 获取来电号码
				String incoming_number = intent.getStringExtra("incoming_number");
				if (incoming_number != null && !"".equals(incoming_number)) {

				}
				Log.d("**PhoneStat3", "incoming_number" + incoming_number);
				break;
			
			default:
				Log.d("**PhoneStat3", "TelephonyManager" + tm.getCallState());
				break;
			}
			// Registration happens once per process, guarded by the static isSetListener, so the
			// listener used is the one belonging to the first receiver instance that got here.
			if (!isSetListener) {
				tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
				isSetListener = true;
			} else {
				int state = tm.getCallState(); //获得手机状态
			}
		
		
		}
		}

	}

	public static void startService(String phoneNumber) {
		if (phoneNumber != null && !"".equals(phoneNumber)) {
			UserInfoDao userInfoDao = UserInfoDao.getInstance(context);
			// Several records can match one number. The record whose enterprise id equals the last
			// login enterprise is preferred, and among several such records the last in list order
			// wins. If none match, the first record is used.
			List<UserInfo> userList = userInfoDao.getRecordByPhoneNumber(phoneNumber);
			DepartmentInfoDao departmentInfoDao = DepartmentInfoDao.getInstance(context);
			try {
				if (userList != null && userList.size() > 0) {
					UserInfo userInfo = null;
					String lastLoginEnterpriseId = SystemPreference.getLastLoginEnterpriseId(context);
					if (lastLoginEnterpriseId != null && lastLoginEnterpriseId.trim().length() > 0) {
						for (int i = 0; i < userList.size(); i++) {
							if (lastLoginEnterpriseId.equals(userList.get(i).getEnterpriseId())) {
								userInfo = userList.get(i);
							}

						}
					}
					if (userInfo == null) {
						userInfo = userList.get(0);
					}

					DepartmentInfo departmentInfo = departmentInfoDao.getRecordById(userInfo
							.getDepartmentId());
					String title = departmentInfo.getDepartmentName() + "\n" + userInfo.getUserName();

					boolean withEnterpriseName = SystemPreference.getWithEnterpriseName(context);
					String rawText = departmentInfoDao.getParentDepartmentNames(userInfo.getDepartmentId(),
							withEnterpriseName);

					// A newline goes before each dash, then splitting on dashes drops them. For
					// example, 'A-B-C' becomes 'A\n-B\n-C' and splits to 'A\n', 'B\n', 'C'. Each
					// later piece gets a prefix that doubles, '|-' then '|-|-', giving
					// 'A\n|-B\n|-|-C'.
					rawText = rawText.replaceAll("-", "\n-");
					String[] texts = rawText.split("-");

					String treeTag = "|-";
					for (int i = 1; i < texts.length; i++) {
						texts[i] = treeTag + texts[i];
						treeTag = treeTag + treeTag;
					}
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < texts.length; i++) {
						sb.append(texts[i]);
					}
					String showText = sb.toString();
					Intent intent = new Intent();
					intent.setClass(context, PhoneFilterService.class);
					Bundle b = new Bundle();
					// flag is set just before the start request, so further ringing callbacks
					// during this call do no new lookup.
					b.putInt("userCount", userList.size());

					b.putString("departmentName", showText);
					b.putString("userName", userInfo.getUserName());

					intent.putExtras(b);
					flag = true;
					context.startService(intent);
				} else {
					Log.d( "用户没找到",phoneNumber);
				}
			} catch (Exception e) {
				// Exceptions from the lookups or the text building are printed and swallowed; no
				// start request is sent after one.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clears flag so the next ringing state triggers a fresh lookup; it is called whether or not a
	 * tip is showing.
	 */
	private static void stopService() {
		Intent intent = new Intent();
		intent.setClass(context, PhoneFilterService.class);
		System.out.println("stop service");
		context.stopService(intent);
		flag = false;
	}

	/**
	 * 判断service是否在运行
	 * 
	 */
	public static boolean isWorked() {
		// Scans at most 30 running services for PhoneFilterService by class name; it needs context
		// from an earlier onReceive.
		ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager
				.getRunningServices(30);
		for (int i = 0; i < runningService.size(); i++) {
			if (runningService.get(i).service.getClassName().toString()
					.equals("com.evlevio.enterprisecontact.service.PhoneFilterService")) {
				return true;
			}
		}
		return false;
	}

	PhoneStateListener listener = new PhoneStateListener() {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			Log.i("state: ", state + " incomingNumber" + incomingNumber);
			// Concatenating with an empty string turns a null number into the text 'null' for the
			// superclass.
			super.onCallStateChanged(state, "" + incomingNumber);

			if (SystemPreference.getShowCallTip(context)) {
				synchronized (lock) {
				switch (state) {
				case TelephonyManager.CALL_STATE_RINGING: {
					incomingCallFlag = true;
					outCallFlag = false;
					Log.d("**PhoneStat", "TelephonyManager.CALL_STATE_RINGING");
					// 电话号码
					if (!flag) {
						String mobile = incomingNumber;
						Log.i("来电号码", "号码：" + mobile);
						// On one device model an empty number is taken from the log instead. The
						// code waits a second, then reads logcat lines filtered to one tag until a
						// line contains PhoneNumber=. It takes the text between that marker and
						// PhoneName=, and then clears the log.
						if (incomingNumber == null || incomingNumber.equals("")) {
							try {
								// 该机型来电号码为空时，从日志中读取号码
								if (Build.MODEL.equals("C8650")) {
									Thread.sleep(1000);
									Process mLogcatProc = null;
									BufferedReader reader = null;
									String line;
									mLogcatProc = Runtime.getRuntime().exec(
											new String[] { "logcat",
													"RejectMessageDrawer:I *:S" });
									reader = new BufferedReader(
											new InputStreamReader(mLogcatProc.getInputStream()));
									boolean start = true;
									while (start && (line = reader.readLine()) != null) {
										int index = line.indexOf("PhoneNumber=");
										if (index < 0) {
											continue;
										}
										// The 12 skips the 12 characters of the PhoneNumber=
										// marker itself.
										mobile = line.substring(index + 12, line.indexOf("PhoneName="));
										mobile = mobile.trim();
										start = false;
										Runtime.getRuntime().exec("logcat -c");
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						startService(mobile);
					}
					break;
				}
				// Off-hook ends the tip only for a call that rang; the tip of an outgoing call
				// stays up until idle.
				case TelephonyManager.CALL_STATE_OFFHOOK:
					Log.d("**PhoneStat", "TelephonyManager.CALL_STATE_OFFHOOK");
					if (flag) {
						if (incomingCallFlag) {
							stopService();
						}
					}
					break;

				// Idle stops the service and clears flag for every call, ringing or outgoing.
				case TelephonyManager.CALL_STATE_IDLE:
					Log.d("**PhoneStat", "TelephonyManager.CALL_STATE_IDLE");
					stopService();
					break;

				default:
					Log.d("**PhoneStat", "未知状态" + state);
					break;
				}
			}
			}

		}

		@Override
		public void onServiceStateChanged(ServiceState serviceState) {
			super.onServiceStateChanged(serviceState);
		}

		@Override
		public void onMessageWaitingIndicatorChanged(boolean mwi) {
			super.onMessageWaitingIndicatorChanged(mwi);
		}
	};

	/**
	 * Static, so it persists across receiver instances for the life of the process.
	 */
	private static boolean isSetListener = false;

	

}
