package com.evlevio.enterprisecontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;

import com.evlevio.enterprisecontact.activity.Download;
import com.evlevio.enterprisecontact.activity.EnterpriseContactMain;
import com.evlevio.enterprisecontact.activity.LoginActivity;
import com.evlevio.enterprisecontact.activity.MoreActivity;
import com.evlevio.enterprisecontact.activity.NaviByDepartmentActivity;
import com.evlevio.enterprisecontact.activity.NaviByNameActivity;
import com.evlevio.enterprisecontact.activity.NullActivity;
import com.evlevio.enterprisecontact.activity.AnnouncementListActivity;
import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.evlevio.enterprisecontact.util.CryptoTools;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.db.FreshDatabase;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadow.api.Shadow;

import stubserver.EnterpriseServer;

/** The start-up jobs, from the launcher activity on, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private EnterpriseServer server;
	private Phone phone = new Phone();

	@Before
	public void setUp() throws Exception {
		FreshDatabase.open(app);
		GlobalUtil.setUserInfo(null);
		server = EnterpriseServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private EnterpriseContactMain login(String number, String password) {
		LoginActivity login = phone.runUntil(LoginActivity.class, 60000);
		assertNotNull(login);
		((EditText) login.findViewById(R.id.edittext_login_cellphone)).setText(number);
		((EditText) login.findViewById(R.id.edittext_login_password)).setText(password);
		login.findViewById(R.id.button_login).performClick();
		return phone.runUntil(EnterpriseContactMain.class, 60000);
	}

	private ObjectNode offeredVersion() {
		return (ObjectNode) server.getStore().getSettings().path("versions").get(0);
	}

	@Test
	public void welcomeThenLoginThenMainWithFiveTabs() {
		phone.launch();
		EnterpriseContactMain main = login("13800000001", "zw2014");
		assertNotNull(main);
		assertEquals(Arrays.asList("姓名", "部门", "公告", "我的", "更多"), Phone.tabs(main));
		Class<?>[] contents = { NaviByNameActivity.class, NaviByDepartmentActivity.class,
				AnnouncementListActivity.class, NullActivity.class, MoreActivity.class };
		for (int i = 0; i < contents.length; i++) {
			Intent content = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(Phone.tabSpecs(main).get(i))).getContentAsIntent();
			assertEquals(contents[i].getName(), content.getComponent().getClassName());
		}
		assertEquals("20140000000001001", GlobalUtil.getUserInfo(app).getId());
		// the login screen keeps the number and password for the next start
		assertEquals("13800000001", app.getSharedPreferences("userLoginInfo", 0).getString("userName", ""));
		assertEquals("zw2014", app.getSharedPreferences("userLoginInfo", 0).getString("password", ""));
	}

	@Test
	public void cachedLoginKeyAndTokenLetTheNextStartGoInOffline() throws Exception {
		grantPhoneIdentity("460009999999999");
		phone.launch();
		login("13800000001", "zw2014");
		// the token binds the user to this SIM; the login reply is kept under MD5(deviceId_imsi)
		String token = new CryptoTools().getEncString("20140000000001001&&&460009999999999");
		assertEquals(token, SystemPreference.getLastLoginUserToken(app));
		assertEquals(GlobalUtil.getSavedLoginInfoKey(phone.top), SystemPreference.getUserMeidIMSIKey(app));
		assertEquals("13800000001", ((com.evlevio.enterprisecontact.model.UserInfo) SystemPreference
				.getLastLoginedUsers(app).getUserInfoList().get(0)).getCellPhone());

		server.stop();
		phone = new Phone();
		phone.launch();
		// the main screen opens and stays: without the server the cached user stays signed in, and
		// the directory update reports its own failure
		assertNotNull(phone.runUntilStarted(EnterpriseContactMain.class, 60000));
		assertNotNull(phone.runUntilDialog("通讯录更新失败", 60000));
		assertNull(phone.runUntilStarted(LoginActivity.class, 3000));
		assertEquals("20140000000001001", GlobalUtil.getUserInfo(app).getId());
		server = EnterpriseServer.start();
	}

	@Test
	public void phoneIdentityLogsInWithoutTheLoginScreen() {
		grantPhoneIdentity("460000000000001");
		phone.launch();
		EnterpriseContactMain main = phone.runUntil(EnterpriseContactMain.class, 60000);
		assertNotNull(main);
		assertEquals("20140000000001001", GlobalUtil.getUserInfo(app).getId());
		assertEquals(1, SystemPreference.getLoginSuccessType(app));
	}

	@Test
	public void numberInTwoEnterprisesOffersTheChoice() {
		phone.launch();
		LoginActivity login = phone.runUntil(LoginActivity.class, 60000);
		((EditText) login.findViewById(R.id.edittext_login_cellphone)).setText("13800000005");
		((EditText) login.findViewById(R.id.edittext_login_password)).setText("cj2014");
		login.findViewById(R.id.button_login).performClick();
		ListView list = (ListView) login.findViewById(R.id.listview);
		phone.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 60000);
		assertEquals(3, list.getAdapter().getCount()); // the header and one row per enterprise
		assertNull(phone.runUntil(EnterpriseContactMain.class, 3000));
		shadowOf(list).performItemClick(2);
		assertNotNull(phone.runUntil(EnterpriseContactMain.class, 60000));
		assertEquals("20140000000000002", GlobalUtil.getUserInfo(app).getEnterpriseId());

		// the next start offers the choice on the welcome screen, its rows shown under the banner
		phone = new Phone();
		ListView offered = (ListView) phone.launch().findViewById(R.id.listview);
		assertTrue(phone.runUntil(() -> offered.getAdapter().getCount() == 3 && offered.getChildCount() == 3, 60000));
	}

	@Test
	public void forcedUpdateDownloadsTheNewVersion() throws Exception {
		offeredVersion().put("versionCode", "2");
		offeredVersion().put("type", "1");
		Path apk = server.getStore().getDir().resolve("download/enterprisecontact.apk");
		Files.createDirectories(apk.getParent());
		Files.write(apk, new byte[100000]);
		phone.launch();
		AlertDialog d = (AlertDialog) phone.runUntilDialog("版本更新", 60000);
		assertNotNull(d);
		assertEquals(android.view.View.GONE, d.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility()); // forced: no way round it
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Download download = phone.runUntil(Download.class, 60000);
		assertNotNull(download);
		phone.runUntil(() -> !phone.outside.isEmpty()
				&& "application/vnd.android.package-archive".equals(phone.outside.get(phone.outside.size() - 1).getType()), 60000);
		Intent install = phone.outside.get(phone.outside.size() - 1);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(100000, new java.io.File(install.getData().getPath()).length());
	}

	@Test
	public void optionalUpdateCanBeSkippedAndIsNotOfferedAgain() {
		offeredVersion().put("versionCode", "2");
		phone.launch();
		AlertDialog d = (AlertDialog) phone.runUntilDialog("版本更新", 60000);
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertNotNull(phone.runUntil(LoginActivity.class, 60000));
		assertEquals(2, SystemPreference.getIgoredVersionCode(app));

		phone = new Phone();
		phone.launch();
		assertNotNull(phone.runUntil(LoginActivity.class, 60000));
		assertNull(phone.runUntilDialog("版本更新", 1));
	}

	@Test
	public void startNoticeIsShownBeforeLogin() {
		ObjectNode notice = (ObjectNode) server.getStore().getSettings().path("startNotice");
		notice.put("show", "true");
		phone.launch();
		AlertDialog d = (AlertDialog) phone.runUntilDialog("服务器将于周日凌晨维护", 60000);
		assertNotNull(d);
		assertNull(phone.runUntil(LoginActivity.class, 1000));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertNotNull(phone.runUntil(LoginActivity.class, 60000));
	}

	@Test
	public void welcomePictureFromTheServerShowsAsTopBanner() {
		phone.launch();
		phone.runUntil(LoginActivity.class, 60000);
		phone = new Phone();
		EnterpriseContactActivity welcome = (EnterpriseContactActivity) phone.launch();
		assertEquals(android.view.View.VISIBLE, welcome.findViewById(R.id.top_adview).getVisibility());
	}

	@Test
	public void noNetworkOffersTheSettings() {
		shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, null);
		for (int type : new int[] { android.net.ConnectivityManager.TYPE_MOBILE, android.net.ConnectivityManager.TYPE_WIFI }) {
			shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type,
					org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.DISCONNECTED,
							type, 0, true, android.net.NetworkInfo.State.DISCONNECTED));
		}
		phone.launch();
		AlertDialog d = (AlertDialog) phone.runUntilDialog("手机未连接网络", 60000);
		assertNotNull(d);
		assertEquals(app.getString(R.string.common_setting), d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void wifiOnlyDeviceReachesTheLogin() {
		// a Wi-Fi-only device has no mobile network info at all
		shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, null);
		shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				android.net.ConnectivityManager.TYPE_WIFI,
				org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
						android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
		phone.launch();
		assertNotNull(phone.runUntil(LoginActivity.class, 60000));
	}

	private void grantPhoneIdentity(String imsi) {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
	}
}
