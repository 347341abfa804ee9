package com.evlevio.enterprisecontact.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.preference.CheckBoxPreference;

import com.evlevio.enterprisecontact.model.LoginInfo;
import com.evlevio.enterprisecontact.util.CryptoTools;
import com.evlevio.enterprisecontact.util.serverinterface.LoginInterface;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SystemPreferenceTest {
	static final String LOGIN_REPLY = "{\"result\":\"true\",\"user_info\":[{\"canLogin\":1,"
			+ "\"cellPhone\":\"13312345678\",\"cellPhone2\":\"\",\"deleteTag\":0,\"duty\":\"主任\","
			+ "\"departmentId\":\"20130000000000011\",\"email\":\"\",\"idx\":\"001001\","
			+ "\"enterpriseId\":\"20130000000000002\",\"enterpriceName\":\"示例公司\",\"firstChar\":\"zs\","
			+ "\"id\":\"20130000000000100\",\"password\":\"x\",\"QQ\":\"\",\"telePhone\":\"\","
			+ "\"userName\":\"张三\",\"enable\":1,\"cleardataTime\":\"\",\"admincellPhone\":\"13300000000\"}],"
			+ "\"update_info\":[]}";

	/** The login reply LoginInterface caches (encrypted) comes back from SystemPreference. */
	@Test
	public void cachedLoginIsReadBack() throws JSONException {
		Application app = RuntimeEnvironment.getApplication();
		assertNull(SystemPreference.getLastLoginedUsers(app));

		LoginInterface.readLoginInfo(app, LOGIN_REPLY);
		String stored = app.getSharedPreferences("systemSetting", 0)
				.getString(SystemPreference.getUserMeidIMSIKey(app), null);
		assertFalse(stored.contains("张三"));
		assertEquals(LOGIN_REPLY, new CryptoTools().getDecString(stored));

		LoginInfo cached = SystemPreference.getLastLoginedUsers(app);
		assertEquals("true", cached.getResult());
		assertEquals("张三", cached.getUserInfoList().get(0).getUserName());
		assertEquals("20130000000000002", cached.getUserInfoList().get(0).getEnterpriseId());
	}

	/** The settings screen opens, and its SMS tip switch turns the SMS observer off and on. */
	@Test
	public void smsTipSwitchRegistersTheObserver() {
		SystemPreference screen = Robolectric.buildActivity(SystemPreference.class).setup().get();
		CheckBoxPreference tip = (CheckBoxPreference) screen.findPreference("enableSMSTip");
		assertTrue(tip.isChecked());
		Uri sms = Uri.parse("content://sms/");

		tip.getOnPreferenceChangeListener().onPreferenceChange(tip, false);
		assertEquals(0, shadowOf(screen.getContentResolver()).getContentObservers(sms).size());
		tip.getOnPreferenceChangeListener().onPreferenceChange(tip, true);
		assertEquals(1, shadowOf(screen.getContentResolver()).getContentObservers(sms).size());
		tip.getOnPreferenceChangeListener().onPreferenceChange(tip, false);
		assertEquals(0, shadowOf(screen.getContentResolver()).getContentObservers(sms).size());
	}
}
