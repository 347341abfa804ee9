package com.evlevio.enterprisecontact.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.evlevio.enterprisecontact.Phone;
import com.evlevio.enterprisecontact.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.EnterpriseServer;

/** A long press on a user of the name tab offers call, SMS, email and card for that user. */
@RunWith(RobolectricTestRunner.class)
public class UserListLongPressTest {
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
	 * The card goes out as an SMS body of name and number, the e-mail to the user's address; after a search the long press acts on
	 * the user the row shows, not on the one that was there before.
	 */
	@Test
	public void longPressActsOnTheRowsUser() {
		NaviByNameActivity tab = SignedIn.tab(SignedIn.main(phone), R.string.tab_item_name, NaviByNameActivity.class);
		ListView list = (ListView) tab.findViewById(R.id.userInfoListView);
		int li = NaviByNameActivityTest.names(list).indexOf("李娜");
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(li), li, li);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		Intent card = started();
		assertEquals("smsto: " + Intent.ACTION_SENDTO, card.getData() + " " + card.getAction());
		assertEquals("李娜\n13800000002", card.getStringExtra("sms_body"));
		int chen = NaviByNameActivityTest.names(list).indexOf("陈静");
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(chen), chen, chen);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent mail = started();
		assertEquals("mailto:chenjing@example.com " + Intent.ACTION_SENDTO, mail.getData() + " " + mail.getAction());

		((EditText) tab.findViewById(R.id.editTextSearch)).setText("13800000003");
		phone.runUntil(() -> list.getAdapter().getCount() == 1, 60000);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent call = started();
		assertEquals("tel:13800000003 " + Intent.ACTION_CALL, call.getData() + " " + call.getAction());
	}

	private static Intent started() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
