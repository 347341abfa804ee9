package com.evlevio.enterprisecontact.util.serverinterface;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evlevio.enterprisecontact.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginInterfaceTest {

	/** The background re-login admits the same Telecom numbers as the login screen does. */
	@Test
	public void telecomOnlyEnterpriseAdmitsEveryTelecomPrefix() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UserInfo u = new UserInfo();
		u.setEnterpriseEnable(1);
		u.setTelcomspecial(1);
		for (String number : new String[] { "13312345678", "17712345678", "19912345678", "17012345678" }) {
			activity.getSharedPreferences("userLoginInfo", 0).edit().putString("userName", number).commit();
			assertTrue(number, LoginInterface.checkUser(activity, u));
		}
		activity.getSharedPreferences("userLoginInfo", 0).edit().putString("userName", "13812345678").commit();
		assertFalse(LoginInterface.checkUser(activity, u));
		u.setEnterpriseEnable(0);
		activity.getSharedPreferences("userLoginInfo", 0).edit().putString("userName", "13312345678").commit();
		assertFalse(LoginInterface.checkUser(activity, u));
	}
}
