package com.evlevio.enterprisecontact.activity;

import static com.evlevio.enterprisecontact.activity.ChatFixture.LI;
import static com.evlevio.enterprisecontact.activity.ChatFixture.WANG;
import static com.evlevio.enterprisecontact.activity.ChatFixture.ZHANG;
import static com.evlevio.enterprisecontact.activity.ChatFixture.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlevio.enterprisecontact.Phone;
import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.chatting.ChatMsgEntity;
import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.evlevio.enterprisecontact.util.FileUtil;
import com.evlevio.enterprisecontact.util.db.MessageInfoDao;
import com.evlevio.enterprisecontact.util.task.GetNoticeTask;
import com.evlevio.enterprisecontact.view.PullToRefreshView;
import com.evlevio.nm.handwritinglib.HandWriteActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.util.DataSource;

import stubserver.EnterpriseServer;

@RunWith(RobolectricTestRunner.class)
public class ChattingActivityTest {
	private ChatFixture f;
	private String session;

	@Before
	public void setUp() throws Exception {
		f = new ChatFixture();
		session = f.session(LI, "1", "李娜-张伟", ZHANG + ",");
	}

	@After
	public void tearDown() throws Exception {
		f.stop();
	}

	private ChattingActivity open() {
		return Robolectric.buildActivity(ChattingActivity.class,
				new Intent(f.context, ChattingActivity.class).putExtra("SESSIONID", session)).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ChatMsgEntity item(ChattingActivity a, int i) {
		return (ChatMsgEntity) a.mListView.getAdapter().getItem(i);
	}

	/** The messages the server holds from this user, newest last. */
	private ObjectNode lastSent(final int type) throws Exception {
		waitFor("a message of type " + type + " on the server", () -> {
			List<ObjectNode> m = f.store.getMessages();
			return !m.isEmpty() && m.get(m.size() - 1).get("smsType").asText().equals("" + type);
		});
		List<ObjectNode> m = f.store.getMessages();
		ObjectNode last = m.get(m.size() - 1);
		assertEquals(ZHANG, last.get("userId").asText());
		assertEquals(session, last.get("sessionId").asText());
		return last;
	}

	private byte[] serverFile(ObjectNode message) throws Exception {
		return Files.readAllBytes(f.store.getDir().resolve("chat").resolve(message.get("smsContent").asText()));
	}

	/** History: 18 a page, oldest first; each pull-down puts the page before on top. */
	@Test
	public void pullDownPagesThroughHistory() throws Exception {
		for (int i = 0; i < 40; i++) {
			f.local("m" + i, LI, session, 1, "第" + i + "条", String.valueOf(20140601100000000L + i));
		}
		ChattingActivity a = open();
		idle();
		assertEquals(18, a.mListView.getCount());
		assertEquals("第22条", item(a, 0).getText());
		assertEquals("第39条", item(a, 17).getText());
		PullToRefreshView pull = (PullToRefreshView) a.findViewById(R.id.chat_pull_refresh_view);
		pullDown(pull);
		assertEquals(36, a.mListView.getCount());
		assertEquals("第4条", item(a, 0).getText());
		pullDown(pull);
		assertEquals(40, a.mListView.getCount());
		assertEquals("第0条", item(a, 0).getText());
		pullDown(pull);
		assertEquals(40, a.mListView.getCount());
		assertTrue(Phone.texts(pull).contains("没有历史记录啦"));
	}

	private static void pullDown(PullToRefreshView v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 400, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 400, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
	}

	/** The user card's chat button opens the one-to-one chat with that user. */
	@Test
	public void opensChatFromUserCard() throws Exception {
		final UserDetailActivity card = Robolectric.buildActivity(UserDetailActivity.class,
				new Intent(f.context, UserDetailActivity.class).putExtra("userId", WANG)).setup().get();
		card.findViewById(R.id.button_sendMessage).performClick();
		waitFor("the chat", () -> card.isFinishing());
		Intent open = shadowOf(card).getNextStartedActivity();
		assertEquals(ChattingActivity.class.getName(), open.getComponent().getClassName());
		ChattingActivity a = Robolectric.buildActivity(ChattingActivity.class, open).setup().get();
		assertEquals("王强-张伟", ((TextView) a.findViewById(R.id.textview_chat_title)).getText().toString());
		JsonNode s = f.store.getSession(ChatFixture.params("sessionId", open.getStringExtra("SESSIONID"),
				"userId", WANG)).get("msg_session_info").get(0);
		assertEquals("1", s.get("sessionType").asText());
		assertEquals(ZHANG + "," + WANG, s.get("userIds").asText());
	}

	/** Text with an emoticon picked from the face panel goes to the server and into the list. */
	@Test
	public void sendsTextWithEmoticon() throws Exception {
		final ChattingActivity a = open();
		EditText input = (EditText) a.findViewById(R.id.et_sendmessage);
		input.setText("你好");
		input.setSelection(2);
		a.findViewById(R.id.imageView_panel_control).performClick();
		a.findViewById(R.id.imageView_panel_smailFace).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.include_face).getVisibility());
		a.findViewById(R.id.imageView_face3).performClick();
		assertEquals("你好[ecafeliams_3]", input.getText().toString());
		a.findViewById(R.id.btn_send).performClick();
		assertEquals("你好[ecafeliams_3]", lastSent(1).get("smsContent").asText());
		waitFor("the sent text in the list", () -> a.mListView.getCount() == 1);
		assertEquals("你好[ecafeliams_3]", item(a, 0).getText());
		assertEquals("", input.getText().toString());
	}

	/** A text that reaches no server is kept in the chat as failed, to be sent again. */
	@Test
	public void textWithoutServerIsKeptAsFailed() throws Exception {
		ChattingActivity a = open();
		f.server.stop();
		((EditText) a.findViewById(R.id.et_sendmessage)).setText("在吗");
		a.findViewById(R.id.btn_send).performClick();
		waitFor("the text kept as failed", () -> {
			ChatMsgEntity kept = MessageInfoDao.getInstance(f.context).getLastRecordBySessionId(session);
			return kept != null && kept.getSendStatus() == 3 && "在吗".equals(String.valueOf(kept.getText()));
		});
		f.server = EnterpriseServer.start();
	}

	/** Hold to talk: a recording of a second or more is sent as voice. */
	@Test
	public void recordsAndSendsVoice() throws Exception {
		ChattingActivity a = open();
		File dir = new File(FileUtil.getChattingFileSaveDir());
		int[] at = holdToTalk(a);
		File amr = recording(dir);
		Files.write(amr.toPath(), new byte[] { '#', '!', 'A', 'M', 'R', '\n', 0x7c, 0x7c });
		Thread.sleep(1100);
		touch(a, MotionEvent.ACTION_UP, at[0], at[1]);
		ObjectNode sent = lastSent(2);
		assertEquals("1", sent.get("smsLength").asText());
		assertArrayEquals(Files.readAllBytes(amr.toPath()), serverFile(sent));
		assertEquals(2, item(a, 0).getMessageType());
	}

	/** Sliding up onto the cancel area and letting go deletes the recording; nothing is sent. */
	@Test
	public void slidingAwayCancelsVoice() throws Exception {
		ChattingActivity a = open();
		File dir = new File(FileUtil.getChattingFileSaveDir());
		int[] at = holdToTalk(a);
		File amr = recording(dir);
		touch(a, MotionEvent.ACTION_MOVE, at[0], at[1] - 150);
		idle();
		View cancel = a.findViewById(R.id.del_re);
		assertEquals(View.VISIBLE, cancel.getVisibility());
		int[] c = new int[2];
		cancel.getLocationInWindow(c);
		touch(a, MotionEvent.ACTION_UP, c[0] + cancel.getWidth() / 2, c[1] + cancel.getHeight() / 2);
		assertFalse(amr.exists());
		assertEquals(0, a.mListView.getCount());
		assertTrue(f.store.getMessages().isEmpty());
	}

	private static int[] holdToTalk(ChattingActivity a) {
		a.findViewById(R.id.ivPopUp).performClick();
		idle();
		View rcd = a.findViewById(R.id.btn_rcd);
		assertEquals(View.VISIBLE, rcd.getVisibility());
		int[] at = new int[2];
		rcd.getLocationInWindow(at);
		at[0] += 10;
		at[1] += 10;
		touch(a, MotionEvent.ACTION_DOWN, at[0], at[1]);
		return at;
	}

	private static File recording(File dir) {
		File[] amr = dir.listFiles((d, n) -> n.endsWith(".amr") && !n.startsWith("welcom"));
		assertEquals(1, amr.length);
		return amr[0];
	}

	private static void touch(Activity a, int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** A picture from the gallery: sent with its thumbnail shown in the list. */
	@Test
	public void sendsPictureFromGallery() throws Exception {
		ChattingActivity a = open();
		File pic = ChatFixture.picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png"), 640, 480);
		popupButton(a, R.id.imageView_panel_image, R.id.button_pic_local);
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
		assertArrayEquals(Files.readAllBytes(pic.toPath()), serverFile(lastSent(3)));
		assertEquals(3, item(a, 0).getMessageType());
		assertTrue(new File(item(a, 0).getShotCutFilePath()).exists());
	}

	/** A picture taken with the camera into the chat folder. */
	@Test
	public void sendsPictureFromCamera() throws Exception {
		ChattingActivity a = open();
		Robolectric.setupContentProvider(Media.class, "media");
		popupButton(a, R.id.imageView_panel_image, R.id.button_pic_capture);
		ShadowActivity.IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", shot.intent.getAction());
		// the system hands the camera the file the chat named, through the media store
		File pic = ChatFixture.picture(new File(Media.scanned), 800, 600);
		assertEquals(new File(FileUtil.getChattingFileSaveDir()), pic.getParentFile());
		shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null);
		assertArrayEquals(Files.readAllBytes(pic.toPath()), serverFile(lastSent(3)));
	}

	/** A video from the gallery, with its length and a thumbnail from the media store. */
	@Test
	public void sendsVideoFromGallery() throws Exception {
		ChattingActivity a = open();
		File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
		Files.write(video.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		Robolectric.setupContentProvider(Media.class, "media");
		Media.path = video.getAbsolutePath();
		ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888));
		popupButton(a, R.id.imageView_panel_video, R.id.button_video_local);
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/video/media/7")));
		ObjectNode sent = lastSent(4);
		assertEquals("65", sent.get("smsLength").asText());
		assertArrayEquals(Files.readAllBytes(video.toPath()), serverFile(sent));
	}

	/** A video handed over as a file (e.g. by a file manager): its thumbnail comes from the file. */
	@Test
	public void sendsVideoPickedAsFile() throws Exception {
		ChattingActivity a = open();
		File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "trip.mp4");
		Files.write(video.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		String path = video.getAbsolutePath();
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "96");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "96");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		ShadowMediaMetadataRetriever.addFrame(path, 1000000, Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888));
		popupButton(a, R.id.imageView_panel_video, R.id.button_video_local);
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
		assertArrayEquals(Files.readAllBytes(video.toPath()), serverFile(lastSent(4)));
		assertTrue(new File(FileUtil.getChattingFileSaveDir() + "cut_trip.jpg").exists());
	}

	/** The media store, as far as the chat and the system ask it: one video, and file scans. */
	public static class Media extends ContentProvider {
		static String path;
		static String scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", MediaStore.Video.Media.DURATION,
					MediaStore.MediaColumns.DATA });
			c.addRow(new Object[] { 7, 65432, path });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "video/mp4";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Handwriting: the written picture comes back from the handwriting screen and is sent. */
	@Test
	public void sendsHandwriting() throws Exception {
		ChattingActivity a = open();
		a.findViewById(R.id.imageView_panel_control).performClick();
		a.findViewById(R.id.imageView_panel_handWriting).performClick();
		ShadowActivity.IntentForResult write = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(HandWriteActivity.class.getName(), write.intent.getComponent().getClassName());
		assertEquals(180, write.intent.getIntExtra("lineHeight", 0));
		File pic = ChatFixture.picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "hand.png"), 600, 180);
		shadowOf(a).receiveResult(write.intent, Activity.RESULT_OK,
				new Intent().putExtra("filepath", pic.getAbsolutePath()));
		assertArrayEquals(Files.readAllBytes(pic.toPath()), serverFile(lastSent(3)));
	}

	private static void popupButton(ChattingActivity a, int panel, int button) {
		a.findViewById(R.id.imageView_panel_control).performClick();
		a.findViewById(panel).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(button).performClick();
	}

	/** A received picture: a tap downloads it and shows its thumbnail, the next opens it. */
	@Test
	public void downloadsAndOpensReceivedPicture() throws Exception {
		ChatFixture.picture(f.store.getDir().resolve("chat").resolve("20140601100000001").toFile(), 640, 480);
		f.local("p1", LI, session, 3, "20140601100000001", "20140601100000001");
		ChattingActivity a = open();
		idle();
		final ImageView picture = (ImageView) row(a, 0).findViewById(R.id.imageView_chatcontent);
		assertEquals("false", picture.getTag());
		picture.performClick();
		waitFor("the downloaded picture", () -> "true".equals(picture.getTag()));
		picture.performClick();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(ChattingImageActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(FileUtil.getChattingFileSaveDir() + "20140601100000001", view.getStringExtra("filePath"));
		assertArrayEquals(Files.readAllBytes(f.store.getDir().resolve("chat").resolve("20140601100000001")),
				Files.readAllBytes(new File(view.getStringExtra("filePath")).toPath()));
	}

	/** A received voice message: a tap downloads it, the next plays it and marks it read. */
	@Test
	public void downloadsAndPlaysReceivedVoice() throws Exception {
		Files.createDirectories(f.store.getDir().resolve("chat"));
		Files.write(f.store.getDir().resolve("chat").resolve("20140601100000002"), new byte[] { '#', '!', 'A', 'M', 'R', '\n' });
		f.local("v1", LI, session, 2, "20140601100000002", "20140601100000002");
		final String path = FileUtil.getChattingFileSaveDir() + "20140601100000002";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
		ChattingActivity a = open();
		idle();
		final ImageView voice = (ImageView) row(a, 0).findViewById(R.id.imageView_chatcontent_audio);
		voice.performClick();
		waitFor("the downloaded voice", () -> new File(path).exists() && voice.getDrawable() instanceof AnimationDrawable);
		assertArrayEquals(Files.readAllBytes(f.store.getDir().resolve("chat").resolve("20140601100000002")),
				Files.readAllBytes(new File(path).toPath()));
		voice.performClick();
		assertTrue(((AnimationDrawable) voice.getDrawable()).isRunning());
		assertEquals(1, MessageInfoDao.getInstance(f.context).getRecordById("v1").getReadStatus());
	}

	private static View row(ChattingActivity a, int i) {
		ListView l = a.mListView;
		return l.getAdapter().getView(i, null, l);
	}

	/** The poll stores a message from the other user and it shows at once in the open chat. */
	@Test
	public void showsMessageArrivingWhileOpen() throws Exception {
		final ChattingActivity a = open();
		assertEquals(0, a.mListView.getCount());
		f.serverText(LI, session, "在吗");
		SystemPreference.setLastTimeLoginedUserIds(f.context, ZHANG);
		Thread poll = new Thread(() -> GetNoticeTask.getNotice(f.context));
		poll.start();
		waitFor("the arriving message", () -> a.mListView.getCount() == 1);
		poll.join();
		assertEquals("在吗", item(a, 0).getText());
		assertTrue(item(a, 0).isCommingMessage());
	}

	/** Long press on a message, delete: gone from the list, this phone and the server. */
	@Test
	public void deletesMessage() throws Exception {
		f.serverText(LI, session, "请删除");
		String id = f.store.getMessages().get(0).get("Id").asText();
		f.local(id, LI, session, 1, "请删除", id);
		ChattingActivity a = open();
		idle();
		TextView text = (TextView) row(a, 0).findViewById(R.id.tv_chatcontent);
		text.performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(0, a.mListView.getCount());
		assertEquals(null, MessageInfoDao.getInstance(f.context).getRecordById(id));
		waitFor("the server's delete", () -> f.store
				.getMsg(ChatFixture.params("UserId", ZHANG, "timestamp", "0")).get("msg_info").size() == 0);
	}
}
