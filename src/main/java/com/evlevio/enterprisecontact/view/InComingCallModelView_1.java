/*
 * Shows an incoming-call screen with a sliding bar: a drag that starts at the left target answers
 * the call, and a drag that starts at the right target rejects it. The constructor inflates the
 * layout and shows the number at once. A background thread looks up caller details and posts
 * message 0 to a handler, which fills in the name and company on the UI thread. The touch listener
 * records which side a drag began on in two flags, widens a padding view to follow the finger, and
 * calls answerCall or endCall; fillLeft and fillRight undo a drag. Both call methods pick a
 * telephony manager by flag and reach its hidden getITelephony method by reflection.
 */
package com.evlevio.enterprisecontact.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import stubs.com.android.internal.telephony.ITelephony;
import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.TypeFaceUtil;
import com.motorola.telephony.SecondaryTelephonyManager;

import java.lang.reflect.Method;

public class InComingCallModelView_1 extends RelativeLayout {
	private Context context;
	/**
	 * Chooses the telephony path in endCall and answerCall: 0 and 1 each use one of the two
	 * secondary manager classes, and any other value uses the standard TelephonyManager.
	 */
	private int flag;
	private TextView call_company, call_number, call_name;
	private FrameLayout slidingBar;
	private View leftPadding, rightPadding, leftAll, rightAll, leftTarget,
			rightTarget;
	/**
	 * Screen X of the two targets. -1 means not measured yet, so the first touch measures both,
	 * after layout has placed them, and later touches reuse the values.
	 */
	private int leftTargetX = -1, rightTargetX = -1;
	/**
	 * Set on ACTION_DOWN by where the finger lands and cleared by fillLeft or fillRight. MOVE, UP
	 * and CANCEL act only on the side whose flag is set.
	 */
	private boolean leftCanSlibing;
	private boolean rightCanSlibing;
	private String mobile;
	/**
	 * Filled by the lookup thread. The handler reads index 2 as the name and index 1 as the
	 * company, so a non-null array needs at least three entries.
	 */
	private String[] callerInfo;
	/**
	 * Stores the arguments before getLayout runs, because the lookup thread and the touch handlers
	 * read mobile, context and flag.
	 */
	public InComingCallModelView_1(final Context context,final String mobile,final int flag) {
		super(context);
		this.context = context;
		this.mobile=mobile;
		this.flag=flag;
		getLayout();
	}
	private void getLayout() {
		LayoutInflater.from(context).inflate(R.layout.incoming_call_theme_2,
				this, true);
		call_number = (TextView) findViewById(R.id.incoming_call_number);
		call_company = (TextView) findViewById(R.id.incoming_call_company);
		call_name = (TextView) findViewById(R.id.incoming_call_name);
		call_number.setText(mobile);
		slidingBar = (FrameLayout) findViewById(R.id.slidingBar);
		leftPadding = findViewById(R.id.leftpadding);
		rightPadding = findViewById(R.id.rightpadding);
		leftAll = findViewById(R.id.leftAll);
		rightAll = findViewById(R.id.rightAll);
		leftTarget = findViewById(R.id.left_target);
		rightTarget = findViewById(R.id.right_target);
		// The lookup runs off the UI thread and its result comes back through myMessageHander.
		// That field is already set here, because field initializers run before the constructor
		// body.
		new Thread(new Runnable() {
			Message msg=new Message();
			@Override
			public void run() {
				callerInfo=GlobalUtil.getCallerInfo(context, mobile);
				msg.what=0;
				myMessageHander.sendMessage(msg);				
			}
		}).start();
		slidingBar.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 得到接听中心的X值
				if (leftTargetX == -1) {
					// Both reads share one array, so each X is copied out before the next call
					// overwrites it.
					int location[] = new int[2];
					leftTarget.getLocationOnScreen(location);
					leftTargetX = location[0];
					rightTarget.getLocationOnScreen(location);
					rightTargetX = location[0];
				}
				Log.d("test", "left.location[x]=" + leftTargetX);
				Log.d("test", "right.location[x]=" + rightTargetX);
				Log.d("test", "event.x=" + event.getX());
				int code = event.getAction();
				if (code == MotionEvent.ACTION_DOWN) {
					Log.d("test", "按下" + event.getX());
					// A press less than 10 px right of the left target, or anywhere left of it,
					// starts an answer drag. With leftTargetX 40 and rightTargetX 400, x 45 passes
					// (50 > 45) and x 420 starts a reject drag (410 < 420). x 200 starts neither,
					// so later moves and releases do nothing.
					if ((leftTargetX + 10) > event.getX()) {
						leftCanSlibing = true;
						// 调整左边的显示界面的控制变量
						rightAll.setVisibility(View.GONE);
						rightTarget.setVisibility(View.VISIBLE);
					} else {
						if ((rightTargetX + 10) < event.getX()) {
							rightCanSlibing = true;
							// 调整窗口内容的可显示属性
							leftAll.setVisibility(View.GONE);
							leftTarget.setVisibility(View.VISIBLE);
						}
					}
				} else if (code == MotionEvent.ACTION_MOVE) {
					Log.d("test", "移动");
					if (leftCanSlibing) {
						// 调节页面的显示
						android.view.ViewGroup.LayoutParams averageParams = leftPadding
								.getLayoutParams();
						// The padding pushes the handle along behind the finger: x 300 gives width
						// 220. Once x reaches rightTargetX the width is computed but not applied,
						// so the bar stops at the right target.
						averageParams.width = ((int) event.getX()) - 80;
						if (event.getX() >= rightTargetX) {

						} else {
							leftPadding.setLayoutParams(averageParams);
						}
					} else if (rightCanSlibing) {
						// 调节页面的显示
						android.view.ViewGroup.LayoutParams averageParams = rightPadding
								.getLayoutParams();
						// With rightTargetX 400, x 300 gives width 100, which pulls the handle
						// left as the finger moves.
						averageParams.width = rightTargetX - ((int) event.getX());
						// Rejection fires during the move, as soon as the finger is within 10 px
						// of the left target. It does not wait for release, and the bar is reset
						// right after, so it fires once per drag.
						if ((event.getX() - 10) <= leftTargetX) {
							// This broadcast goes out before the call is ended, the same as before
							// answering.
							Intent phoneListen=new Intent("com.evlevio.enterprisecontact.action.phoneListenServiceclose");
							context.sendBroadcast(phoneListen);
							// 拒接
							endCall(context,flag);
							fillRight();
						} else {
							rightPadding.setLayoutParams(averageParams);
						}
					}
				} else if (code == MotionEvent.ACTION_UP) {
					Log.d("test", "放开");
					if (leftCanSlibing) {
						// Answering needs the release at or beyond rightTargetX. A release short
						// of it snaps the bar back through fillLeft.
						if (event.getX() >= rightTargetX) {
							Intent phoneListen=new Intent("com.evlevio.enterprisecontact.action.phoneListenServiceclose");
							context.sendBroadcast(phoneListen);
							// 接听
							answerCall(context,flag);
						} else {
							// 恢复设置
							fillLeft();
						}

					} else if (rightCanSlibing) {
						// Right-side release resets the bar; rejection only happens during the
						// move.
						fillRight();
					}
				} else if (code == MotionEvent.ACTION_CANCEL) {
					// A cancelled gesture resets whichever side was being dragged, without
					// answering or rejecting.
					if (leftCanSlibing) {
						fillLeft();
					} else if (rightCanSlibing) {
						fillRight();
					}
				}
				// Returning true consumes ACTION_DOWN, which keeps MOVE, UP and CANCEL coming to
				// this listener for the rest of the gesture.
				return true;
			}
		});
	}

	/**
	 * Ends the call through the ITelephony object that getITelephony returns on the manager chosen
	 * by flag. Any failure inside the try blocks is only printed, with no fallback.
	 */
	private void endCall(Context context,int flag) {
		String phoneModel = android.os.Build.MODEL;
		switch (flag) {
		case 0:
			// getSystemService("phone2") must return an instance of the cast class. Otherwise the
			// ClassCastException is thrown outside the try and leaves endCall.
			SecondaryTelephonyManager SecondaryTelephonyManager1 = (SecondaryTelephonyManager) context
					.getSystemService("phone2");
			Class telephonyClass = SecondaryTelephonyManager.class;
			Method first1;
			try {
				first1 = telephonyClass.getDeclaredMethod("getITelephony",
						(Class[]) null);
				first1.setAccessible(true);
				ITelephony iTelephony = (ITelephony) first1.invoke(
						SecondaryTelephonyManager1, (Object[]) null);
				iTelephony.endCall();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:
			com.motorola.android.telephony.SecondaryTelephonyManager SecondaryTelephonyManager2 = (com.motorola.android.telephony.SecondaryTelephonyManager) context
					.getSystemService("phone2");
			telephonyClass = com.motorola.android.telephony.SecondaryTelephonyManager.class;
			Method second2;
			try {
				second2 = telephonyClass.getDeclaredMethod("getITelephony",
						(Class[]) null);
				second2.setAccessible(true);
				ITelephony iTelephony = (ITelephony) second2.invoke(
						SecondaryTelephonyManager2, (Object[]) null);
				iTelephony.endCall();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService("phone");
			TelephonyManager telephonymanager2 = null;
			// 0 is not SIM_STATE_READY, so the second line is ended only when the model name
			// starts with SCH and its manager reports ready. An exception while reading the state
			// leaves 0.
			int simState = 0;
			try {
				// SCH models may have a second SIM manager
				if (phoneModel.indexOf("SCH") == 0) {
					telephonymanager2 = (TelephonyManager) context
							.getSystemService("phone2");
					simState = telephonymanager2.getSimState();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			telephonyClass = TelephonyManager.class;
			Method first3;
			try {
				first3 = telephonyClass.getDeclaredMethod("getITelephony",
						(Class[]) null);
				first3.setAccessible(true);
				ITelephony iTelephony = (ITelephony) first3.invoke(
						telephonyManager, (Object[]) null);
				iTelephony.endCall();
				// The same Method object is invoked on the second manager, since both are
				// TelephonyManager instances.
				if (simState == TelephonyManager.SIM_STATE_READY) {
					ITelephony secondITelephony = (ITelephony) first3.invoke(
							telephonymanager2, (Object[]) null);
					secondITelephony.endCall();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

	}

	/**
	 * Answers the ringing call the same way endCall ends it. When reflection or answerRingingCall
	 * throws, it falls back to broadcasting media button and headset plug intents.
	 */
	private void answerCall(Context context,int flag) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService("phone");
		String phoneModel = android.os.Build.MODEL;
		Method getITelephony;
		ITelephony iTelephony;
		TelephonyManager telephonyManager2 = null;
		int simState = 0;
		switch (flag) {
		case 0:
			SecondaryTelephonyManager SecondaryTelephonyManager1 = (SecondaryTelephonyManager) context
					.getSystemService("phone2");
			Class telephonyClass = SecondaryTelephonyManager.class;
			try {
				getITelephony = telephonyClass.getDeclaredMethod("getITelephony",
						(Class[]) null);
				getITelephony.setAccessible(true);
				iTelephony = (ITelephony) getITelephony.invoke(
						SecondaryTelephonyManager1, (Object[]) null);
				iTelephony.answerRingingCall();
			} catch (Exception e) {
				// fall back to simulating a headset button press
				Intent buttonIntent = new Intent(
						"android.intent.action.MEDIA_BUTTON");
				KeyEvent keyEvent = new KeyEvent(0, 79);
				buttonIntent.putExtra("android.intent.extra.KEY_EVENT",
						keyEvent);
				// Because this is an ordered broadcast with a receiver permission, only receivers
				// holding CALL_PRIVILEGED get it, and they get it one after another.
				context.sendOrderedBroadcast(buttonIntent,
						"android.permission.CALL_PRIVILEGED");
				buttonIntent = new Intent("android.intent.action.MEDIA_BUTTON");
				keyEvent = new KeyEvent(1, 79);
				buttonIntent.putExtra("android.intent.extra.KEY_EVENT",
						keyEvent);
				context.sendOrderedBroadcast(buttonIntent,
						"android.permission.CALL_PRIVILEGED");
				Intent headsetIntent = new Intent(
						"android.intent.action.HEADSET_PLUG");
				headsetIntent.addFlags(1073741824);
				headsetIntent.putExtra("state", 0);
				headsetIntent.putExtra("microphone", 1);
				headsetIntent.putExtra("name", "Headset");
				context.sendOrderedBroadcast(headsetIntent,
						"android.permission.CALL_PRIVILEGED");
				e.printStackTrace();
			}
			break;
		case 1:
			// Same steps as case 0, using the other secondary manager class.
			com.motorola.android.telephony.SecondaryTelephonyManager SecondaryTelephonyManager2 = (com.motorola.android.telephony.SecondaryTelephonyManager) context
					.getSystemService("phone2");
			telephonyClass = com.motorola.android.telephony.SecondaryTelephonyManager.class;
			try {
				getITelephony = telephonyClass.getDeclaredMethod("getITelephony",
						(Class[]) null);
				getITelephony.setAccessible(true);
				iTelephony = (ITelephony) getITelephony.invoke(
						SecondaryTelephonyManager2, (Object[]) null);

				iTelephony.answerRingingCall();
			} catch (Exception e) {
				Intent buttonIntent = new Intent(
						"android.intent.action.MEDIA_BUTTON");
				KeyEvent keyEvent = new KeyEvent(0, 79);
				buttonIntent.putExtra("android.intent.extra.KEY_EVENT",
						keyEvent);
				context.sendOrderedBroadcast(buttonIntent,
						"android.permission.CALL_PRIVILEGED");
				buttonIntent = new Intent("android.intent.action.MEDIA_BUTTON");
				keyEvent = new KeyEvent(1, 79);
				buttonIntent.putExtra("android.intent.extra.KEY_EVENT",
						keyEvent);
				context.sendOrderedBroadcast(buttonIntent,
						"android.permission.CALL_PRIVILEGED");
				Intent headsetIntent = new Intent(
						"android.intent.action.HEADSET_PLUG");
				headsetIntent.addFlags(1073741824);
				headsetIntent.putExtra("state", 0);
				headsetIntent.putExtra("microphone", 1);
				headsetIntent.putExtra("name", "Headset");
				context.sendOrderedBroadcast(headsetIntent,
						"android.permission.CALL_PRIVILEGED");
				e.printStackTrace();
			}
			break;
		default:
			try {
				if (phoneModel.indexOf("SCH") == 0) {
					telephonyManager2 = (TelephonyManager) context
							.getSystemService("phone2");
					simState = telephonyManager2.getSimState();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Class telephonyClass2 = TelephonyManager.class;
			try {
				getITelephony = telephonyClass2.getDeclaredMethod("getITelephony",
						(Class[]) null);
				getITelephony.setAccessible(true);
				iTelephony = (ITelephony) getITelephony.invoke(telephonyManager,
						(Object[]) null);
				iTelephony.answerRingingCall();
				if (simState == TelephonyManager.SIM_STATE_READY) {
					ITelephony secondITelephony = (ITelephony) getITelephony.invoke(
							telephonyManager2, (Object[]) null);
					secondITelephony.answerRingingCall();
				}
			} catch (Exception e) {
				// In this branch the fallback also runs when the first line was answered and only
				// the second failed. Any error in the fallback itself is swallowed.
				try {
					Intent buttonIntent = new Intent(
							"android.intent.action.MEDIA_BUTTON");
					KeyEvent keyEvent = new KeyEvent(0, 79);
					buttonIntent.putExtra("android.intent.extra.KEY_EVENT",
							keyEvent);
					context.sendOrderedBroadcast(buttonIntent,
							"android.permission.CALL_PRIVILEGED");
					buttonIntent = new Intent("android.intent.action.MEDIA_BUTTON");
					keyEvent = new KeyEvent(1, 79);
					buttonIntent.putExtra("android.intent.extra.KEY_EVENT",
							keyEvent);
					context.sendOrderedBroadcast(buttonIntent,
							"android.permission.CALL_PRIVILEGED");
					Intent headsetIntent = new Intent(
							"android.intent.action.HEADSET_PLUG");
					headsetIntent.addFlags(1073741824);
					headsetIntent.putExtra("state", 0);
					headsetIntent.putExtra("microphone", 1);
					headsetIntent.putExtra("name", "Headset");
					context.sendOrderedBroadcast(headsetIntent,
							"android.permission.CALL_PRIVILEGED");
				} catch (Exception ignored) {
				}
			}
			break;
		}
	}

	// 复角左边
	private void fillLeft() {
		// Undoes an answer drag. It shows the right side again, hides the right target, collapses
		// the left padding to 0 so the handle returns, and clears the flag so later moves are
		// ignored.
		rightAll.setVisibility(View.VISIBLE);
		rightTarget.setVisibility(View.INVISIBLE);
		android.view.ViewGroup.LayoutParams averageParams = leftPadding
				.getLayoutParams();
		averageParams.width = 0;
		leftPadding.setLayoutParams(averageParams);
		leftCanSlibing = false;
	}

	// 复角右边
	private void fillRight() {
		// Mirror of fillLeft for a reject drag. Clearing rightCanSlibing here is what stops
		// further moves in the same drag from rejecting again.
		leftAll.setVisibility(View.VISIBLE);
		leftTarget.setVisibility(View.INVISIBLE);
		android.view.ViewGroup.LayoutParams averageParams = rightPadding
				.getLayoutParams();
		averageParams.width = 0;
		rightPadding.setLayoutParams(averageParams);
		rightCanSlibing = false;
	}
	/**
	 * Created with the no-argument constructor, so it delivers on the looper of the thread that
	 * builds this view, which is where the text views are updated.
	 */
	private Handler myMessageHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d("MSG.WHAT", msg.what + "");
			switch (msg.what) {
			case 0:
				// A non-empty name at index 2 shows the contact: the company comes from index 1,
				// or a local-contact note is shown when that entry is empty. A null array or an
				// empty name shows the stranger text and a prompt to add the contact.
				if (callerInfo != null) {
					if (callerInfo[2] != null && !callerInfo[2].equals("")) {
						call_name.setText(callerInfo[2]);
						TypeFaceUtil.changeViewFont(context, call_name);
						if (callerInfo[1] != null && !callerInfo[1].equals("")) {
							call_company.setText(callerInfo[1]);
						} else {
							call_company.setText("联系人来自本机");
						}
					} else {
						call_name.setText("陌生人");
						call_company.setText("请添加联系人");
					}
				} else {
					call_company.setText("请添加联系人");
					call_name.setText("陌生人");
				}
				break;
			}
		}
	};
}
