package com.evlevio.enterprisecontact.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.db.FreshDatabase;
import com.evlevio.enterprisecontact.util.db.UserInfoDao;
import com.evlevio.enterprisecontact.view.FloatView;
import com.evlevio.enterprisecontact.view.InComingCallModelView_1;
import com.evlevio.personalcontacts.PhoneData;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Incoming-call tip: a ringing call shows the caller from the directory, per the chosen theme. */
@RunWith(RobolectricTestRunner.class)
public class PhoneListenServiceTest {
	private static final String NUMBER = "13800000001";
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		FreshDatabase.open(app);
		addUser("20130000000000101", "Zhang San", NUMBER, "100");
		addUser("20130000000000201", "Li Si", NUMBER, "200");
		SystemPreference.setLastLoginEnterpriseId(app, "200");
	}

	private void addUser(String id, String name, String phone, String enterpriseId) {
		UserInfo u = new UserInfo();
		u.setId(id);
		u.setUserName(name);
		u.setCellPhone(phone);
		u.setEnterpriseId(enterpriseId);
		u.setDepartmentId(enterpriseId + "01");
		UserInfoDao.getInstance(app).addRecord(u, false);
	}

	/** Rings the phone as the platform does and hands the service the starts its listener asks for. */
	private View ring() {
		return ring(NUMBER);
	}

	private View ring(String number) {
		ServiceController<PhoneListenService> c = Robolectric.buildService(PhoneListenService.class).create();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(TelephonyManager.class);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
		shadowOf(Looper.getMainLooper()).idle();
		// the listener asks the service to close (idle, on registering) and then to show (ringing)
		Intent start;
		while ((start = shadowOf(app).getNextStartedService()) != null) {
			if (PhoneListenService.class.getName().equals(start.getComponent().getClassName())) {
				c.withIntent(start).startCommand(0, 1);
			}
		}
		List<View> views = windowViews();
		assertEquals(1, views.size());
		return views.get(0);
	}

	private List<View> windowViews() {
		WindowManager wm = (WindowManager) app.getSystemService(WindowManager.class);
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}

	@Test
	public void ringingCallShowsCallerOfLastLoginEnterpriseInSmallTip() {
		View v = ring();
		assertTrue(v instanceof FloatView);
		assertEquals("Li Si", ((TextView) v.findViewById(R.id.ringTipUserNameTextView)).getText().toString());
	}

	@Test
	public void fullScreenThemeShowsCallerName() throws Exception {
		SystemPreference.setRingActivityTheme(app, R.layout.incoming_call_theme_2);
		View v = ring();
		assertTrue(v instanceof InComingCallModelView_1);
		TextView name = (TextView) v.findViewById(R.id.incoming_call_name);
		for (int i = 0; i < 3000 && name.getText().length() == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Li Si", name.getText().toString());
		assertEquals(NUMBER, ((TextView) v.findViewById(R.id.incoming_call_number)).getText().toString());
	}

	@Test
	public void slidingToAnswerOrRejectClosesFullScreenView() {
		SystemPreference.setRingActivityTheme(app, R.layout.incoming_call_theme_2);
		// slide the left handle to the right: answer (the device's hook key, as the phone answers)
		View bar = ring().findViewById(R.id.slidingBar);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10000, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, windowViews().size());
		boolean hook = false;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			hook |= Intent.ACTION_MEDIA_BUTTON.equals(i.getAction());
		}
		assertTrue(hook);

		// slide the right handle to the left: reject
		bar = ring().findViewById(R.id.slidingBar);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10000, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, windowViews().size());
	}

	@Test
	public void phoneBookCallerShownWhenLocalTipsOn() throws Exception {
		PhoneData.register();
		PhoneData.addContact("Wang Wu", new String[] { "13700000007" });
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enableCallTipLocalUser", true).commit();
		View v = ring("13700000007");
		assertEquals("Wang Wu", ((TextView) v.findViewById(R.id.ringTipUserNameTextView)).getText().toString());
	}

	@Test
	public void tipClosesAfterChosenLengthAndNoneWhenCallTipOff() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("callshowlength", 3000).commit();
		ring();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals(1, windowViews().size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(0, windowViews().size());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enableCallTip", false).commit();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(TelephonyManager.class);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void callerLookupFallsBackAndUnknownNumberGivesNothing() {
		SystemPreference.setLastLoginEnterpriseId(app, "");
		assertEquals("Zhang San", GlobalUtil.getCallerInfo(app, NUMBER)[2]);
		assertNull(GlobalUtil.getCallerInfo(app, "13900000009"));
		assertNull(GlobalUtil.getCallerInfo(app, ""));
	}

	@Test
	public void numberMaskedOnlyWhenListedAsHidden() {
		String saved = GlobalUtil.hiddenNumbers;
		try {
			GlobalUtil.hiddenNumbers = "," + NUMBER + ",";
			UserInfo hidden = UserInfoDao.getInstance(app).getRecordById("20130000000000101");
			assertEquals("1380000****", hidden.getCellPhoneHidden());
			UserInfo other = new UserInfo();
			other.setCellPhone("13900000009");
			assertEquals("13900000009", other.getCellPhoneHidden());
		} finally {
			GlobalUtil.hiddenNumbers = saved;
		}
	}
}
