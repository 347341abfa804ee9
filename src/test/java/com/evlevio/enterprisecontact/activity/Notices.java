package com.evlevio.enterprisecontact.activity;

import com.evlevio.enterprisecontact.model.AppendixInfo;
import com.evlevio.enterprisecontact.model.HttpResponseInfo;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.util.db.NoticeInfoDao;
import com.evlevio.enterprisecontact.util.serverinterface.AnnouncementInterface;
import com.evlevio.enterprisecontact.util.serverinterface.ReplyInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;

/**
 * Seeded users of the server stand-in, and notices put on it as the app publishes them (张伟 and
 * 赵磊 may publish).
 */
final class Notices {
	static final String ZHANG_WEI = "20140000000001001";
	static final String LI_NA = "20140000000001002";
	static final String WANG_QIANG = "20140000000001003";
	static final String ZHAO_LEI = "20140000000002002";

	private Notices() {
	}

	/** Signs in as the number and publishes through the app's own publish call. */
	static void publish(String number, String password, String receivers, String title, String content,
			AppendixInfo... attachments) throws Exception {
		UserInfo u = SignedIn.as(number, password);
		HttpResponseInfo r = AnnouncementInterface.getInstance(RuntimeEnvironment.getApplication()).sendnotice(u.getId(),
				receivers, title, content, "", new ArrayList<AppendixInfo>(Arrays.asList(attachments)), null);
		if (!"true".equals(r.getResultInfo().getResult())) {
			throw new IllegalStateException("not published: " + r.getResultInfo().getMessage());
		}
	}

	/** 张伟 publishes to 李娜 and 王强. */
	static void fromZhangWei(String title, String content, AppendixInfo... attachments) throws Exception {
		publish("13800000001", "zw2014", LI_NA + "," + WANG_QIANG, title, content, attachments);
	}

	/** Signs in and fetches notices and replies as the notice list's pull does. */
	static UserInfo fetch(String number, String password) throws Exception {
		UserInfo u = SignedIn.as(number, password);
		AnnouncementInterface.getInstance(RuntimeEnvironment.getApplication()).getNoticeListAll(u.getId(), "0");
		ReplyInterface.getInstance(RuntimeEnvironment.getApplication()).getReplyList(u.getId(), "0", "all");
		return u;
	}

	/** 张伟 publishes to 李娜 and 王强; 李娜 signs in and fetches. Returns the newest notice's id. */
	static String received(String title, String content, AppendixInfo... attachments) throws Exception {
		fromZhangWei(title, content, attachments);
		fetch("13800000002", "ln2014");
		return NoticeInfoDao.getInstance(RuntimeEnvironment.getApplication()).getRecordListInOrSent(1, 1, 0, LI_NA)
				.get(0).getId();
	}

	/** An attachment as the edit screen adds it: a file and its description. */
	static AppendixInfo attachment(String name, byte[] data, String description) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		AppendixInfo a = new AppendixInfo();
		a.setFile(f);
		a.setFileDescrption(description);
		return a;
	}
}
