package com.evlevio.enterprisecontact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evlevio.enterprisecontact.Phone;
import com.evlevio.enterprisecontact.R;
import com.fasterxml.jackson.databind.JsonNode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import stubserver.EnterpriseServer;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementListActivityTest {
	private EnterpriseServer server;
	private Phone phone = new Phone();

	@Before
	public void setUp() throws Exception {
		server = EnterpriseServer.start();
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * The notice tab fetches both boxes: the inbox lists only received notices, unread ones marked
	 * and counted on the tab's badge; the sent box only the user's own, marked for a new reply.
	 */
	@Test
	public void noticeTabShowsInboxWithUnreadMarksAndSentBox() throws Exception {
		Notices.publish("13900000001", "zl2014", Notices.ZHANG_WEI, "放假通知", "元旦放假三天");
		Notices.publish("13900000001", "zl2014", Notices.ZHANG_WEI, "安全检查", "周三检查消防设施");
		Notices.fromZhangWei("周会", "周五下午三点开会");
		Map<String, String> p = new HashMap<String, String>();
		p.put("userId", Notices.ZHANG_WEI);
		p.put("latestupdateTime", "0");
		p.put("noticeId", server.getStore().getNoticeList(p).get("noticeInfos").get(0).get("id").asText());
		server.getStore().setNoticeReaded(p);
		Notices.fetch("13800000001", "zw2014");
		Map<String, String> reply = new HashMap<String, String>();
		reply.put("noticeId", server.getStore().getNoticeList(p).get("mynoticeInfos").get(0).get("id").asText());
		reply.put("replayUserId", Notices.LI_NA);
		reply.put("replayContent", "收到");
		reply.put("viewScope", "2");
		server.getStore().sendReply(reply);

		EnterpriseContactMain main = SignedIn.main(phone);
		AnnouncementListActivity list = SignedIn.tab(main, R.string.tab_item_announcement, AnnouncementListActivity.class);
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.announcement_pull_to_refresh_listview))
				.getRefreshableView();
		waitForRows(rows, 2);
		assertEquals("[安全检查 new, 放假通知]", rows(rows).toString());
		ShadowTabHost host = Shadow.extract(main.getTabHost());
		ShadowTabHost.ShadowTabSpec tab = Shadow.extract(host.getSpecByTag(main.getString(R.string.tab_item_announcement)));
		View badge = tab.getIndicatorAsView().findViewById(R.id.imagebutton_unread_count);
		assertEquals(View.VISIBLE, badge.getVisibility());

		main.findViewById(R.id.button_announcement_sentbox).performClick();
		assertEquals("[周会 new]", rows(rows).toString());
	}

	/** A pull that cannot reach the server says so and ends its spinner. */
	@Test
	public void failedPullEndsItsSpinner() throws Exception {
		SignedIn.as("13800000002", "ln2014");
		server.stop();
		server = null;
		AnnouncementListActivity list = (AnnouncementListActivity) phone
				.start(new Intent(RuntimeEnvironment.getApplication(), AnnouncementListActivity.class));
		phone.run(1000);
		PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.announcement_pull_to_refresh_listview);
		pullDown(pull);
		assertTrue(pull.isRefreshing());
		phone.runUntil(() -> !pull.isRefreshing(), 60000);
		assertFalse(pull.isRefreshing());
		assertEquals("更新失败", ShadowToast.getTextOfLatestToast());
	}

	/** A finger drags the list down from its top and lets go. */
	private static void pullDown(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int y = 40; y <= 400; y += 20) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	private void waitForRows(ListView rows, int n) {
		phone.runUntil(() -> data(rows).getCount() >= n, 60000);
		assertEquals(n, data(rows).getCount());
	}

	static ListAdapter data(ListView rows) {
		ListAdapter a = rows.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Each row's title, with " new" where the unread mark shows, sorted (one second apart at most). */
	static List<String> rows(ListView rows) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = data(rows);
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, rows);
			String title = ((TextView) row.findViewById(R.id.textview_announcement_title)).getText().toString();
			boolean unread = row.findViewById(R.id.imageview_notice_new).getVisibility() == View.VISIBLE;
			out.add(unread ? title + " new" : title);
		}
		Collections.sort(out);
		return out;
	}
}
