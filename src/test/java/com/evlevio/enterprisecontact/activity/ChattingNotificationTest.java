package com.evlevio.enterprisecontact.activity;

import static com.evlevio.enterprisecontact.activity.ChatFixture.LI;
import static com.evlevio.enterprisecontact.activity.ChatFixture.ZHANG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.evlevio.enterprisecontact.EnterpriseContactActivity;
import com.evlevio.enterprisecontact.Phone;
import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.db.MessageInfoDao;
import com.evlevio.enterprisecontact.util.task.GetNoticeTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** New messages while the chat is closed: the poll stores them and raises a notification. */
@RunWith(RobolectricTestRunner.class)
public class ChattingNotificationTest {
	private ChatFixture f;
	private String session;
	private NotificationManager nm;

	@Before
	public void setUp() throws Exception {
		f = new ChatFixture();
		session = f.session(LI, "1", "李娜-张伟", ZHANG + ",");
		SystemPreference.setLastTimeLoginedUserIds(f.context, ZHANG);
		nm = (NotificationManager) f.context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void tearDown() throws Exception {
		f.stop();
	}

	private void poll() throws InterruptedException {
		Thread t = new Thread(() -> GetNoticeTask.getNotice(f.context));
		t.start();
		t.join(60000);
	}

	/** The notification names the sender and shows the text, and tapping it goes to the app with that chat's id. */
	@Test
	public void pollStoresMessageAndNotifies() throws Exception {
		f.serverText(LI, session, "明天开会");
		poll();
		assertEquals(1, MessageInfoDao.getInstance(f.context).getUnreadMessageCountByUserIdAndSessionId(session, ZHANG));
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// the alert shows the sender's name and the message's own text
		TextView title = (TextView) n.contentView.apply(f.context, null).findViewById(R.id.ntTitle);
		assertEquals("李娜：明天开会", title.getText().toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(EnterpriseContactActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(session, tap.getStringExtra("tipId"));
		assertEquals(3, tap.getIntExtra("tipType", 0));
	}

	/** Tapping the notification signs in as the welcome screen does and opens that chat. */
	@Test
	public void tappingNotificationOpensTheChat() throws Exception {
		SignedIn.as("13800000001", "zw2014");
		f.serverText(LI, session, "明天开会");
		poll();
		Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		Phone phone = new Phone();
		phone.start(tap);
		ChattingActivity chat = phone.runUntil(ChattingActivity.class, 60000);
		assertEquals(session, chat.getIntent().getStringExtra("SESSIONID"));
		assertEquals(1, chat.mListView.getCount());
	}

	/** With that chat on screen there is no notification: the message shows in the chat. */
	@Test
	public void noNotificationForTheOpenChat() throws Exception {
		GlobalUtil.currentSessionId = session;
		f.serverText(LI, session, "明天开会");
		poll();
		assertEquals(1, MessageInfoDao.getInstance(f.context).getUnreadMessageCountByUserIdAndSessionId(session, ZHANG));
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}
}
