package com.evlevio.enterprisecontact.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.evlevio.enterprisecontact.Phone;
import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.evlevio.enterprisecontact.util.task.GetNoticeTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.EnterpriseServer;

/** Job 5: the poll stores new notices and replies, raises the notification, and a tap opens the notice. */
@RunWith(RobolectricTestRunner.class)
public class NewNoticeAlertTest {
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

	@Test
	public void newNoticeRaisesNotificationThatOpensIt() throws Exception {
		Notices.fromZhangWei("停电通知", "周日全天停电");
		SignedIn.as("13800000002", "ln2014");
		AnnouncementDetailActivity detail = pollAndTap(Notices.LI_NA);
		assertEquals("停电通知", title(detail));
		assertEquals(0, notifications().size());
	}

	/** A reply (from 王强's phone) to a notice the user sent opens that notice from the sent box. */
	@Test
	public void replyToOwnNoticeRaisesNotificationThatOpensIt() throws Exception {
		Notices.fromZhangWei("停电通知", "周日全天停电");
		Notices.fetch("13800000001", "zw2014");
		Map<String, String> p = new HashMap<String, String>();
		p.put("userId", Notices.WANG_QIANG);
		p.put("latestupdateTime", "0");
		p.put("noticeId", server.getStore().getNoticeList(p).get("noticeInfos").get(0).get("id").asText());
		p.put("replayUserId", Notices.WANG_QIANG);
		p.put("replayContent", "已知悉");
		p.put("viewScope", "1");
		server.getStore().sendReply(p);
		AnnouncementDetailActivity detail = pollAndTap(Notices.ZHANG_WEI);
		assertEquals("停电通知", title(detail));
	}

	/** Runs the poll for the last signed-in user, then taps the one notification it raised. */
	private AnnouncementDetailActivity pollAndTap(String userId) {
		SystemPreference.setLastTimeLoginedUserIds(RuntimeEnvironment.getApplication(), userId);
		GetNoticeTask.getNotice(RuntimeEnvironment.getApplication());
		List<Notification> shown = notifications();
		assertEquals(1, shown.size());
		Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(AnnouncementDetailActivity.class.getName(), tap.getComponent().getClassName());
		return (AnnouncementDetailActivity) phone.start(tap);
	}

	private static List<Notification> notifications() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications();
	}

	private static String title(AnnouncementDetailActivity detail) {
		return ((TextView) detail.findViewById(R.id.marqueetextview_announcementdetail_title)).getText().toString();
	}
}
