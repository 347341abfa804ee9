package com.evlevio.enterprisecontact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlevio.enterprisecontact.Phone;
import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.ReplyInfo;
import com.evlevio.enterprisecontact.util.db.ReplyInfoDao;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.EnterpriseServer;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementReplyEditTest {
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

	/** A reply marked for the sender only reaches the server with scope 1 and is kept here too. */
	@Test
	public void secretReplyGoesToTheSenderAndIsStoredLocally() throws Exception {
		String noticeId = Notices.received("周会", "周五下午三点开会");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnnouncementReplyEdit.class)
				.putExtra("noticeId", noticeId);
		AnnouncementReplyEdit reply = (AnnouncementReplyEdit) phone.start(intent);
		((EditText) reply.findViewById(R.id.edittext_reply)).setText("收到，准时参加");
		((CheckBox) reply.findViewById(R.id.checkBox_isSecret)).setChecked(true);
		reply.findViewById(R.id.buttonTitleRefresh).performClick();
		((AlertDialog) phone.runUntilDialog(60000)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.runUntil(() -> reply.isFinishing(), 60000);
		assertTrue(reply.isFinishing());
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());

		Map<String, String> p = new HashMap<String, String>();
		p.put("userId", Notices.ZHANG_WEI);
		p.put("latestupdateTime", "0");
		JsonNode sent = server.getStore().getReplyList(p).get("noticereplayInfos").get(0);
		assertEquals("收到，准时参加", sent.get("replayContent").asText());
		assertEquals("1", sent.get("viewScope").asText());
		List<ReplyInfo> local = ReplyInfoDao.getInstance(reply).getRecordListByNoticeId(noticeId);
		assertEquals(1, local.size());
		assertEquals("收到，准时参加", local.get(0).getReplyContent());
	}

	/** Tapping a reply in the detail answers that reply; the answer shows under it on return. */
	@Test
	public void answerToAReplyIsShownUnderIt() throws Exception {
		Notices.fromZhangWei("周会", "周五下午三点开会");
		Map<String, String> p = new HashMap<String, String>();
		p.put("userId", Notices.WANG_QIANG);
		p.put("latestupdateTime", "0");
		String noticeId = server.getStore().getNoticeList(p).get("noticeInfos").get(0).get("id").asText();
		p.put("noticeId", noticeId);
		p.put("replayUserId", Notices.WANG_QIANG);
		p.put("replayContent", "几点结束？");
		p.put("viewScope", "2");
		String asked = server.getStore().sendReply(p).get("notice_replay_info").get(0).get("id").asText();
		Notices.fetch("13800000002", "ln2014");
		SignedIn.main(phone);
		ActivityController<AnnouncementDetailActivity> c = Robolectric.buildActivity(AnnouncementDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AnnouncementDetailActivity.class).putExtra("noticeId", noticeId)
						.putExtra("inOrSent", 0)).setup();
		LinearLayout replies = (LinearLayout) c.get().findViewById(R.id.linearlayout_reply);
		replies.getChildAt(0).performClick();
		c.pause();
		AnnouncementReplyEdit reply = phone.runUntil(AnnouncementReplyEdit.class, 60000);
		((EditText) reply.findViewById(R.id.edittext_reply)).setText("五点结束");
		reply.findViewById(R.id.buttonTitleRefresh).performClick();
		((AlertDialog) phone.runUntilDialog(60000)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.runUntil(() -> reply.isFinishing(), 60000);
		assertTrue(reply.isFinishing());
		c.resume();

		p.put("userId", Notices.ZHANG_WEI);
		JsonNode answers = server.getStore().getReplyList(p).get("noticereplayInfos");
		assertEquals(asked, answers.get(answers.size() - 1).get("referReplayId").asText());
		LinearLayout nested = (LinearLayout) replies.getChildAt(0).findViewById(R.id.listview_replylist);
		assertEquals("五点结束", ((TextView) nested.getChildAt(0).findViewById(R.id.textview_reply_content)).getText().toString());
	}
}
