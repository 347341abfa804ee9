package com.evlevio.enterprisecontact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.evlevio.enterprisecontact.Phone;
import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.util.GlobalUtil;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.EnterpriseServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateUserInfoActivityTest {
	private static final String ME = "20140000000001001";
	private EnterpriseServer server;
	private Phone phone = new Phone();

	@Before
	public void setUp() throws Exception {
		server = EnterpriseServer.start();
		SignedIn.as("13800000001", "zw2014");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The More tab opens the profile filled from the signed-in user; edited fields and an avatar
	 * picked from the album and cropped are saved to the server in one multipart request, and the
	 * user the app keeps carries the server's new picture.
	 */
	@Test
	public void profileAndAvatarSaveToTheServer() {
		MoreActivity more = SignedIn.tab(SignedIn.main(phone), R.string.tab_item_more, MoreActivity.class);
		more.findViewById(R.id.to_updateUserInfoBtn).performClick();
		UpdateUserInfoActivity profile = phone.runUntil(UpdateUserInfoActivity.class, 60000);
		assertEquals("张伟", field(profile, R.id.userNickName).getText().toString());
		assertEquals("zhangwei@example.com", field(profile, R.id.userEmail).getText().toString());
		field(profile, R.id.user_jobnumber_et).setText("B-12");
		field(profile, R.id.user_carnumber_et).setText("蒙a12345");
		field(profile, R.id.userDuty).setText("副主任");

		profile.findViewById(R.id.tablerow_userimage).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult album = next(profile, Intent.ACTION_CHOOSER);
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) album.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(profile).receiveResult(album.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult crop = next(profile, "com.android.camera.action.CROP");
		assertEquals(200, crop.intent.getIntExtra("outputX", 0));
		shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idle();

		profile.findViewById(R.id.buttonTitleRefresh).performClick();
		phone.runUntil(() -> ShadowToast.getLatestToast() != null, 60000);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		ObjectNode me = server.getStore().getUser(ME);
		assertEquals("B-12", me.get("job_number").asText());
		assertEquals("蒙a12345", me.get("plate_number").asText());
		assertEquals("副主任", me.get("duty").asText());
		String picture = me.get("picture").asText();
		assertTrue(picture, picture.startsWith(ME));
		// the app keeps picture names to letters, digits, dots and commas
		assertEquals(picture.replaceAll("[^0-9a-zA-Z.,]", ""), GlobalUtil.getUserInfo(profile).getPicture());
	}

	/** The next request for a result the screen made with that action. */
	private static IntentForResult next(Activity a, String action) {
		IntentForResult r;
		do {
			r = shadowOf(a).getNextStartedActivityForResult();
		} while (r != null && !action.equals(r.intent.getAction()));
		return r;
	}

	private static EditText field(Activity a, int id) {
		return (EditText) a.findViewById(id);
	}
}
