package com.evlevio.enterprisecontact.activity;

import android.content.Context;

import com.evlevio.enterprisecontact.chatting.ChatMsgEntity;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.db.FreshDatabase;
import com.evlevio.enterprisecontact.util.db.MessageInfoDao;
import com.evlevio.enterprisecontact.util.db.UserInfoDao;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

import stubserver.EnterpriseServer;
import stubserver.Store;

/**
 * The chat tests' common start: the server stand-in, a new database, the chat singletons made
 * anew for this test's application, and a signed-in user of the seeded enterprise.
 */
final class ChatFixture {
	static final String ZHANG = "20140000000001001";
	static final String LI = "20140000000001002";
	static final String WANG = "20140000000001003";

	final EnterpriseServer server;
	final Store store;
	final Context context;

	ChatFixture() throws Exception {
		server = EnterpriseServer.start();
		store = server.getStore();
		context = RuntimeEnvironment.getApplication();
		for (String name : new String[] { "MessageInfoDao", "MessageSessionInfoDao",
				"MessageSessionUserInfoDao", "UserInfoDao" }) {
			reset(Class.forName("com.evlevio.enterprisecontact.util.db." + name));
		}
		for (String name : new String[] { "MessageInterface", "SessionInfoInterface", "AppendixInterface" }) {
			reset(Class.forName("com.evlevio.enterprisecontact.util.serverinterface." + name));
		}
		FreshDatabase.open(context);
		for (String id : new String[] { ZHANG, LI, WANG }) {
			UserInfoDao.getInstance(context).replaceOrInsertRecord(user(id));
		}
		GlobalUtil.setUserInfo(user(ZHANG));
		GlobalUtil.currentSessionId = null;
	}

	void stop() {
		server.stop();
	}

	UserInfo user(String id) {
		ObjectNode o = store.getUser(id);
		UserInfo u = new UserInfo();
		u.setId(id);
		u.setUserName(o.get("userName").asText());
		u.setEnterpriseId(o.get("enterpriseId").asText());
		u.setDepartmentId(o.get("departmentId").asText());
		u.setCellPhone(o.get("cellPhone").asText());
		return u;
	}

	/** A session made on the server by another user, as if from another phone. */
	String serverSession(String creator, String type, String name, String userIds) {
		ObjectNode o = store.createSession(params("createUserId", creator, "sessionType", type,
				"sessionName", name, "userIds", userIds));
		return o.get("msg_session_info").get(0).get("id").asText();
	}

	/** A text message another user sends on the server. */
	void serverText(String from, String sessionId, String text) throws Exception {
		store.sendMsg(params("UserId", from, "sessionId", sessionId, "smsType", "1", "smsContent", text,
				"smsLength", "0"), null);
	}

	/** A message as stored locally, without the server. */
	ChatMsgEntity local(String id, String from, String sessionId, int type, String text, String sendTime) {
		ChatMsgEntity e = new ChatMsgEntity();
		e.setId(id);
		e.setUserId(from);
		e.setSessionId(sessionId);
		e.setMessageType(type);
		e.setText(text);
		e.setSendDate(sendTime);
		e.setSendStatus(2);
		e.setReceiverId(ZHANG);
		MessageInfoDao.getInstance(context).addRecord(e);
		return e;
	}

	static Map<String, String> params(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	private static void reset(Class<?> c) throws Exception {
		Field f = c.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}
}
