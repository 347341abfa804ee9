package com.evlevio.enterprisecontact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.evlevio.enterprisecontact.Phone;
import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.FavoriteUserInfo;
import com.evlevio.enterprisecontact.model.Node;
import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.db.FavoriteUserInfoDao;
import com.evlevio.nm.handwritinglib.HandWriteActivity;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.EnterpriseServer;

/**
 * Group SMS as the More tab and the main menu start it: pick recipients, write, attach, hand over
 * to the SMS app.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSmsTest {
	private EnterpriseServer server;
	private Phone phone = new Phone();

	@Before
	public void setUp() throws Exception {
		server = EnterpriseServer.start();
		SignedIn.as("13800000001", "zw2014");
	}

	@After
	public void tearDown() {
		GlobalUtil.hiddenNumbers = ",";
		server.stop();
	}

	/**
	 * By department: a checked department sends to its and its sub-departments' people; a refused
	 * upload is reported, an uploaded handwriting adds its short link to the text.
	 */
	@Test
	public void byDepartmentFromTheMoreTab() throws Exception {
		EnterpriseContactMain main = SignedIn.main(phone);
		MoreActivity more = SignedIn.tab(main, R.string.tab_item_more, MoreActivity.class);
		more.findViewById(R.id.to_mutiSendMessageBtn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		MutiSendMessageActivity sms = phone.runUntil(MutiSendMessageActivity.class, 60000);

		// the 技术部 row's check box: its users and those of its sub-departments
		ListView tree = (ListView) sms.findViewById(R.id.code_list);
		phone.runUntil(() -> tree.getAdapter() != null && tree.getAdapter().getCount() == 4, 60000);
		int row = row(tree, "技术部");
		CheckBox box = (CheckBox) tree.getAdapter().getView(row, null, tree).findViewById(R.id.chbSelect);
		box.performClick();

		EditText text = (EditText) sms.findViewById(R.id.et_sendmessage);
		text.setText("周五开会");
		// an upload the server refuses (an empty file) is reported
		attachHandwriting(sms, File.createTempFile("empty", ".png"));
		assertEquals("文件上传失败", toast());
		attachHandwriting(sms, noteFile());
		for (int i = 0; i < 3000 && !text.getText().toString().contains("/s/"); i++) {
			idle();
		}
		assertTrue(text.getText().toString(), text.getText().toString().startsWith("周五开会 http://127.0.0.1:"));

		sms.findViewById(R.id.btn_send).performClick();
		Intent sent = handedOver();
		assertEquals(Intent.ACTION_SENDTO, sent.getAction());
		assertEquals("smsto:13800000002;13800000003;", sent.getData().toString());
		assertEquals(text.getText().toString(), sent.getStringExtra("sms_body"));
	}

	/** With two top-level departments (a second one added to the seed), the department tree shows both. */
	@Test
	public void byDepartmentShowsEveryTopLevelDepartment() throws Exception {
		ObjectNode seed = (ObjectNode) new ObjectMapper().readTree(new File("stubs/stubserver/seed.json"));
		seed.withArray("departments").addObject().put("Id", "20140000000000106").put("idx", "002")
				.put("departmentName", "星河分公司").put("firstChar", "x").put("parentId", "0")
				.put("enterpriseId", "20140000000000001");
		File seedFile = File.createTempFile("seed", ".json");
		seedFile.deleteOnExit();
		new ObjectMapper().writeValue(seedFile, seed);
		server.stop();
		System.setProperty("stub.server.seed", seedFile.getPath());
		server = EnterpriseServer.start();
		System.clearProperty("stub.server.seed");

		EnterpriseContactMain main = SignedIn.main(phone);
		MoreActivity more = SignedIn.tab(main, R.string.tab_item_more, MoreActivity.class);
		more.findViewById(R.id.to_mutiSendMessageBtn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		MutiSendMessageActivity sms = phone.runUntil(MutiSendMessageActivity.class, 60000);
		ListView tree = (ListView) sms.findViewById(R.id.code_list);
		phone.runUntil(() -> tree.getAdapter() != null && tree.getAdapter().getCount() == 3, 60000);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < tree.getAdapter().getCount(); i++) {
			rows.add(((Node) tree.getAdapter().getItem(i)).getText());
		}
		// the enterprise, then its two top-level departments
		assertEquals("[星河科技有限公司, 星河科技有限公司, 星河分公司]", rows.toString());
	}

	/**
	 * By favourite group: the default group's members, numbers masked on screen but sent in full;
	 * a refused upload is reported and leaves the text; the draft is kept.
	 */
	@Test
	public void byFavouriteGroupFromTheMainMenu() throws Exception {
		String me = GlobalUtil.getUserInfo(RuntimeEnvironment.getApplication()).getId();
		favourite(me, "20140000000001002");
		favourite(me, "20140000000001004");
		GlobalUtil.hiddenNumbers = ",13800000004,";
		EnterpriseContactMain main = SignedIn.main(phone);
		assertTrue(shadowOf(main).clickMenuItem(5));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlertDialog groups = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(groups).clickOnItem(0);
		groups.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SendSmsActivity sms = phone.runUntil(SendSmsActivity.class, 60000);

		ListView users = (ListView) sms.findViewById(R.id.sendsms_user_list);
		assertEquals("刘洋(1380000****)", rowText(users, 0));
		assertEquals("李娜(13800000002)", rowText(users, 1));
		EditText text = (EditText) sms.findViewById(R.id.et_sendmessage);
		text.setText("周五开会");
		assertEquals("周五开会", SystemPreference.getSmsDraft(sms));

		// a picture from the gallery (the phone has an SD card), which the server refuses (an
		// empty file): reported
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sms.findViewById(R.id.imageView_panel_image).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.button_pic_local).performClick();
		Intent gallery = forResult(sms);
		shadowOf(sms).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(File.createTempFile("empty", ".jpg"))));
		assertEquals("文件上传失败", toast());
		assertEquals("周五开会", text.getText().toString());

		sms.findViewById(R.id.btn_send).performClick();
		Intent sent = handedOver();
		assertEquals(Intent.ACTION_SENDTO, sent.getAction());
		assertEquals(new HashSet<String>(Arrays.asList("13800000002", "13800000004")),
				new HashSet<String>(Arrays.asList(sent.getData().getSchemeSpecificPart().split(";"))));
		assertEquals("周五开会", sent.getStringExtra("sms_body"));
	}

	/** The handwriting screen, started from the attachment panel, hands back its picture. */
	private static void attachHandwriting(Activity sms, File note) {
		sms.findViewById(R.id.imageView_panel_handWriting).performClick();
		Intent handwriting = forResult(sms);
		assertEquals(HandWriteActivity.class.getName(), handwriting.getComponent().getClassName());
		shadowOf(sms).receiveResult(handwriting, Activity.RESULT_OK,
				new Intent().putExtra("filepath", note.getAbsolutePath()));
	}

	private static void favourite(String groupId, String userId) {
		FavoriteUserInfo f = new FavoriteUserInfo();
		f.setGroupId(groupId);
		f.setFavoriteUserId(userId);
		f.setSyncTag(1);
		FavoriteUserInfoDao.getInstance(RuntimeEnvironment.getApplication()).addRecord(f);
	}

	private static String rowText(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.sendsmsitemUserNameTextView)).getText().toString();
	}

	/** A small file as the handwriting screen leaves it. */
	static File noteFile() throws Exception {
		File note = File.createTempFile("note", ".png");
		FileOutputStream out = new FileOutputStream(note);
		out.write(new byte[] { 1, 2, 3, 4, 5, 6 });
		out.close();
		return note;
	}

	/** The screen the activity started for a result (the plain starts before it passed over). */
	private static Intent forResult(Activity activity) {
		ShadowActivity.IntentForResult next;
		do {
			next = shadowOf(activity).getNextStartedActivityForResult();
		} while (next.requestCode < 0);
		return next.intent;
	}

	/** The intent the app hands to the SMS app, once it comes. */
	static Intent handedOver() throws Exception {
		Intent sent = null;
		for (int i = 0; i < 3000 && (sent == null || !Intent.ACTION_SENDTO.equals(sent.getAction())); i++) {
			idle();
			sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull(sent);
		return sent;
	}

	/** The text of the next toast shown. */
	static String toast() throws Exception {
		ShadowToast.reset();
		for (int i = 0; i < 3000 && ShadowToast.getLatestToast() == null; i++) {
			idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	static int row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(((Node) list.getAdapter().getItem(i)).getText())) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}

	static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(20);
	}
}
