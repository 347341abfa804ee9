package com.evlevio.enterprisecontact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlevio.enterprisecontact.Phone;
import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.AnnouncementInfo;
import com.evlevio.enterprisecontact.model.ReplyInfo;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.preference.PreferenceUtil;
import com.evlevio.enterprisecontact.util.db.NoticeInfoDao;
import com.evlevio.enterprisecontact.util.serverinterface.ReplyInterface;
import com.evlevio.enterprisecontact.view.TextViewVertical;
import com.fasterxml.jackson.databind.JsonNode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.EnterpriseServer;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementDetailActivityTest {
	private EnterpriseServer server;
	private Phone phone = new Phone();
	private String noticeId;

	@Before
	public void setUp() throws Exception {
		server = EnterpriseServer.start();
		Notices.fromZhangWei("年会安排", "年会于周六举行",
				Notices.attachment("agenda.txt", "14:00 签到".getBytes("UTF-8"), "会议议程"),
				Notices.attachment("hall.png", png(), "会场照片"));
		noticeId = server.getStore().getNoticeList(params(Notices.WANG_QIANG)).get("noticeInfos").get(0).get("id").asText();
		UserInfo wq = SignedIn.as("13800000003", "wq2014");
		ReplyInfo r = new ReplyInfo();
		r.setNoticeId(noticeId);
		r.setReplyUserId(wq.getId());
		r.setReplyContent("收到");
		r.setViewScope(2);
		ReplyInterface.getInstance(RuntimeEnvironment.getApplication()).sendReply(r, null);
		Notices.fetch("13800000002", "ln2014");
		SignedIn.main(phone);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Opened from the list: the page, the picture with its own caption, the reply, the receipt
	 * sent, and who has read it.
	 */
	@Test
	public void showsNoticeSendsReceiptAndListsReaders() throws Exception {
		AnnouncementDetailActivity detail = open();
		WebView page = (WebView) detail.findViewById(R.id.webview_announcementdetail_content);
		assertEquals(detail.getString(R.string.notice_url) + "?noticeId=" + noticeId, shadowOf(page).getLastLoadedUrl());
		ViewGroup images = (ViewGroup) detail.findViewById(R.id.linearlayout_imageviews);
		assertEquals(1, images.getChildCount());
		TextView caption = (TextView) images.getChildAt(0).findViewById(R.id.textview_announcement_des);
		phone.runUntil(() -> caption.getVisibility() == View.VISIBLE, 60000);
		assertEquals("会场照片", caption.getText().toString());
		assertNotNull(((ImageView) images.getChildAt(0).findViewById(R.id.imageView_announcement_picture)).getDrawable());
		assertEquals("回复:1", ((TextView) detail.findViewById(R.id.textview_reply_info)).getText().toString());
		LinearLayout replies = (LinearLayout) detail.findViewById(R.id.linearlayout_reply);
		assertEquals("收到", ((TextView) replies.getChildAt(0).findViewById(R.id.textview_reply_content)).getText().toString());
		assertEquals(1, NoticeInfoDao.getInstance(detail).getRecordByIdAndInOrOut(noticeId, 0).getReadStat());

		ListView more = more(detail);
		assertEquals("显示收件人:2", more.getAdapter().getItem(0));
		more.performItemClick(null, 0, 0);
		View receivers = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("已读:李娜;", ((TextView) receivers.findViewById(R.id.textview_readed_receiver)).getText().toString());
		assertEquals("未读:王强;", ((TextView) receivers.findViewById(R.id.textview_unreaded_receiver)).getText().toString());
	}

	/** The other attachment is downloaded on demand and then opened; copy and font size work. */
	@Test
	public void downloadsAndOpensAttachmentCopiesAndSizesText() throws Exception {
		AnnouncementDetailActivity detail = open();
		WebView page = (WebView) detail.findViewById(R.id.webview_announcementdetail_content);
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		detail.findViewById(R.id.button_control_copy).performClick();
		ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("年会于周六举行", clip.getText().toString());

		ListView more = more(detail);
		assertEquals("显示附件:2", more.getAdapter().getItem(1));
		more.performItemClick(null, 1, 1);
		ViewGroup files = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		View agenda = files.getChildAt(0);
		assertEquals("agenda.txt", ((TextView) agenda.findViewById(R.id.textview_fileName)).getText().toString());
		agenda.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		long end = System.currentTimeMillis() + 60000;
		Intent view = null;
		while (view == null && System.currentTimeMillis() < end) {
			phone.run(200);
			agenda.performClick();
			view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull(view);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		assertTrue(view.getData().getPath().endsWith(".txt"));

		more.performItemClick(null, 2, 2);
		AlertDialog sizes = ShadowAlertDialog.getLatestAlertDialog();
		sizes.getListView().performItemClick(null, 0, 0);
		assertEquals("0", PreferenceUtil.getString(detail, "text_size_pos", ""));
	}

	/** A notice in Mongolian script (noticeflag 2) is laid out in vertical columns. */
	@Test
	public void mongolianNoticeIsShownVertically() throws Exception {
		Notices.received("\u182E\u1823\u1829\u182D\u1823\u182F", "\u182E\u1823\u1829\u182D\u1823\u182F<br />\u1824\u1837\u1821");
		for (AnnouncementInfo n : NoticeInfoDao.getInstance(RuntimeEnvironment.getApplication()).getRecordListInOrSent(1, 9, 0,
				Notices.LI_NA)) {
			if (n.getNoticeFlag() == 2) {
				noticeId = n.getId();
			}
		}
		AnnouncementDetailActivity detail = open();
		assertTrue(detail.findViewById(R.id.textview_announcementdetail_content) instanceof TextViewVertical);
		assertTrue(detail.findViewById(R.id.marqueetextview_announcementdetail_title) instanceof TextViewVertical);
		detail.findViewById(R.id.button_control_copy).performClick();
		ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("\u182E\u1823\u1829\u182D\u1823\u182F<br />\u1824\u1837\u1821", clip.getText().toString());
	}

	private AnnouncementDetailActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnnouncementDetailActivity.class)
				.putExtra("noticeId", noticeId).putExtra("inOrSent", 0);
		AnnouncementDetailActivity detail = (AnnouncementDetailActivity) phone.start(intent);
		phone.runUntil(() -> read(), 60000);
		assertTrue("read receipt", read());
		return detail;
	}

	private boolean read() {
		Map<String, String> p = new HashMap<String, String>();
		p.put("noticeId", noticeId);
		for (JsonNode r : server.getStore().getNoticeReadInfo(p).get("noticeReadInfos")) {
			if (Notices.LI_NA.equals(r.get("receiverId").asText())) {
				return r.get("readTime").asText().length() > 0;
			}
		}
		return false;
	}

	/** Taps "more" and returns the list of the popup it shows, once the receivers are counted. */
	private ListView more(AnnouncementDetailActivity detail) throws Exception {
		detail.findViewById(R.id.button_control_more).performClick();
		Field f = AnnouncementDetailActivity.class.getDeclaredField("mPopupWindow");
		f.setAccessible(true);
		PopupWindow popup = (PopupWindow) f.get(detail);
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView();
		phone.runUntil(() -> list.getAdapter().getItem(0).toString().matches(".*\\d"), 60000);
		return list;
	}

	private static Map<String, String> params(String userId) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("userId", userId);
		p.put("latestupdateTime", "0");
		return p;
	}

	private static byte[] png() throws Exception {
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
