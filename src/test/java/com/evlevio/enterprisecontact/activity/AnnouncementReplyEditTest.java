package com.evlevio.enterprisecontact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
		((AlertDialog) phone.runUntilDialog(1000)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		long end = System.currentTimeMillis() + 5000;
		while (!reply.isFinishing() && System.currentTimeMillis() < end) {
			phone.run(100);
		}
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
}
