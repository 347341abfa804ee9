package com.evlevio.enterprisecontact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.evlevio.enterprisecontact.Phone;
import com.evlevio.enterprisecontact.R;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.EnterpriseServer;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementEditActivityTest {
	private EnterpriseServer server;
	private Phone phone = new Phone();

	@Before
	public void setUp() throws Exception {
		server = EnterpriseServer.start();
		SignedIn.as("13800000001", "zw2014");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Receivers picked, a file from the file browser described, then published with its parts. */
	@Test
	public void publishesToPickedReceiversWithAFileFromTheBrowser() throws Exception {
		File agenda = write(new File(Environment.getExternalStorageDirectory(), "agenda.txt"), "14:00 签到");
		AnnouncementEditActivity edit = (AnnouncementEditActivity) phone
				.start(new Intent(RuntimeEnvironment.getApplication(), AnnouncementEditActivity.class));
		pickReceivers(edit);
		edit.findViewById(R.id.button_notice_addapp).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
		ShadowActivity.IntentForResult browse = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(FileBrowserActivity.SELECT_FILE_ACTION, browse.intent.getAction());
		FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, browse.intent).setup().get();
		ListView files = (ListView) browser.findViewById(R.id.listview_file_browser);
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			if ("agenda.txt".equals(files.getAdapter().getItem(i))) {
				files.performItemClick(null, i, i);
			}
		}
		assertTrue(browser.isFinishing());
		shadowOf(edit).receiveResult(browse.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
		describe("会议议程");
		assertEquals(agenda.getPath(), shadowOf(browser).getResultIntent().getStringExtra(FileBrowserActivity.FILE_PATH_RET));

		publish(edit, "年会安排", "年会于周六举行");
		JsonNode notice = newestOf(Notices.LI_NA);
		assertEquals("年会安排", notice.get("title").asText());
		assertEquals("[" + Notices.LI_NA + ", " + Notices.WANG_QIANG + "]", receivers(notice.get("id").asText()).toString());
		JsonNode att = server.getStore().getNoticeList(params(Notices.LI_NA)).get("attachmentFiles").get(0);
		assertEquals("agenda.txt", att.get("realName").asText());
		assertEquals("会议议程", att.get("description").asText());
	}

	/** A draft left unsent comes back with its receivers and attachments, and can be published. */
	@Test
	public void draftKeepsReceiversAndAttachments() throws Exception {
		ActivityController<AnnouncementEditActivity> first = Robolectric.buildActivity(AnnouncementEditActivity.class).setup();
		pickReceivers(first.get());
		attach(first.get(), write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.txt"), "计划"));
		describe("计划书");
		((EditText) first.get().findViewById(R.id.edittext_announcementedit_title)).setText("季度计划");
		((EditText) first.get().findViewById(R.id.edittext_announcementedit_content)).setText("请各部门提交计划");
		first.pause().stop().destroy();

		AnnouncementEditActivity again = (AnnouncementEditActivity) phone
				.start(new Intent(RuntimeEnvironment.getApplication(), AnnouncementEditActivity.class));
		assertEquals("季度计划", ((EditText) again.findViewById(R.id.edittext_announcementedit_title)).getText().toString());
		assertEquals("2", ((Button) again.findViewById(R.id.button_notice_addreceiver)).getText().toString());
		assertEquals("1", ((Button) again.findViewById(R.id.button_notice_addapp)).getText().toString());
		publish(again, null, null);
		JsonNode notice = newestOf(Notices.WANG_QIANG);
		assertEquals("请各部门提交计划", notice.get("content").asText());
		assertEquals("[" + Notices.LI_NA + ", " + Notices.WANG_QIANG + "]", receivers(notice.get("id").asText()).toString());
	}

	/** A publish that fails (the server is down) keeps the typed title and content for the next edit. */
	@Test
	public void failedPublishKeepsTheTypedText() throws Exception {
		ActivityController<AnnouncementEditActivity> first = Robolectric.buildActivity(AnnouncementEditActivity.class).setup();
		pickReceivers(first.get());
		((EditText) first.get().findViewById(R.id.edittext_announcementedit_title)).setText("停电通知");
		((EditText) first.get().findViewById(R.id.edittext_announcementedit_content)).setText("周五下午停电");
		server.stop();
		first.get().findViewById(R.id.buttonTitleRefresh).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		long end = System.currentTimeMillis() + 60000;
		while (!String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("发布失败")
				&& System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发布失败，网络连接失败", shadowOf(failed).getMessage().toString());
		server = EnterpriseServer.start();
		failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(first.get().isFinishing());
		first.pause().stop().destroy();

		AnnouncementEditActivity again = (AnnouncementEditActivity) phone
				.start(new Intent(RuntimeEnvironment.getApplication(), AnnouncementEditActivity.class));
		assertEquals("停电通知", ((EditText) again.findViewById(R.id.edittext_announcementedit_title)).getText().toString());
		assertEquals("周五下午停电", ((EditText) again.findViewById(R.id.edittext_announcementedit_content)).getText().toString());
	}

	/** An attachment that would bring the total to 10 MiB is refused. */
	@Test
	public void attachmentsReachingTenMegabytesAreRefused() throws Exception {
		AnnouncementEditActivity edit = (AnnouncementEditActivity) phone
				.start(new Intent(RuntimeEnvironment.getApplication(), AnnouncementEditActivity.class));
		File small = write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.txt"), "a");
		attach(edit, small);
		describe("");
		RandomAccessFile big = new RandomAccessFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.bin"), "rw");
		big.setLength(10 * 1024 * 1024 - 1);
		big.close();
		attach(edit, new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.bin"));
		assertEquals("您所选的附件总大小已超过10M，请重新选择", ShadowToast.getTextOfLatestToast());
		assertEquals("1", ((Button) edit.findViewById(R.id.button_notice_addapp)).getText().toString());
	}

	/** The receiver picker answers with the chosen users' ids and names. */
	static void pickReceivers(AnnouncementEditActivity edit) {
		edit.findViewById(R.id.button_notice_addreceiver).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(MultiUserSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
		Intent data = new Intent().putExtra("selectedAllUserIds", new String[] { Notices.LI_NA, Notices.WANG_QIANG })
				.putExtra("selectedAllUserNames", new String[] { "李娜", "王强" });
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, data);
		assertEquals("2", ((Button) edit.findViewById(R.id.button_notice_addreceiver)).getText().toString());
	}

	/** Adds a file through the attachment button's dialog, as the file browser answers. */
	private static void attach(AnnouncementEditActivity edit, File f) {
		edit.findViewById(R.id.button_notice_addapp).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (d.getListView() == null) {
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			d = ShadowAlertDialog.getLatestAlertDialog();
		}
		d.getListView().performItemClick(null, 2, 2);
		ShadowActivity.IntentForResult browse = shadowOf(edit).getNextStartedActivityForResult();
		shadowOf(edit).receiveResult(browse.intent, Activity.RESULT_OK,
				new Intent().putExtra(FileBrowserActivity.FILE_PATH_RET, f.getPath()));
	}

	private static void describe(String text) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(text);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types title and content (if given), taps publish, confirms and waits for the result. */
	static void publish(AnnouncementEditActivity edit, String title, String content) throws Exception {
		if (title != null) {
			((EditText) edit.findViewById(R.id.edittext_announcementedit_title)).setText(title);
			((EditText) edit.findViewById(R.id.edittext_announcementedit_content)).setText(content);
		}
		edit.findViewById(R.id.buttonTitleRefresh).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		long end = System.currentTimeMillis() + 60000;
		while ((ShadowAlertDialog.getLatestAlertDialog() == confirm
				|| ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(edit.getString(R.string.announcement_sendsuccess), shadowOf(done).getMessage().toString());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(edit.isFinishing());
	}

	private JsonNode newestOf(String userId) {
		JsonNode in = server.getStore().getNoticeList(params(userId)).get("noticeInfos");
		return in.get(in.size() - 1);
	}

	private List<String> receivers(String noticeId) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("noticeId", noticeId);
		List<String> out = new ArrayList<String>();
		for (JsonNode r : server.getStore().getNoticeReadInfo(p).get("noticeReadInfos")) {
			out.add(r.get("receiverId").asText());
		}
		return out;
	}

	private static Map<String, String> params(String userId) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("userId", userId);
		p.put("latestupdateTime", "0");
		return p;
	}

	private static File write(File f, String text) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return f;
	}
}
