package com.evlevio.enterprisecontact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.evlevio.enterprisecontact.EnterpriseContactActivity;
import com.evlevio.enterprisecontact.Phone;
import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.preference.SystemPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.EnterpriseServer;

/** The More tab: each button opens its screen, the badges follow their state, the app is shared. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {
	private EnterpriseServer server;
	private Phone phone = new Phone();

	@Before
	public void setUp() throws Exception {
		server = EnterpriseServer.start();
		SignedIn.as("13800000001", "zw2014");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void buttonsOpenTheirScreens() throws Exception {
		EnterpriseContactMain main = SignedIn.main(phone);
		MoreActivity more = SignedIn.tab(main, R.string.tab_item_more, MoreActivity.class);

		assertOpens(more, R.id.to_notice, AnnouncementListActivity.class);
		assertOpens(more, R.id.to_message, ChattingSessionListActivity.class);
		assertOpens(more, R.id.to_modifyPasswordBtn, ModifyPasswordActivity.class);
		assertOpens(more, R.id.to_updateUserInfoBtn, UpdateUserInfoActivity.class);
		assertOpens(more, R.id.to_systemSettingBtn, SystemPreference.class);
		// (an ActivityGroup: its embedded screens can't be started under Robolectric)
		more.findViewById(R.id.to_ringDialog).performClick();
		assertEquals(RingThemeSetActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
		assertOpens(more, R.id.to_aboutBtn, AboutActivity.class);

		more.findViewById(R.id.to_shareSoftBtn).performClick();
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(more.getString(R.string.app_name)));

		more.findViewById(R.id.to_signOutBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertNotNull(phone.runUntil(LoginActivity.class, 60000));
		assertEquals("您已退出", ShadowToast.getTextOfLatestToast());

		assertOpens(more, R.id.to_switchAccountBtn, LoginActivity.class);
		assertNull(SystemPreference.getLastLoginedUsers(more));
		assertOpens(more, R.id.to_switchEnterpriseBtn, EnterpriseContactActivity.class);
	}

	/** The chat badge shows until the chat demo is seen, and again for an unread message. */
	@Test
	public void badgesFollowTheirState() throws Exception {
		EnterpriseContactMain main = SignedIn.main(phone);
		MoreActivity more = SignedIn.tab(main, R.string.tab_item_more, MoreActivity.class);
		assertEquals(View.VISIBLE, more.findViewById(R.id.imagebutton_unread_count).getVisibility());
		assertEquals(View.VISIBLE, more.findViewById(R.id.button_new_setting).getVisibility());
		assertEquals(View.GONE, more.findViewById(R.id.button_new).getVisibility());

		SystemPreference.setChattingDemoViewed(more, true);
		SystemPreference.setShowInputCarTip(more, false);
		more.onResume();
		assertEquals(View.GONE, more.findViewById(R.id.imagebutton_unread_count).getVisibility());
		assertEquals(View.GONE, more.findViewById(R.id.button_new_setting).getVisibility());
	}

	/** Clicks the button; the screen the app asks for comes up. */
	private void assertOpens(Activity from, int button, Class<? extends Activity> screen) {
		from.findViewById(button).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		phone.start(next);
		phone.run(300);
	}
}
