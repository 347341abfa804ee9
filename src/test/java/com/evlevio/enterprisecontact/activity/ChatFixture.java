package com.evlevio.enterprisecontact.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.evlevio.enterprisecontact.chatting.ChatMsgEntity;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.ScheduledExecutor;
import com.evlevio.enterprisecontact.util.db.FreshDatabase;
import com.evlevio.enterprisecontact.util.db.MessageInfoDao;
import com.evlevio.enterprisecontact.util.db.MessageSessionInfoDao;
import com.evlevio.enterprisecontact.util.db.MessageSessionUserInfoDao;
import com.evlevio.enterprisecontact.util.db.UserInfoDao;
import com.evlevio.enterprisecontact.util.serverinterface.AppendixInterface;
import com.evlevio.enterprisecontact.util.serverinterface.MessageInterface;
import com.evlevio.enterprisecontact.util.serverinterface.SessionInfoInterface;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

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

	EnterpriseServer server;
	final Store store;
	final Context context;

	ChatFixture() throws Exception {
		// the periodic poll an earlier test's main screen scheduled would write into this test's data
		ScheduledExecutor.cancelTask();
		settle();
		server = EnterpriseServer.start();
		store = server.getStore();
		context = RuntimeEnvironment.getApplication();
		// a phone with its storage card in
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (String name : new String[] { "MessageInfoDao", "MessageSessionInfoDao",
				"MessageSessionUserInfoDao", "UserInfoDao" }) {
			reset(Class.forName("com.evlevio.enterprisecontact.util.db." + name));
		}
		for (String name : new String[] { "MessageInterface", "SessionInfoInterface", "AppendixInterface" }) {
			reset(Class.forName("com.evlevio.enterprisecontact.util.serverinterface." + name));
		}
		FreshDatabase.open(context);
		// made now for this test's application, before any thread left from elsewhere makes them
		MessageInfoDao.getInstance(context);
		MessageSessionInfoDao.getInstance(context);
		MessageSessionUserInfoDao.getInstance(context);
		MessageInterface.getInstance(context);
		SessionInfoInterface.getInstance(context);
		AppendixInterface.getInstance(context);
		for (String id : new String[] { ZHANG, LI, WANG }) {
			UserInfoDao.getInstance(context).replaceOrInsertRecord(user(id));
		}
		GlobalUtil.setUserInfo(user(ZHANG));
		GlobalUtil.currentSessionId = null;
	}

	/** Lets the app's own threads finish first: they would reach the next test's server and database. */
	void stop() throws InterruptedException {
		settle();
		server.stop();
	}

	private static void settle() throws InterruptedException {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement e : t.getValue()) {
				if (t.getKey() != Thread.currentThread() && e.getClassName().startsWith("com.evlevio.enterprisecontact.")) {
					t.getKey().join(60000);
					break;
				}
			}
		}
	}

	UserInfo user(String id) {
		ObjectNode o = store.getUser(id);
		UserInfo u = new UserInfo();
		u.setId(id);
		u.setUserName(o.get("userName").asText());
		u.setEnterpriseId(o.get("enterpriseId").asText());
		u.setDepartmentId(o.get("departmentId").asText());
		u.setCellPhone(o.get("cellPhone").asText());
		u.setFirstChar(o.get("firstChar").asText());
		u.setIdx(o.get("idx").asText());
		u.setDuty(o.get("duty").asText());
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

	/** A server session known to this phone too, as the poll fetches it. */
	String session(String creator, String type, String name, String userIds) {
		String id = serverSession(creator, type, name, userIds);
		SessionInfoInterface.getInstance(context).getSessionInfo(id, ZHANG, null);
		return id;
	}

	/** A picture file (PNG) of the given size. */
	static File picture(File file, int w, int h) throws Exception {
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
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

	/** Lets the app's threads and handlers run until the condition holds (60 s at most). */
	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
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
