package com.evlevio.enterprisecontact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlevio.enterprisecontact.Phone;
import com.evlevio.enterprisecontact.R;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.EnterpriseServer;

@RunWith(RobolectricTestRunner.class)
public class UserDetailActivityTest {
	private static final String ME = "20140000000001001";
	private static final String LI = "20140000000001002";
	private EnterpriseServer server;
	private Phone phone = new Phone();

	@Before
	public void setUp() throws Exception {
		server = EnterpriseServer.start();
		// she has set her job number on her own phone
		Map<String, String> profile = new HashMap<String, String>();
		profile.put("Id", LI);
		profile.put("jobNum", "A-007");
		server.getStore().updateUserInfo(profile, null);
		SignedIn.as("13800000001", "zw2014");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * A row of the name tab opens the card: her sex icon, department path and the rows she has
	 * (job number included); a tap on the number calls it after the one-time choice; a long press
	 * offers call/SMS/card and does not call as well; the favourite ticks put her in the default
	 * group and take her out, on the server too; "send message" opens a chat with her.
	 */
	@Test
	public void cardCallsTextsFavouritesAndChats() {
		NaviByNameActivity tab = SignedIn.tab(SignedIn.main(phone), R.string.tab_item_name, NaviByNameActivity.class);
		ListView list = (ListView) tab.findViewById(R.id.userInfoListView);
		int li = NaviByNameActivityTest.names(list).indexOf("李娜");
		list.performItemClick(null, li, li);
		UserDetailActivity card = phone.runUntil(UserDetailActivity.class, 60000);
		System.out.println(Phone.describe(card));
		assertEquals("李娜", text(card, R.id.detail_user_name_textView));
		ImageView sex = (ImageView) card.findViewById(R.id.detail_user_sex_imageview);
		assertEquals(View.VISIBLE, sex.getVisibility());
		assertEquals(R.drawable.woman, shadowOf(sex.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, card.findViewById(R.id.linearLayout_jobnumber).getVisibility());
		assertEquals("A-007", text(card, R.id.detail_jobnumber_textView));
		assertEquals(View.GONE, card.findViewById(R.id.linearLayout_shotnumber1).getVisibility());

		card.findViewById(R.id.linearlayoutcellphone).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("tel:13800000002 " + Intent.ACTION_CALL, started());

		card.findViewById(R.id.linearlayoutcellphone).performLongClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("smsto:13800000002 " + Intent.ACTION_SENDTO, started());

		card.findViewById(R.id.button_add_favorite).performClick();
		AlertDialog groups = ShadowAlertDialog.getLatestAlertDialog();
		int last = groups.getListView().getAdapter().getCount() - 1;
		assertEquals("默认分组", groups.getListView().getAdapter().getItem(last));
		shadowOf(groups).clickOnItem(last);
		groups.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.runUntil(() -> serverMembers(ME).equals("[" + LI + "]"), 60000);
		assertEquals("[" + LI + "]", serverMembers(ME));

		card.findViewById(R.id.button_add_favorite).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		groups = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(true, groups.getListView().isItemChecked(last));
		shadowOf(groups).clickOnItem(last);
		groups.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.runUntil(() -> serverMembers(ME).equals("[]"), 60000);
		assertEquals("[]", serverMembers(ME));

		card.findViewById(R.id.button_sendMessage).performClick();
		assertEquals(ChattingActivity.class, phone.runUntil(ChattingActivity.class, 60000).getClass());
	}

	private static String text(UserDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String started() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return i.getData() + " " + i.getAction();
	}

	private String serverMembers(String groupId) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("userId", ME);
		p.put("type", "init");
		p.put("latestUpdateTime", "20011101090101");
		List<String> out = new ArrayList<String>();
		for (JsonNode m : server.getStore().updateContact(p).get("favoriteUserInfo")) {
			if (groupId.equals(m.get("favoriteGroupId").asText())) {
				out.add(m.get("favoriteUserId").asText());
			}
		}
		return out.toString();
	}
}
