package com.evlevio.enterprisecontact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.widget.EditText;

import com.evlevio.enterprisecontact.EnterpriseContactActivity;
import com.evlevio.enterprisecontact.Phone;
import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.db.FreshDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.EnterpriseServer;

/** The login screen and the account jobs of the More tab, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final Phone phone = new Phone();
	private EnterpriseServer server;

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

	private LoginActivity loginScreen() {
		phone.launch();
		return phone.runUntil(LoginActivity.class, 60000);
	}

	private void type(LoginActivity login, String number, String password) {
		((EditText) login.findViewById(R.id.edittext_login_cellphone)).setText(number);
		((EditText) login.findViewById(R.id.edittext_login_password)).setText(password);
		login.findViewById(R.id.button_login).performClick();
	}

	private MoreActivity moreTab(String number, String password) {
		type(loginScreen(), number, password);
		EnterpriseContactMain main = phone.runUntil(EnterpriseContactMain.class, 60000);
		SignedIn.directoryLoaded(phone);
		return (MoreActivity) phone.openTab(main, 4);
	}

	@Test
	public void loginScreenRefusesBadInputAndAnswersEachServerReply() {
		LoginActivity login = loginScreen();
		type(login, "", "x");
		assertNotNull(((EditText) login.findViewById(R.id.edittext_login_cellphone)).getError());
		type(login, "13800000001", "");
		assertNotNull(((EditText) login.findViewById(R.id.edittext_login_password)).getError());
		assertEquals(0, server.getStore().getLoginLog().size());

		type(login, "13800000001", "wrong");
		assertNotNull(phone.runUntilDialog("用户名或密码错误", 60000));
		type(login, "13700000000", "x");
		assertNotNull(phone.runUntilDialog("中不存在您的号码", 60000));
		type(login, "13800000004", "123456");
		AlertDialog weak = (AlertDialog) phone.runUntilDialog("密码过于简单", 60000);
		weak.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ModifyPasswordActivity modify = phone.runUntil(ModifyPasswordActivity.class, 60000);
		assertEquals("13800000004", modify.getIntent().getStringExtra("userName"));
		assertNull(phone.runUntil(EnterpriseContactMain.class, 1));
	}

	@Test
	public void changePasswordFromTheMoreTab() {
		MoreActivity more = moreTab("13800000001", "zw2014");
		more.findViewById(R.id.to_modifyPasswordBtn).performClick();
		ModifyPasswordActivity modify = phone.runUntil(ModifyPasswordActivity.class, 60000);
		((EditText) modify.findViewById(R.id.modifyPassword_old)).setText("zw2014");
		((EditText) modify.findViewById(R.id.modifyPassword_new)).setText("zw2099a");
		((EditText) modify.findViewById(R.id.modifyPassword_re)).setText("zw2099b");
		modify.findViewById(R.id.buttonTitleRefresh).performClick();
		phone.run(1000);
		assertEquals("zw2014", server.getStore().getUser("20140000000001001").get("password").asText());
		// a wrong old password changes nothing
		((EditText) modify.findViewById(R.id.modifyPassword_old)).setText("zw2000");
		((EditText) modify.findViewById(R.id.modifyPassword_re)).setText("zw2099a");
		((EditText) modify.findViewById(R.id.modifyPassword_new)).setText("zw2099a");
		ShadowToast.reset();
		modify.findViewById(R.id.buttonTitleRefresh).performClick();
		phone.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 60000);
		assertEquals("密码修改失败,原密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("zw2014", server.getStore().getUser("20140000000001001").get("password").asText());
		((EditText) modify.findViewById(R.id.modifyPassword_old)).setText("zw2014");
		((EditText) modify.findViewById(R.id.modifyPassword_re)).setText("zw2099a");
		((EditText) modify.findViewById(R.id.modifyPassword_new)).setText("zw2099a");
		modify.findViewById(R.id.buttonTitleRefresh).performClick();
		phone.runUntil(() -> modify.isFinishing(), 60000);
		assertEquals("zw2099a", server.getStore().getUser("20140000000001001").get("password").asText());
		assertEquals("zw2099a", app.getSharedPreferences("userLoginInfo", 0).getString("password", ""));
		assertTrue(modify.isFinishing());
	}

	@Test
	public void signOutSwitchAccountAndSwitchEnterprise() {
		MoreActivity more = moreTab("13800000001", "zw2014");
		more.findViewById(R.id.to_signOutBtn).performClick();
		((AlertDialog) phone.runUntilDialog("是否确定要退出", 60000)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertNotNull(phone.runUntil(LoginActivity.class, 60000));
		assertTrue(more.isFinishing());
		assertTrue(server.getStore().getUser("20140000000001001").has("lastLogoutTime"));

		EnterpriseContactMain main = (EnterpriseContactMain) phone.start(new android.content.Intent(app, EnterpriseContactMain.class));
		more = (MoreActivity) phone.openTab(main, 4);
		more.findViewById(R.id.to_switchAccountBtn).performClick();
		assertNotNull(phone.runUntil(LoginActivity.class, 60000));
		assertNull(SystemPreference.getLastLoginedUsers(app));

		more = (MoreActivity) phone.openTab(main, 4);
		more.findViewById(R.id.to_switchEnterpriseBtn).performClick();
		assertNotNull(phone.runUntil(EnterpriseContactActivity.class, 60000));
	}
}
