package com.evlevio.enterprisecontact.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.evlevio.enterprisecontact.Phone;
import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.evlevio.enterprisecontact.view.FloatView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.EnterpriseServer;

/** The call-tip themes: eleven small windows on the first tab, three full-screen ones on the second. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EmbeddedActivities.class)
public class RingThemeSetActivityTest {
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

	/**
	 * From the More tab: a small theme picked on the first tab is marked and is the layout the
	 * incoming-call window then shows; a full-screen theme is picked on the second tab; the help
	 * link opens its page.
	 */
	@Test
	public void themesArePickedAndUsed() {
		MoreActivity more = SignedIn.tab(SignedIn.main(phone), R.string.tab_item_more, MoreActivity.class);
		more.findViewById(R.id.to_ringDialog).performClick();
		RingThemeSetActivity themes = phone.runUntil(RingThemeSetActivity.class, 60000);
		assertEquals("来电窗口设置", ((TextView) themes.findViewById(R.id.textTitleContent)).getText().toString());

		Activity small = themes.getLocalActivityManager().getCurrentActivity();
		assertEquals(RingDialogActivity.class, small.getClass());
		small.findViewById(R.id.linearlayout_ringdialog_theme3).performClick();
		assertEquals(R.layout.ring_dialog_theme_name3, SystemPreference.getRingDialogTheme(themes));
		assertEquals(View.VISIBLE, small.findViewById(R.id.imageview_ringdialog_theme3).getVisibility());
		assertEquals(View.GONE, small.findViewById(R.id.imageview_ringdialog_themedefault).getVisibility());
		FloatView tip = new FloatView(themes, PreferenceManager.getDefaultSharedPreferences(themes));
		assertEquals(R.layout.ring_dialog_theme_name3, tip.getChildAt(0).getSourceLayoutResId());

		themes.findViewById(R.id.tab2).performClick();
		Activity full = themes.getLocalActivityManager().getCurrentActivity();
		assertEquals(RingActivity.class, full.getClass());
		full.findViewById(R.id.linearlayout_ringdialog_theme3).performClick();
		assertEquals(R.layout.incoming_call_theme_1, SystemPreference.getRingActivityTheme(themes));
		full.findViewById(R.id.linearlayout_ringdialog_theme1).performClick();
		assertEquals(0, SystemPreference.getRingActivityTheme(themes));

		themes.findViewById(R.id.tab1).performClick();
		themes.getLocalActivityManager().getCurrentActivity().findViewById(R.id.ring_not_show_textview).performClick();
		RingDialongHelpActivity help = phone.runUntil(RingDialongHelpActivity.class, 60000);
		assertEquals("来电窗口不显示？", ((TextView) help.findViewById(R.id.textTitleContent)).getText().toString());
	}
}
