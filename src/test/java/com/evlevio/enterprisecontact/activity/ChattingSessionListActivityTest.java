package com.evlevio.enterprisecontact.activity;

import static com.evlevio.enterprisecontact.activity.ChatFixture.LI;
import static com.evlevio.enterprisecontact.activity.ChatFixture.WANG;
import static com.evlevio.enterprisecontact.activity.ChatFixture.ZHANG;
import static com.evlevio.enterprisecontact.activity.ChatFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.chatting.ChatMsgEntity;
import com.evlevio.enterprisecontact.model.MessageSessionInfo;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.fasterxml.jackson.databind.JsonNode;
import com.evlevio.enterprisecontact.util.DemoUtil;
import com.evlevio.enterprisecontact.util.db.MessageInfoDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ChattingSessionListActivityTest {
	private ChatFixture f;

	@Before
	public void setUp() throws Exception {
		f = new ChatFixture();
	}

	@After
	public void tearDown() throws Exception {
		f.stop();
	}

	private ActivityController<ChattingSessionListActivity> screen;

	private ChattingSessionListActivity open() {
		screen = Robolectric.buildActivity(ChattingSessionListActivity.class,
				new Intent(f.context, ChattingSessionListActivity.class)).setup();
		return screen.get();
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listview_session);
	}

	private static MessageSessionInfo row(Activity a, int i) {
		return (MessageSessionInfo) list(a).getAdapter().getItem(i);
	}

	private static View newMark(Activity a, int i) {
		ListView l = list(a);
		return l.getAdapter().getView(i, null, l).findViewById(R.id.imageview_message_new);
	}

	/** The demo session comes first; a message from another phone brings its session, unread. */
	@Test
	public void listsDemoAndServerSessionsWithUnreadMarks() throws Exception {
		String s = f.serverSession(LI, "1", "李娜-张伟", ZHANG + ",");
		f.serverText(LI, s, "你好");
		final ChattingSessionListActivity a = open();
		waitFor("the session from the server", () -> list(a).getCount() == 2);
		assertEquals(DemoUtil.DEMO_SESSONID, row(a, 0).getId());
		assertEquals(4, row(a, 0).getNewMessageCount());
		assertEquals(s, row(a, 1).getId());
		assertEquals("李娜", row(a, 1).getName());
		assertEquals("李娜:你好", row(a, 1).getLastMessage());
		assertEquals(1, row(a, 1).getNewMessageCount());
		assertEquals(View.VISIBLE, newMark(a, 1).getVisibility());

		// opening the chat reads its text; back on the list the mark is gone
		list(a).performItemClick(null, 1, 1);
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(s, chat.getStringExtra("SESSIONID"));
		screen.pause();
		ActivityController<ChattingActivity> c = Robolectric.buildActivity(ChattingActivity.class, chat).setup();
		waitFor("the chat's history", () -> c.get().mListView.getCount() == 1);
		c.pause().stop().destroy();
		screen.resume();
		assertEquals(0, row(a, 1).getNewMessageCount());
		assertEquals(View.GONE, newMark(a, 1).getVisibility());
	}

	/** The demo session opens with its four messages, and then counts as read. */
	@Test
	public void opensDemoSession() throws Exception {
		final ChattingSessionListActivity a = open();
		assertEquals(4, row(a, 0).getNewMessageCount());
		list(a).performItemClick(null, 0, 0);
		Intent demo = shadowOf(a).getNextStartedActivity();
		screen.pause();
		ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, demo).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, chat.mListView.getCount());
		assertEquals(DemoUtil.DEMO_TEXT, ((ChatMsgEntity) chat.mListView.getAdapter().getItem(0)).getText());
		assertEquals(2, ((ChatMsgEntity) chat.mListView.getAdapter().getItem(1)).getMessageType());
		screen.resume();
		assertEquals(0, row(a, 0).getNewMessageCount());
	}

	/** By name: the picker opens the one-to-one chat; the same pair again gets the same session. */
	@Test
	public void createsOneToOneSessionByNameAndReusesIt() throws Exception {
		final ChattingSessionListActivity a = open();
		String first = createByName(a);
		String second = createByName(a);
		assertEquals(first, second);
		JsonNode s = f.store.getSession(ChatFixture.params("sessionId", first, "userId", LI))
				.get("msg_session_info").get(0);
		assertEquals("1", s.get("sessionType").asText());
		assertEquals(ZHANG + "," + LI, s.get("userIds").asText());
	}

	private String createByName(ChattingSessionListActivity a) throws Exception {
		a.findViewById(R.id.buttonTitleRefresh).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ChattingSessionListActivity.REQUEST_CODE_ADDUSER_BYNAME, pick.requestCode);
		final NaviByNameActivity picker = Robolectric.buildActivity(NaviByNameActivity.class, pick.intent).setup().get();
		ListView users = (ListView) picker.findViewById(R.id.userInfoListView);
		int li = 0;
		while (!LI.equals(((UserInfo) users.getAdapter().getItem(li)).getId())) {
			li++;
		}
		users.performItemClick(null, li, li);
		waitFor("the chat", () -> picker.isFinishing());
		Intent chat = shadowOf(picker).getNextStartedActivity();
		assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
		return chat.getStringExtra("SESSIONID");
	}

	/** By department: a group session of all picked users, and its chat opens. */
	@Test
	public void createsGroupSessionByDepartmentAndOpensIt() throws Exception {
		final ChattingSessionListActivity a = open();
		a.findViewById(R.id.buttonTitleRefresh).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MutiSendMessageActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals("ADDUSER", pick.intent.getStringExtra("COMEFROM"));
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
				.putExtra("USERIDS", ZHANG + "," + LI + "," + WANG).putExtra("SESSIONNAME", "技术部"));
		waitFor("the group session", () -> list(a).getCount() == 2);
		MessageSessionInfo group = row(a, 1);
		assertEquals("2", group.getType());
		assertEquals("技术部", group.getName());
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(group.getId(), chat.getStringExtra("SESSIONID"));
	}

	/** Long press: mark all read, then delete here and on the server. */
	@Test
	public void marksReadAndDeletesSession() throws Exception {
		String s = f.serverSession(LI, "1", "李娜-张伟", ZHANG + ",");
		f.serverText(LI, s, "你好");
		final ChattingSessionListActivity a = open();
		waitFor("the session from the server", () -> list(a).getCount() == 2);

		longPress(a, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(0, row(a, 1).getNewMessageCount());
		assertEquals(0, MessageInfoDao.getInstance(f.context).getUnreadMessageCountByUserIdAndSessionId(s, ZHANG));

		longPress(a, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(confirm);
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list(a).getCount());
		// the server no longer hands this user the session's messages
		waitFor("the server's delete", () -> f.store
				.getMsg(ChatFixture.params("UserId", ZHANG, "timestamp", "0")).get("msg_info").size() == 0);
	}

	private static void longPress(Activity a, int i) {
		ListView l = list(a);
		l.getOnItemLongClickListener().onItemLongClick(l, null, i, i);
	}
}
