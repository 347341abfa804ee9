package com.evlevio.enterprisecontact.broadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.evlevio.enterprisecontact.service.MainService;
import com.evlevio.enterprisecontact.util.db.FreshDatabase;
import com.evlevio.enterprisecontact.util.db.NoticeInfoDao;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.EnterpriseServer;

/** The schedule's broadcast polls the server and stores and announces a new notice. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTaskReceiverTest {
	private static final String SENDER = "20140000000001001";
	private static final String RECEIVER = "20140000000001002";

	@Test
	public void scheduledPollStoresNewNoticeAndNotifies() throws Exception {
		EnterpriseServer server = EnterpriseServer.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			FreshDatabase.open(app);
			SystemPreference.setLastTimeLoginedUserIds(app, RECEIVER);
			Map<String, String> p = new HashMap<String, String>();
			p.put("userId", SENDER);
			p.put("receivers", RECEIVER);
			p.put("title", "Fire drill");
			p.put("content", "Friday 10:00");
			p.put("noticeType", "1");
			server.getStore().sendNotice(p, new HashMap<String, EnterpriseServer.Upload>());

			// what MainService's scheduled task sends
			app.sendBroadcast(new Intent(MainService.SCHEDULE_TASK_ACTION).setPackage(app.getPackageName()));
			shadowOf(Looper.getMainLooper()).idle();

			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			for (int i = 0; i < 3000 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
				Thread.sleep(20);
			}
			assertEquals(1, NoticeInfoDao.getInstance(app).getUnreadCount(RECEIVER));
			assertEquals("Fire drill", NoticeInfoDao.getInstance(app).getUnreadRecordList(1, 1, RECEIVER).get(0).getTitle());
			assertEquals(1, shadowOf(nm).getAllNotifications().size());
		} finally {
			server.stop();
		}
	}
}
