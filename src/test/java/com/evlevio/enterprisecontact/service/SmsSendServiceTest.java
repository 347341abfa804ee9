package com.evlevio.enterprisecontact.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;

import com.evlevio.enterprisecontact.broadcast.SmsSentStateFilter;
import com.evlevio.enterprisecontact.model.SmsSendContent;
import com.evlevio.enterprisecontact.model.SmsSendLog;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.util.db.FreshDatabase;
import com.evlevio.enterprisecontact.util.db.SmsSendContentDao;
import com.evlevio.enterprisecontact.util.db.SmsSendLogDao;
import com.evlevio.enterprisecontact.util.db.UserInfoDao;
import com.evlevio.personalcontacts.PhoneData;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

/** The group-SMS queue: SmsSendService sends each recipient's message, the sent report marks it sent. */
@RunWith(RobolectricTestRunner.class)
public class SmsSendServiceTest {

	@Test
	public void queueSendsToKnownRecipientsAndSentReportMarksSent() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PhoneData.install();
		FreshDatabase.open(app);
		UserInfo u = new UserInfo();
		u.setId("20130000000000101");
		u.setUserName("Zhang San");
		u.setCellPhone("13800000001");
		UserInfoDao.getInstance(app).addRecord(u, false);
		SmsSendContent content = new SmsSendContent();
		content.setId("20131111101010101");
		content.setContent("Meeting at 3");
		SmsSendContentDao.getInstance(app).addRecord(content);
		addLog(app, "1", "20130000000000101");
		addLog(app, "2", "20130000000000999"); // not in the directory

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SmsSendService.startService(activity, content.getId());
		Intent start = shadowOf(app).getNextStartedService();
		Robolectric.buildService(SmsSendService.class, start).create().startCommand(0, 1);

		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		for (int i = 0; i < 3000 && sms.getLastSentTextMessageParams() == null; i++) {
			Thread.sleep(20);
		}
		ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
		assertNotNull(sent);
		assertEquals("13800000001", sent.getDestinationAddress());
		assertEquals("Meeting at 3", sent.getText());
		// the phone's SMS box: queued for the known recipient, failed for the other
		assertEquals("6 5", types(app));

		// the radio reports the message sent (Robolectric registers the manifest's receivers
		// without their <data>, so the filter for reports naming a box row is registered here)
		IntentFilter withRow = new IntentFilter(SmsSentStateFilter.SENT_SMS_ACTION);
		withRow.addDataScheme("content");
		app.registerReceiver(new SmsSentStateFilter(), withRow);
		Intent report = shadowOf(sent.getSentIntent()).getSavedIntent();
		app.sendOrderedBroadcast(report, null, null, null, Activity.RESULT_OK, null, null);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, state(app, "1"));
		assertEquals(0, state(app, "2"));
		// the report marks its own row sent, not the failed one
		assertEquals("2 5", types(app));
	}

	private static String types(Application app) {
		Cursor c = app.getContentResolver().query(Uri.parse("content://sms"), new String[] { "type" }, null, null, "_id");
		StringBuilder b = new StringBuilder();
		while (c.moveToNext()) {
			b.append(b.length() == 0 ? "" : " ").append(c.getInt(0));
		}
		c.close();
		return b.toString();
	}

	private static void addLog(Application app, String id, String userId) {
		SmsSendLog log = new SmsSendLog();
		log.setId(id);
		log.setContentId("20131111101010101");
		log.setReceiveUserId(userId);
		SmsSendLogDao.getInstance(app).addRecord(log);
	}

	private static int state(Application app, String id) {
		List<SmsSendLog> logs = SmsSendLogDao.getInstance(app).getRecordListByContentId("20131111101010101");
		for (SmsSendLog l : logs) {
			if (id.equals(l.getId())) {
				return l.getSendState();
			}
		}
		throw new AssertionError("no log " + id);
	}
}
