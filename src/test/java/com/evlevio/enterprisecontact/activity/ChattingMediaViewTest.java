package com.evlevio.enterprisecontact.activity;

import static com.evlevio.enterprisecontact.activity.ChatFixture.LI;
import static com.evlevio.enterprisecontact.activity.ChatFixture.ZHANG;
import static com.evlevio.enterprisecontact.activity.ChatFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.util.FileUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

/** The full-screen picture viewer and the video player, as a chat opens them. */
@RunWith(RobolectricTestRunner.class)
public class ChattingMediaViewTest {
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

	private ChattingActivity chat;

	private ImageView media(int type, String id) {
		f.local(id, LI, session, type, id, id);
		ChattingActivity a = chat = Robolectric.buildActivity(ChattingActivity.class,
				new Intent(f.context, ChattingActivity.class).putExtra("SESSIONID", session)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView l = a.mListView;
		return (ImageView) l.getAdapter().getView(0, null, l).findViewById(R.id.imageView_chatcontent);
	}

	/** A received picture opens full screen; the back button closes it. */
	@Test
	public void showsPictureFullScreen() throws Exception {
		String id = "20140601100000003";
		ChatFixture.picture(new File(FileUtil.getChattingFileSaveDir() + id), 640, 480);
		FileUtil.genResizeImage(new File(FileUtil.getChattingFileSaveDir() + id), 280, 200);
		ImageView row = media(3, id);
		row.performClick();
		Intent open = shadowOf(chat).getNextStartedActivity();
		ChattingImageActivity viewer = Robolectric.buildActivity(ChattingImageActivity.class, open).setup().get();
		ImageView picture = (ImageView) viewer.findViewById(R.id.chattingImageView);
		Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		assertEquals(640, shown.getWidth());
		viewer.findViewById(R.id.button_chat_image_back).performClick();
		assertTrue(viewer.isFinishing());
	}

	/** A received video: a tap downloads it and makes its thumbnail, the next plays it. */
	@Test
	public void downloadsAndPlaysVideo() throws Exception {
		String id = "20140601100000004";
		Files.createDirectories(f.store.getDir().resolve("chat"));
		Files.write(f.store.getDir().resolve("chat").resolve(id), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		String path = FileUtil.getChattingFileSaveDir() + id;
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "96");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "96");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		ShadowMediaMetadataRetriever.addFrame(path, 1000000, Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888));
		final ImageView row = media(4, id);
		assertEquals("false", row.getTag());
		row.performClick();
		waitFor("the downloaded video", () -> "true".equals(row.getTag()));
		assertTrue(new File(FileUtil.getChattingFileSaveDir() + "cut_" + id).exists());
		assertEquals(8, new File(path).length());
		row.performClick();
		Intent open = shadowOf(chat).getNextStartedActivity();
		assertEquals(path, open.getStringExtra("filePath"));
		ChattingVideoActivity player = Robolectric.buildActivity(ChattingVideoActivity.class, open).setup().get();
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
		assertEquals(path, video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		player.findViewById(R.id.button_chat_video_back).performClick();
		assertTrue(player.isFinishing());
	}
}
