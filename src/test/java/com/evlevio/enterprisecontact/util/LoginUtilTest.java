package com.evlevio.enterprisecontact.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.evlevio.enterprisecontact.Phone;
import com.evlevio.enterprisecontact.activity.EnterpriseContactMain;
import com.evlevio.enterprisecontact.model.LoginInfo;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.util.db.FreshDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account gates a successful login passes before the main screen opens. */
@RunWith(RobolectricTestRunner.class)
public class LoginUtilTest {
	private final Phone phone = new Phone();

	@Before
	public void setUp() throws Exception {
		FreshDatabase.open(RuntimeEnvironment.getApplication());
	}

	private static UserInfo user(String cellPhone) {
		UserInfo u = new UserInfo();
		u.setId("20140000000001001");
		u.setEnterpriseId("20140000000000001");
		u.setEnterpriseEnable(1);
		u.setCellPhone(cellPhone);
		u.setAdmincellPhone("13800000000");
		return u;
	}

	/**
	 * Hands a login reply with one user to LoginUtil as the welcome screen does, and waits for the gate
	 * (2 s of app time later): the dialog it shows over the welcome screen, or null when the main screen opens.
	 */
	private AlertDialog login(UserInfo u) {
		LoginInfo info = new LoginInfo();
		info.setResult("true");
		info.getUserInfoList().add(u);
		Activity welcome = phone.start(new Intent(RuntimeEnvironment.getApplication(), Activity.class));
		LoginUtil.getInstance(welcome).changeViewFromWelcom(welcome, info, "wap", new ListView(welcome));
		return (AlertDialog) phone.runUntilDialogOr(EnterpriseContactMain.class, 60000);
	}

	private void assertStopped(AlertDialog d, String text) {
		assertNotNull(d);
		assertEquals(true, Phone.texts(d.getWindow().getDecorView()).toString().contains(text));
		assertNull(phone.runUntil(EnterpriseContactMain.class, 1));
		d.dismiss();
	}

	@Test
	public void disabledEnterpriseIsStopped() {
		UserInfo u = user("13800000001");
		u.setEnterpriseEnable(0);
		assertStopped(login(u), "此企业已被管理员停用");
	}

	@Test
	public void telecomOnlyEnterpriseLetsOnlyTelecomNumbersIn() {
		UserInfo u = user("13800000001");
		u.setTelcomspecial(1);
		assertStopped(login(u), "仅支持中国电信手机用户");
		u.setCellPhone("18900000001");
		assertNull(login(u));
		assertNotNull(phone.runUntil(EnterpriseContactMain.class, 60000));
	}

	@Test
	public void expiredPasswordIsStoppedUnlessTheUserSetOne() {
		UserInfo u = user("13800000001");
		u.setPasswordOutDateTime("2014-01-01 00:00:00");
		assertStopped(login(u), "您的密码已经过期");
		u.setPasswrod("zw2014");
		assertNull(login(u));
		assertNotNull(phone.runUntil(EnterpriseContactMain.class, 60000));
	}

	@Test
	public void trialEnterpriseAsksFirst() {
		UserInfo u = user("13800000001");
		u.setEnterpriseId("20130000000000001");
		AlertDialog d = login(u);
		assertEquals("体验", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertNull(phone.runUntil(EnterpriseContactMain.class, 1));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertNotNull(phone.runUntil(EnterpriseContactMain.class, 60000));
	}
}
