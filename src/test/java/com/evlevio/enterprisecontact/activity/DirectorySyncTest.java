package com.evlevio.enterprisecontact.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.evlevio.enterprisecontact.Phone;
import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.evlevio.enterprisecontact.util.GlobalUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.EnterpriseServer;

/** The directory kept in step with the server from the main screen; both directory tabs follow. */
@RunWith(RobolectricTestRunner.class)
public class DirectorySyncTest {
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
	 * After the first full load, a change on the server is found by the menu's update, which asks
	 * before applying it; the reset in the title (the department tab shows it) loads everything
	 * anew. The name and department tabs show the new data each time.
	 */
	@Test
	public void updateAsksThenAppliesAndResetReloads() throws Exception {
		EnterpriseContactMain main = SignedIn.main(phone);
		NaviByNameActivity names = SignedIn.tab(main, R.string.tab_item_name, NaviByNameActivity.class);
		NaviByDepartmentActivity departments = SignedIn.tab(main, R.string.tab_item_department,
				NaviByDepartmentActivity.class);
		ListView nameList = (ListView) names.findViewById(R.id.userInfoListView);

		rename("20140000000001003", "王大强");
		shadowOf(main).clickMenuItem(4);
		AlertDialog ask = null;
		for (int i = 0; i < 600 && ask == null; i++) {
			phone.run(100);
			if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
				ask = (AlertDialog) ShadowDialog.getLatestDialog();
			}
		}
		assertEquals("共检测到1位联系人信息有更新，现在更新？", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.runUntil(() -> NaviByNameActivityTest.names(nameList).toString().equals("[陈静, 刘洋, 李娜, 王大强, 张伟]"), 60000);
		assertEquals("[陈静, 刘洋, 李娜, 王大强, 张伟]", NaviByNameActivityTest.names(nameList).toString());

		rename("20140000000001003", "王强");
		main.findViewById(R.id.title_refresh).performClick();
		phone.runUntil(() -> NaviByNameActivityTest.names(nameList).toString().equals("[陈静, 刘洋, 李娜, 王强, 张伟]"), 60000);
		assertEquals("[陈静, 刘洋, 李娜, 王强, 张伟]", NaviByNameActivityTest.names(nameList).toString());
		ListView tree = (ListView) departments.findViewById(R.id.code_list);
		tree.performItemClick(null, 2, 2);
		assertEquals("[星河科技有限公司, 办公室, 技术部, 李娜, 研发组, 市场部]", NaviByDepartmentActivityTest.rows(tree).toString());
	}

	/**
	 * The menu's update while a reset is pending (the server's clear time is newer than the
	 * phone's last one) keeps the whole directory, with the change.
	 */
	@Test
	public void updateWithAResetPendingKeepsEveryone() throws Exception {
		EnterpriseContactMain main = SignedIn.main(phone);
		ListView nameList = (ListView) SignedIn.tab(main, R.string.tab_item_name, NaviByNameActivity.class)
				.findViewById(R.id.userInfoListView);
		SystemPreference.setLastClearStamp(main, GlobalUtil.getUserInfo(main).getEnterpriseId(), "20140101000000");

		rename("20140000000001003", "王大强");
		shadowOf(main).clickMenuItem(4);
		AlertDialog ask = (AlertDialog) phone.runUntilDialog("现在更新", 5000);
		if (ask != null) { // asked when the update is taken as a delta
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		phone.runUntil(() -> NaviByNameActivityTest.names(nameList).toString().equals("[陈静, 刘洋, 李娜, 王大强, 张伟]"), 60000);
		assertEquals("[陈静, 刘洋, 李娜, 王大强, 张伟]", NaviByNameActivityTest.names(nameList).toString());
	}

	private void rename(String id, String name) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("Id", id);
		p.put("userName", name);
		server.getStore().updateUserInfo(p, null);
	}
}
