package com.evlevio.enterprisecontact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlevio.enterprisecontact.Phone;
import com.evlevio.enterprisecontact.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.EnterpriseServer;

/** The name tab's life-service pages open in the app's browser, which hands call and SMS links on. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
	private EnterpriseServer server;
	private Phone phone = new Phone();
	private Application app = RuntimeEnvironment.getApplication();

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
	public void servicePageOpensAndRoutesItsLinks() throws Exception {
		EnterpriseContactMain main = SignedIn.main(phone);
		NaviByNameActivity names = SignedIn.tab(main, R.string.tab_item_name, NaviByNameActivity.class);
		groupButton(names, app.getString(R.string.label_group_shenghuo)).performClick();
		names.findViewById(R.id.shenghuo_zhaopin_button).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());

		WebViewActivity page = (WebViewActivity) phone.start(open);
		WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.web_view)).getChildAt(1);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://i.58.com/1dnK?lat="));

		WebViewClient client = shadowOf(web).getWebViewClient();
		assertFalse(client.shouldOverrideUrlLoading(web, "http://i.58.com/job/1"));
		client.shouldOverrideUrlLoading(web, "tel:01088880001");
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:01088880001", dial.getDataString());
		client.shouldOverrideUrlLoading(web, "sms:13800000002?body=%E4%BD%A0%E5%A5%BD");
		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals("sms:13800000002", sms.getDataString());
		assertEquals("你好", sms.getStringExtra("sms_body"));

		page.findViewById(R.id.web_view_btn_share).performClick();
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(shadowOf(web).getLastLoadedUrl(), browser.getDataString());
		// after a link is followed, the page shown now
		client.onPageStarted(web, "http://i.58.com/job/1", null);
		page.findViewById(R.id.web_view_btn_share).performClick();
		assertEquals("http://i.58.com/job/1", shadowOf(app).getNextStartedActivity().getDataString());
	}

	/** The name tab's group button with that label. */
	private static View groupButton(NaviByNameActivity names, String label) {
		LinearLayout groups = (LinearLayout) names.findViewById(R.id.linearlayoutGroup);
		for (int i = 0; i < groups.getChildCount(); i++) {
			TextView text = (TextView) groups.getChildAt(i).findViewById(R.id.textview_favorite_group);
			if (label.equals(text.getText().toString())) {
				return groups.getChildAt(i);
			}
		}
		throw new AssertionError("no group " + label);
	}
}
