package com.evlevio.enterprisecontact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.preference.PreferenceManager;

import com.evlevio.enterprisecontact.Phone;
import com.evlevio.enterprisecontact.preference.SystemPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.EnterpriseServer;

/** The auto-login and auto-sync settings where the welcome and main screens read them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsEffectTest {
	private EnterpriseServer server;
	private Phone phone = new Phone();
	private Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = EnterpriseServer.start();
		SignedIn.as("13800000001", "zw2014");
		// the phone itself is unknown to the server, so the welcome screen needs the saved account
		SystemPreference.setLastLoginedUsers(app, "");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void autoLoginOnSignsInWithTheSavedAccount() {
		phone.launch();
		assertNotNull(phone.runUntil(EnterpriseContactMain.class, 60000));
	}

	@Test
	public void autoLoginOffOpensTheLoginScreen() {
		setting("enableAutoLogin", false);
		phone.launch();
		assertNotNull(phone.runUntil(LoginActivity.class, 60000));
	}

	@Test
	public void autoSyncOffLeavesTheDirectoryAsIs() {
		SignedIn.main(phone);
		setting("enableAutoSynchronize", false);
		SignedIn.main(phone);
		assertEquals("自动同步功能关闭，通讯录未同步", ShadowToast.getTextOfLatestToast());
	}

	private void setting(String key, boolean on) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, on).commit();
	}
}
