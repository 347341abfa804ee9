package com.evlevio.enterprisecontact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evlevio.enterprisecontact.Phone;
import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.FavoriteGroupInfo;
import com.evlevio.enterprisecontact.util.db.FavoriteGroupInfoDao;
import com.evlevio.enterprisecontact.util.db.FavoriteUserInfoDao;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubserver.EnterpriseServer;

/** Favourite groups in the name tab's group panel, each change synced to the server. */
@RunWith(RobolectricTestRunner.class)
public class NaviByNameGroupsTest {
	private static final String ME = "20140000000001001";
	private EnterpriseServer server;
	private Phone phone = new Phone();
	private EnterpriseContactMain main;
	private NaviByNameActivity tab;

	@Before
	public void setUp() throws Exception {
		server = EnterpriseServer.start();
		SignedIn.as("13800000001", "zw2014");
		main = SignedIn.main(phone);
		tab = SignedIn.tab(main, R.string.tab_item_name, NaviByNameActivity.class);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Create a group, add members through the picker's answer (a chosen department stands for its
	 * users), rename it, then delete it: the panel, the list, the local rows' sync flags and the
	 * server's directory follow each step.
	 */
	@Test
	public void createFillRenameDelete() {
		tab.findViewById(R.id.button_new_group).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		type("项目组");
		phone.runUntil(() -> indexOf("项目组") >= 0 && FavoriteGroupInfoDao.getInstance(tab)
				.getRecordById(((FavoriteGroupInfo) groupButton("项目组").getTag()).getId()).getSyncTag() == 1, 60000);
		View button = groupButton("项目组");
		FavoriteGroupInfo group = (FavoriteGroupInfo) button.getTag();
		assertEquals(1, FavoriteGroupInfoDao.getInstance(tab).getRecordById(group.getId()).getSyncTag());
		assertEquals("项目组", serverGroups().get(group.getId()));

		button.performClick();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.textview_nogroupuser).getVisibility());
		tab.findViewById(R.id.button_new_group).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent picker = shadowOf(tab.getParent()).getNextStartedActivity();
		assertEquals(MultiUserSelectActivity.class.getName(), picker.getComponent().getClassName());
		// 市场部 (刘洋, 陈静) and 李娜, as the picker answers
		Intent chosen = new Intent().putExtra("selectedAllUserIds",
				new String[] { "d20140000000000105", "20140000000001002" });
		ReflectionHelpers.callInstanceMethod(Activity.class, tab, "onActivityResult",
				ClassParameter.from(int.class, 1023), ClassParameter.from(int.class, Activity.RESULT_OK),
				ClassParameter.from(Intent.class, chosen));
		phone.runUntil(() -> FavoriteUserInfoDao.getInstance(tab).getUnSyncRecordList().isEmpty()
				&& serverMembers(group.getId()).equals("[20140000000001002, 20140000000001004, 20140000000001005]"), 60000);
		assertEquals("[刘洋, 李娜, 陈静]", sorted(NaviByNameActivityTest.names((ListView) tab.findViewById(R.id.userInfoListView))));
		assertEquals("[20140000000001002, 20140000000001004, 20140000000001005]", serverMembers(group.getId()));
		assertEquals("[]", FavoriteUserInfoDao.getInstance(tab).getUnSyncRecordList().toString());

		button.performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		type("项目二组");
		phone.runUntil(() -> "项目二组".equals(serverGroups().get(group.getId())), 60000);
		assertEquals("项目二组", ((TextView) button.findViewById(R.id.textview_favorite_group)).getText().toString());
		assertEquals("项目二组", serverGroups().get(group.getId()));

		button.performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.runUntil(() -> serverGroups().isEmpty(), 60000);
		assertTrue(serverGroups().isEmpty());
		assertEquals(null, FavoriteGroupInfoDao.getInstance(tab).getRecordById(group.getId()));
		assertEquals(-1, indexOf("项目二组"));
	}

	/** A rename the server does not take stays marked for a later sync. */
	@Test
	public void renameUnsyncedWhileServerIsDown() throws Exception {
		tab.findViewById(R.id.button_new_group).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		type("项目组");
		phone.runUntil(() -> indexOf("项目组") >= 0 && FavoriteGroupInfoDao.getInstance(tab)
				.getRecordById(((FavoriteGroupInfo) groupButton("项目组").getTag()).getId()).getSyncTag() == 1, 60000);
		View button = groupButton("项目组");
		String id = ((FavoriteGroupInfo) button.getTag()).getId();
		server.stop();
		try {
			button.performLongClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			type("项目二组");
			phone.runUntil(() -> "项目二组".equals(FavoriteGroupInfoDao.getInstance(tab).getRecordById(id).getGroupName()), 60000);
			FavoriteGroupInfo stored = FavoriteGroupInfoDao.getInstance(tab).getRecordById(id);
			assertEquals("项目二组", stored.getGroupName());
			assertEquals(0, stored.getSyncTag());
		} finally {
			server = EnterpriseServer.start();
		}
	}

	/**
	 * The default group (the user's own id) can be renamed; the name stays on this phone, and the
	 * group SMS choice shows it too.
	 */
	@Test
	public void defaultGroupRenamesInPlace() {
		View button = groupButton("默认分组");
		button.performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, menu.getListView().getAdapter().getCount());
		shadowOf(menu).clickOnItem(1);
		type("常联系");
		assertEquals("常联系", ((TextView) button.findViewById(R.id.textview_favorite_group)).getText().toString());
		tab.refershData();
		phone.runUntil(() -> indexOf("常联系") > 0, 60000);
		assertTrue(indexOf("常联系") > 0);
		shadowOf(main).clickMenuItem(5);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("常联系", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0));
	}

	private void type(String text) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(text);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int indexOf(String name) {
		LinearLayout panel = (LinearLayout) tab.findViewById(R.id.linearlayoutGroup);
		for (int i = 0; i < panel.getChildCount(); i++) {
			TextView t = (TextView) panel.getChildAt(i).findViewById(R.id.textview_favorite_group);
			if (name.equals(t.getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	private View groupButton(String name) {
		return ((LinearLayout) tab.findViewById(R.id.linearlayoutGroup)).getChildAt(indexOf(name));
	}

	/** The groups another phone of this user gets on its first directory load. */
	private Map<String, String> serverGroups() {
		Map<String, String> out = new HashMap<String, String>();
		for (JsonNode g : directory().get("favoriteGroupInfo")) {
			out.put(g.get("favoriteGroupId").asText(), g.get("favoriteGroupName").asText());
		}
		return out;
	}

	private String serverMembers(String groupId) {
		List<String> out = new ArrayList<String>();
		for (JsonNode m : directory().get("favoriteUserInfo")) {
			if (groupId.equals(m.get("favoriteGroupId").asText())) {
				out.add(m.get("favoriteUserId").asText());
			}
		}
		return sorted(out);
	}

	private JsonNode directory() {
		Map<String, String> p = new HashMap<String, String>();
		p.put("userId", ME);
		p.put("type", "init");
		p.put("latestUpdateTime", "20011101090101");
		return server.getStore().updateContact(p);
	}

	private static String sorted(List<String> l) {
		List<String> c = new ArrayList<String>(l);
		java.util.Collections.sort(c);
		return c.toString();
	}
}
