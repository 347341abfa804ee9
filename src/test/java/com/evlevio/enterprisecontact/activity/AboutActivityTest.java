package com.evlevio.enterprisecontact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evlevio.enterprisecontact.Phone;
import com.evlevio.enterprisecontact.R;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.EnterpriseServer;

/** About: the version, the update check against the server, and the help, register and contact pages. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
	private EnterpriseServer server;
	private Phone phone = new Phone();
	private Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = EnterpriseServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void checksForUpdatesAndOpensItsPages() throws Exception {
		AboutActivity about = (AboutActivity) phone.start(new Intent(app, AboutActivity.class));
		assertEquals("1.0", ((TextView) about.findViewById(R.id.textview_versonname)).getText().toString());

		about.findViewById(R.id.to_checkClientUpdateBtn).performClick();
		android.app.Dialog newest = dialog();
		assertTrue(Phone.texts(newest.getWindow().getDecorView()).contains("您当前安装的版本已经是最新版"));
		newest.dismiss();

		// a newer version on the server: offered, and OK starts its download
		ObjectNode v2 = server.getStore().getSettings().withArray("versions").addObject();
		v2.put("versionCode", "2").put("versionName", "2.0").put("savePath", "download/enterprisecontact.apk")
				.put("description", "修复问题").put("enable", "1").put("type", "0");
		about.findViewById(R.id.to_checkClientUpdateBtn).performClick();
		AlertDialog offer = (AlertDialog) dialog();
		assertTrue(Phone.texts(offer.getWindow().getDecorView()).toString().contains("[版本编号] 2.0"));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(app).getNextStartedActivity();
		assertEquals(Download.class.getName(), download.getComponent().getClassName());
		assertTrue(download.getStringExtra("downUrl").endsWith("/download/enterprisecontact.apk"));

		// the server fails the request (its version list is broken): the check reports the failure
		about = (AboutActivity) phone.start(new Intent(app, AboutActivity.class));
		server.getStore().getSettings().withArray("versions").addObject().put("versionCode", "?");
		about.findViewById(R.id.to_checkClientUpdateBtn).performClick();
		assertTrue(Phone.texts(dialog().getWindow().getDecorView()).contains("连接服务器失败，请重试"));

		opens(about, R.id.to_help, HelpActivity.class, R.string.start_help_text);
		opens(about, R.id.to_registerintro, RegisterIntroActivity.class, R.string.title_activity_register_intro);
		opens(about, R.id.to_contactus, ContactUsActivity.class, R.string.start_contact_us_text);
	}

	/** The next dialog the screen shows after its progress spinner. */
	private static android.app.Dialog dialog() throws InterruptedException {
		android.app.Dialog shown = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 3000 && (shown == null || !shown.isShowing() || shown instanceof ProgressDialog); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			shown = ShadowDialog.getLatestDialog();
		}
		ShadowDialog.reset();
		return shown;
	}

	private void opens(AboutActivity about, int button, Class<?> screen, int text) {
		about.findViewById(button).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		String shown = Phone.texts(phone.start(next).getWindow().getDecorView()).toString();
		assertTrue(shown, shown.contains(app.getString(text)));
	}
}
