package com.evlevio.enterprisecontact.activity;

import static com.evlevio.enterprisecontact.activity.ChatFixture.LI;
import static com.evlevio.enterprisecontact.activity.ChatFixture.WANG;
import static com.evlevio.enterprisecontact.activity.ChatFixture.ZHANG;
import static com.evlevio.enterprisecontact.activity.ChatFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evlevio.enterprisecontact.R;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChattingMoreActivityTest {
	private ChatFixture f;

	@Before
	public void setUp() throws Exception {
		f = new ChatFixture();
	}

	@After
	public void tearDown() throws Exception {
		f.stop();
	}

	private ChattingActivity chat(String session) {
		return Robolectric.buildActivity(ChattingActivity.class,
				new Intent(f.context, ChattingActivity.class).putExtra("SESSIONID", session)).setup().get();
	}

	/** The chat's title button opens its members screen. */
	private ChattingMoreActivity members(ChattingActivity chat, ShadowActivity.IntentForResult[] opened) {
		chat.findViewById(R.id.btn_more).performClick();
		opened[0] = shadowOf(chat).getNextStartedActivityForResult();
		return Robolectric.buildActivity(ChattingMoreActivity.class, opened[0].intent).setup().get();
	}

	private static GridView grid(Activity a) {
		return (GridView) a.findViewById(R.id.gridview_members);
	}

	private static void addUsers(ChattingMoreActivity more, String userIds) {
		more.findViewById(R.id.button_add_chatting_user).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(more).getNextStartedActivityForResult();
		assertEquals(MutiSendMessageActivity.class.getName(), pick.intent.getComponent().getClassName());
		shadowOf(more).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("USERIDS", userIds));
	}

	private ObjectNode serverSession(String id) {
		return f.store.getSession(ChatFixture.params("sessionId", id, "userId", LI));
	}

	/** Members of a one-to-one chat; adding one makes a new group, and the chat switches to it. */
	@Test
	public void addingToOneToOneChatMakesNewGroup() throws Exception {
		String single = f.session(LI, "1", "李娜-张伟", ZHANG + ",");
		ChattingActivity chat = chat(single);
		ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
		final ChattingMoreActivity more = members(chat, opened);
		assertEquals(2, grid(more).getCount());
		assertEquals("聊天信息(2人)", ((TextView) more.findViewById(R.id.textview_chat_title)).getText().toString());
		assertEquals(View.GONE, more.findViewById(R.id.button_quit_session).getVisibility());

		addUsers(more, ZHANG + "," + LI + "," + WANG);
		waitFor("the new group", () -> more.isFinishing());
		Intent result = shadowOf(more).getResultIntent();
		assertEquals("2", result.getStringExtra("EXTRA_SESSION_UPDATE_TYPE"));
		String group = result.getStringExtra("EXTRA_NEW_SESSION_ID");
		assertNotEquals(single, group);
		JsonNode g = serverSession(group).get("msg_session_info").get(0);
		assertEquals("2", g.get("sessionType").asText());
		assertEquals(3, g.get("userIds").asText().split(",").length);

		shadowOf(chat).receiveResult(opened[0].intent, Activity.RESULT_OK, result);
		assertEquals(g.get("sessionName").asText(),
				((TextView) chat.findViewById(R.id.textview_chat_title)).getText().toString());
	}

	/** In a group, new members join it in place. */
	@Test
	public void addsMembersToGroup() throws Exception {
		String group = f.session(LI, "2", "项目组", ZHANG + "," + LI);
		final ChattingMoreActivity more = members(chat(group), new ShadowActivity.IntentForResult[1]);
		assertEquals(2, grid(more).getCount());
		addUsers(more, ZHANG + "," + WANG);
		waitFor("the third member", () -> grid(more).getCount() == 3);
		assertEquals("聊天信息(3人)", ((TextView) more.findViewById(R.id.textview_chat_title)).getText().toString());
		assertTrue(serverSession(group).get("msg_session_info").get(0).get("userIds").asText().contains(WANG));
	}

	/** Quitting a group closes its chat and leaves the group on the server. */
	@Test
	public void quitsGroup() throws Exception {
		String group = f.session(LI, "2", "项目组", ZHANG + "," + WANG);
		ChattingActivity chat = chat(group);
		ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
		final ChattingMoreActivity more = members(chat, opened);
		more.findViewById(R.id.button_quit_session).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitFor("the quit", () -> more.isFinishing());
		Intent result = shadowOf(more).getResultIntent();
		assertEquals("1", result.getStringExtra("EXTRA_SESSION_UPDATE_TYPE"));
		assertEquals("false", f.store.getSession(ChatFixture.params("sessionId", group, "userId", ZHANG))
				.get("result").asText());
		shadowOf(chat).receiveResult(opened[0].intent, Activity.RESULT_OK, result);
		assertTrue(chat.isFinishing());
	}
}
