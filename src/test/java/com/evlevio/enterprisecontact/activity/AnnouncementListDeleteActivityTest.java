package com.evlevio.enterprisecontact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.evlevio.enterprisecontact.Phone;
import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.util.db.NoticeInfoDao;
import com.fasterxml.jackson.databind.JsonNode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.EnterpriseServer;

/** Job 4: several notices deleted at once, and a notice relayed, both reached from the list. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementListDeleteActivityTest {
	private EnterpriseServer server;
	private Phone phone = new Phone();

	@Before
	public void setUp() throws Exception {
		server = EnterpriseServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The list's delete menu opens the delete screen; all checked, deleted here and on the server. */
	@Test
	public void deletesAllCheckedNoticesHereAndOnTheServer() throws Exception {
		Notices.fromZhangWei("放假通知", "元旦放假三天");
		Notices.received("安全检查", "周三检查消防设施");
		AnnouncementListActivity list = openList(2);
		shadowOf(list).clickMenuItem(1);
		AnnouncementListDeleteActivity delete = phone.runUntil(AnnouncementListDeleteActivity.class, 60000);
		assertNotNull(delete);
		ListView rows = (ListView) delete.findViewById(R.id.listview_announcement);
		assertEquals(2, ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());
		((CheckBox) rows.getAdapter().getView(0, null, rows)).performClick();
		shadowOf(delete).clickMenuItem(Menu.FIRST);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(delete.isFinishing());
		assertEquals(0, NoticeInfoDao.getInstance(delete).getRecordListInOrSent(1, 100, 0, Notices.LI_NA).size());
		phone.runUntil(() -> inbox(Notices.LI_NA).size() == 0, 60000);
		assertEquals(0, inbox(Notices.LI_NA).size());
		assertEquals(2, inbox(Notices.WANG_QIANG).size());
	}

	/** Cancel leaves the delete screen without deleting. */
	@Test
	public void cancelLeavesWithoutDeleting() throws Exception {
		Notices.received("安全检查", "周三检查消防设施");
		AnnouncementListDeleteActivity delete = (AnnouncementListDeleteActivity) phone.start(
				new Intent(RuntimeEnvironment.getApplication(), AnnouncementListDeleteActivity.class).putExtra("inOrSent", 0));
		shadowOf(delete).clickMenuItem(Menu.FIRST + 1);
		assertTrue(delete.isFinishing());
		assertEquals(1, NoticeInfoDao.getInstance(delete).getRecordListInOrSent(1, 100, 0, Notices.LI_NA).size());
	}

	/** Relay from the detail opens compose filled with the notice and its attachment, and sends it on. */
	@Test
	public void relayedNoticeGoesOutWithItsAttachment() throws Exception {
		Notices.publish("13900000001", "zl2014", Notices.ZHANG_WEI, "年会安排", "年会于周六举行",
				Notices.attachment("agenda.txt", "14:00 签到".getBytes("UTF-8"), "会议议程"));
		Notices.fetch("13800000001", "zw2014");
		AnnouncementListActivity list = openList(1);
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.announcement_pull_to_refresh_listview))
				.getRefreshableView();
		rows.performItemClick(null, 1, 1);
		AnnouncementDetailActivity detail = phone.runUntil(AnnouncementDetailActivity.class, 60000);
		detail.findViewById(R.id.button_control_revert).performClick();
		AnnouncementEditActivity edit = phone.runUntil(AnnouncementEditActivity.class, 60000);
		assertNotNull(edit);
		assertEquals("[转发]年会安排", ((EditText) edit.findViewById(R.id.edittext_announcementedit_title)).getText().toString());
		assertEquals("1", ((Button) edit.findViewById(R.id.button_notice_addapp)).getText().toString());
		AnnouncementEditActivityTest.pickReceivers(edit);
		AnnouncementEditActivityTest.publish(edit, null, null);
		JsonNode got = server.getStore().getNoticeList(params(Notices.LI_NA));
		assertEquals("[转发]年会安排", got.get("noticeInfos").get(0).get("title").asText());
		assertEquals("agenda.txt", got.get("attachmentFiles").get(0).get("realName").asText());
	}

	/** The notice list as the More tab's link starts it, once its first fetch shows n notices. */
	private AnnouncementListActivity openList(int n) {
		AnnouncementListActivity list = (AnnouncementListActivity) phone
				.start(new Intent(RuntimeEnvironment.getApplication(), AnnouncementListActivity.class));
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.announcement_pull_to_refresh_listview))
				.getRefreshableView();
		phone.runUntil(() -> AnnouncementListActivityTest.data(rows).getCount() >= n, 60000);
		assertEquals(n, AnnouncementListActivityTest.data(rows).getCount());
		return list;
	}

	private JsonNode inbox(String userId) {
		return server.getStore().getNoticeList(params(userId)).get("noticeInfos");
	}

	private static Map<String, String> params(String userId) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("userId", userId);
		p.put("latestupdateTime", "0");
		return p;
	}
}
