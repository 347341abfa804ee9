package com.evlevio.enterprisecontact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.evlevio.enterprisecontact.Phone;
import com.evlevio.enterprisecontact.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.EnterpriseServer;

/** The name list as the chat list's user picker. */
@RunWith(RobolectricTestRunner.class)
public class NaviByNamePickerTest {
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
	 * Picking a user creates one one-to-one session on the server and opens its chat; the
	 * picker hands back no result that would make the chat list create another. Back on the main
	 * screen, the name tab is again the one the directory refreshes.
	 */
	@Test
	public void pickingAUserOpensOneChat() {
		NaviByNameActivity names = SignedIn.tab(SignedIn.main(phone), R.string.tab_item_name, NaviByNameActivity.class);
		Intent pick = new Intent(RuntimeEnvironment.getApplication(), NaviByNameActivity.class)
				.putExtra(NaviByNameActivity.FROM_KEY, ChattingSessionListActivity.class.toString());
		NaviByNameActivity picker = (NaviByNameActivity) phone.start(pick);
		assertEquals(android.view.View.GONE, picker.findViewById(R.id.groups_relativeLayout).getVisibility());
		ListView list = (ListView) picker.findViewById(R.id.userInfoListView);
		int li = NaviByNameActivityTest.names(list).indexOf("李娜");
		list.performItemClick(null, li, li);
		ChattingActivity chat = phone.runUntil(ChattingActivity.class, 60000);
		assertNotNull(chat);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
		String session = chat.getIntent().getStringExtra("SESSIONID");
		java.util.Map<String, String> p = new java.util.HashMap<String, String>();
		p.put("sessionId", session);
		p.put("userId", "20140000000001001");
		assertEquals("20140000000001001,20140000000001002",
				server.getStore().getSession(p).get("msg_session_info").get(0).get("userIds").asText());

		names.onResume();
		assertSame(names, NaviByNameActivity.getInstance());
	}
}
