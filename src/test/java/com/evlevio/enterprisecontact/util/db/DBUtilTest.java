package com.evlevio.enterprisecontact.util.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import com.evlevio.enterprisecontact.chatting.ChatMsgEntity;
import com.evlevio.enterprisecontact.model.AnnouncementInfo;
import com.evlevio.enterprisecontact.model.AppendixInfo;
import com.evlevio.enterprisecontact.model.DepartmentInfo;
import com.evlevio.enterprisecontact.model.SmsSendContent;
import com.evlevio.enterprisecontact.model.SmsSendLog;
import com.evlevio.enterprisecontact.model.UsefulNumberInfo;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.util.GlobalUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBUtilTest {
	private Application app;
	private SQLiteDatabase sqlite;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		sqlite = FreshDatabase.open(app);
	}

	@Test
	public void helperCreatesEveryTableItNames() throws Exception {
		Class<?> helper = Class.forName(DBUtil.class.getName() + "$DBHelper");
		List<String> named = new ArrayList<String>();
		Pattern p = Pattern.compile("(?i)create table\\s+if not exists\\s+\\[(\\w+)\\]");
		for (String array : new String[] { "CREATE_TABLES_V0", "CREATE_TABLES_V8" }) {
			Field f = helper.getDeclaredField(array);
			f.setAccessible(true);
			for (String sql : (String[]) f.get(null)) {
				Matcher m = p.matcher(sql);
				if (m.find()) {
					named.add(m.group(1));
				}
			}
		}
		assertEquals(19, named.size());
		for (String table : named) {
			Cursor c = sqlite.rawQuery("select name from sqlite_master where type='table' and name=?",
					new String[] { table });
			assertTrue(table, c.moveToFirst());
			c.close();
		}
	}

	@Test
	public void daosWriteAndReadBack() {
		DepartmentInfo d = new DepartmentInfo();
		d.setId("20130000000000010");
		d.setDepartmentName("办公室");
		d.setParentId("0");
		d.setEnterpriseId("20130000000000002");
		assertTrue(DepartmentInfoDao.getInstance(app).addRecord(d, false));
		assertEquals("办公室", DepartmentInfoDao.getInstance(app).getRecordById(d.getId()).getDepartmentName());

		UserInfo u = new UserInfo();
		u.setId("20130000000000100");
		u.setUserName("张三");
		u.setCellPhone("13312345678");
		u.setDepartmentId(d.getId());
		u.setEnterpriseId(d.getEnterpriseId());
		assertTrue(UserInfoDao.getInstance(app).addRecord(u, false));
		assertEquals("张三", UserInfoDao.getInstance(app).getRecordByPhoneNumber("13312345678").get(0).getUserName());

		AnnouncementInfo n = new AnnouncementInfo();
		n.setId("20130000000001000");
		n.setOwnerId(u.getId());
		n.setTitle("通知");
		n.setContent("明天开会");
		n.setPublisherName("李四");
		n.setPublisherId("20130000000000101");
		n.setReceiverId(u.getId());
		n.setDate("20131219094233");
		NoticeInfoDao.getInstance(app).replaceOrInsertRecord(n);
		assertEquals("明天开会", NoticeInfoDao.getInstance(app).getRecordByIdAndInOrOut(n.getId(), 0).getContent());

		ChatMsgEntity m = new ChatMsgEntity();
		m.setId("20131219094233689");
		m.setSessionId("20131219094200000");
		m.setUserId("20130000000000101");
		m.setReceiverId(u.getId());
		m.setSendDate("20131219094233");
		m.setText("你好");
		m.setMessageType(1);
		GlobalUtil.setUserInfo(u);
		assertTrue(MessageInfoDao.getInstance(app).addRecord(m));
		ChatMsgEntity read = MessageInfoDao.getInstance(app).getRecordById(m.getId());
		assertEquals("你好", read.getText());
		assertEquals("2013-12-19 09:42:33", read.getSendDate());

		SmsSendContent content = new SmsSendContent();
		content.setId("20131219094233001");
		content.setContent("下午三点开会");
		assertTrue(SmsSendContentDao.getInstance(app).addRecord(content));
		SmsSendLog log = new SmsSendLog();
		log.setId("20131219094233002");
		log.setContentId(content.getId());
		log.setReceiveUserId(u.getId());
		assertTrue(SmsSendLogDao.getInstance(app).addRecord(log));
		assertEquals("下午三点开会", SmsSendContentDao.getInstance(app).getRecordById(content.getId()).getContent());
		assertEquals(u.getId(), SmsSendLogDao.getInstance(app).getRecordListByContentId(content.getId()).get(0).getReceiveUserId());
	}

	/** Attachments are read back by notice and by their id (the id column used to be ""). */
	@Test
	public void attachmentsAreFoundByNoticeAndById() {
		AppendixInfo a = new AppendixInfo();
		a.setId("20131219094233100");
		a.setNoticeId("20130000000001000");
		a.setSaveName("a1.jpg");
		a.setFileName("照片.jpg");
		a.setFileDescrption("会场");
		AppendixInfoDao.getInstance(app).replaceOrInsertRecord(a);

		List<AppendixInfo> list = AppendixInfoDao.getInstance(app).getRecordListByNoticeId(a.getNoticeId());
		assertEquals(1, list.size());
		assertEquals("照片.jpg", list.get(0).getFileName());
		assertEquals("a1.jpg", AppendixInfoDao.getInstance(app).getRecordById(a.getId()).getSaveName());
		assertTrue(AppendixInfoDao.getInstance(app).deleteRecordById(a.getId()));
		assertNull(AppendixInfoDao.getInstance(app).getRecordById(a.getId()));
	}

	/** Every group of useful numbers is a root, not only the first one. */
	@Test
	public void usefulNumberRootsListEveryGroup() {
		for (String g : new String[] { "1", "2" }) {
			UsefulNumberInfo n = new UsefulNumberInfo();
			n.setId("n" + g);
			n.setName("热线" + g);
			n.setGroupId(g);
			n.setGroupName("组" + g);
			assertTrue(UsefulNumberInfoDao.getInstance(app).addRecord(n, false));
		}
		assertEquals(2, UsefulNumberInfoDao.getInstance(app).getRootRecordList("").size());
	}

	/** A failed copy from the temp tables rolls back the whole update and leaves no transaction open. */
	@Test
	public void failedDirectoryUpdateChangesNothing() {
		DepartmentInfo d = new DepartmentInfo();
		d.setId("20130000000000010");
		d.setDepartmentName("办公室");
		d.setEnterpriseId("20130000000000002");
		DepartmentInfoDao.getInstance(app).addRecord(d, true);
		sqlite.execSQL("drop table user_info_temp");

		assertFalse(UpdateContactService.getInstance(app).executeUpdate("20130000000000002", false));
		assertFalse(sqlite.inTransaction());
		assertNull(DepartmentInfoDao.getInstance(app).getRecordById(d.getId()));
	}

	/** After the remote wipe the app keeps working, on a new empty database. */
	@Test
	public void clearClientDataLeavesAnEmptyWorkingDatabase() {
		UserInfo u = new UserInfo();
		u.setId("20130000000000100");
		u.setUserName("张三");
		UserInfoDao.getInstance(app).addRecord(u, false);

		DBUtil.getInstance(app).clearClientData(app);

		assertNull(UserInfoDao.getInstance(app).getRecordById(u.getId()));
		assertTrue(UserInfoDao.getInstance(app).addRecord(u, false));
		assertNotNull(UserInfoDao.getInstance(app).getRecordById(u.getId()));
	}
}
