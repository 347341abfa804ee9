package com.evlevio.personalcontacts.activity;

import static com.evlevio.personalcontacts.PhoneData.addCall;
import static com.evlevio.personalcontacts.PhoneData.addContact;
import static com.evlevio.personalcontacts.PhoneData.addSms;
import static com.evlevio.personalcontacts.PhoneData.context;
import static com.evlevio.personalcontacts.PhoneData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.DepartmentInfo;
import com.evlevio.enterprisecontact.model.Node;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.db.DepartmentInfoDao;
import com.evlevio.enterprisecontact.util.db.UserInfoDao;
import com.evlevio.personalcontacts.PhoneData;
import com.evlevio.personalcontacts.contacts.ContactDetailActivity;
import com.evlevio.personalcontacts.csv.ExportVCardActivity;
import com.evlevio.personalcontacts.csv.ImportProVCardActivity;
import com.evlevio.personalcontacts.entity.CallLogDataBean;
import com.evlevio.personalcontacts.entity.ContactDataBean;
import com.evlevio.personalcontacts.entity.SmsThreadDataBean;
import com.evlevio.personalcontacts.sms.AddRemoveContactToGroupActivity;
import com.evlevio.personalcontacts.sms.EditMsgActivity;
import com.evlevio.personalcontacts.sms.SmsChatMsgActivity;
import com.evlevio.personalcontacts.view.AlphabetListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

/**
 * The personal section's jobs, each through its host as a tel: intent starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalTabActivityTest {

	@Before
	public void setUp() throws Exception {
		PhoneData.register();
	}

	@After
	public void tearDown() {
		// the signed-in user is kept in a static; the next test reads it afresh
		GlobalUtil.setUserInfo(null);
	}

	/** Starts the activity the manifest gives a dial intent for the number, as the phone does. */
	private PersonalTabActivity startWithTel(String number) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		ResolveInfo info = context().getPackageManager().resolveActivity(intent, 0);
		assertEquals(PersonalTabActivity.class.getName(), info.activityInfo.name);
		return Robolectric.buildActivity(PersonalTabActivity.class, intent).setup().get();
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static int count(Uri uri, String where) {
		Cursor c = context().getContentResolver().query(uri, null, where, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void dialer_prefillsTelNumber_callsTypedNumber_mergesFiltersAndNamesLog() throws Exception {
		addContact("Alice", new String[] { "10086" });
		UserInfo bob = new UserInfo();
		bob.setId("u1");
		bob.setUserName("Bob");
		bob.setCellPhone("10010");
		UserInfoDao.getInstance(context()).addRecord(bob, false);
		addCall("10086", CallLog.Calls.INCOMING_TYPE, 1);
		addCall("10010", CallLog.Calls.MISSED_TYPE, 2);
		addCall("10086", CallLog.Calls.OUTGOING_TYPE, 3);

		PersonalTabActivity host = startWithTel("95588");
		EditText dial = (EditText) host.findViewById(R.id.ediDial);
		assertEquals("95588", dial.getText().toString());
		final ListView log = (ListView) host.findViewById(R.id.list1);
		waitFor(() -> log.getAdapter().getCount() == 2 && "Bob".equals(((CallLogDataBean) log.getAdapter().getItem(1)).contactName));
		CallLogDataBean first = (CallLogDataBean) log.getAdapter().getItem(0);
		assertEquals("10086", first.number);
		assertEquals("Alice", first.contactName);
		assertEquals(2, first.callCount);

		// keys sound their tone and vibrate when the setting is on; a silent phone plays no tone
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("enableDialVibrator", true).commit();
		host.findViewById(R.id.call_log_keyboard_1).performClick();
		waitFor(() -> host.findViewById(R.id.personal_tab_call).getVisibility() == View.VISIBLE);
		assertEquals("955881", dial.getText().toString());
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
		assertEquals(ToneGenerator.TONE_DTMF_1, ShadowToneGenerator.getPlayedTones().get(0).type());
		assertEquals(20, shadowOf((Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		((AudioManager) context().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		host.findViewById(R.id.call_log_keyboard_2).performClick();
		host.findViewById(R.id.call_log_del_number).performClick();
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
		assertEquals("955881", dial.getText().toString());
		host.findViewById(R.id.personal_tab_call).performClick();
		waitFor(() -> true);
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:955881", call.getDataString());
		assertEquals("", dial.getText().toString());

		// the filter panel: item 3 keeps the missed calls
		host.findViewById(R.id.btn_settings).performClick();
		ListView filters = (ListView) host.findViewById(R.id.list);
		filters.performItemClick(null, 3, 3);
		waitFor(() -> log.getAdapter().getCount() == 1 && "10010".equals(((CallLogDataBean) log.getAdapter().getItem(0)).number));
	}

	@Test
	public void dialer_emptyTelShowsAnEmptyNumber() throws Exception {
		PersonalTabActivity host = startWithTel("");
		assertEquals("", ((EditText) host.findViewById(R.id.ediDial)).getText().toString());
	}

	@Test
	public void callLogDetail_showsHistory_smsAndClear() throws Exception {
		addContact("Alice", new String[] { "10086" });
		addSms("10086", 1, true, "call me", 9);
		addCall("10086", CallLog.Calls.INCOMING_TYPE, 1);
		addCall("10086", CallLog.Calls.MISSED_TYPE, 2);
		addCall("10010", CallLog.Calls.OUTGOING_TYPE, 3);
		PersonalTabActivity host = startWithTel("1");
		final ListView log = (ListView) host.findViewById(R.id.list1);
		waitFor(() -> log.getAdapter().getCount() == 2);

		log.performItemClick(null, 0, 0);
		CallLogDetailActivity detail = start(CallLogDetailActivity.class, nextStarted());
		ListView history = (ListView) detail.findViewById(R.id.call_log_detail_listView);
		assertEquals(2, history.getAdapter().getCount());

		detail.findViewById(R.id.call_log_detail_call).performClick();
		assertEquals("tel:10086", nextStarted().getDataString());
		detail.findViewById(R.id.call_log_detail_sent).performClick();
		Intent sms = nextStarted();
		assertEquals(SmsChatMsgActivity.class.getName(), sms.getComponent().getClassName());
		assertEquals("10086", sms.getStringExtra("number"));
		// the conversation opened by number is the number's thread, with the contact's details
		SmsChatMsgActivity chat = start(SmsChatMsgActivity.class, sms);
		final ListView bubbles = (ListView) chat.findViewById(R.id.listview);
		waitFor(() -> bubbles.getAdapter() != null && bubbles.getAdapter().getCount() == 1);
		chat.findViewById(R.id.right_btn).performClick();
		ContactDetailActivity contact = start(ContactDetailActivity.class, nextStarted());
		assertEquals("Alice", ((TextView) contact.findViewById(R.id.username)).getText().toString());

		detail.findViewById(R.id.call_log_detail_clear).performClick();
		assertEquals(0, history.getAdapter().getCount());
		assertEquals(0, count(CallLog.Calls.CONTENT_URI, "number='10086'"));
		assertEquals(1, count(CallLog.Calls.CONTENT_URI, null));
	}

	@Test
	public void contacts_lettersAndDetail_callSmsAndEmail() throws Exception {
		addContact("Bob", new String[] { "13900000002" });
		addContact("Anna", new String[] { "13900000001", "010-5550" }, "anna@work.com", "anna@home.com");
		PersonalTabActivity host = startWithTel("1");
		host.findViewById(R.id.personal_tab_contacts).performClick();
		waitFor(() -> host.findViewById(R.id.list_view) != null);
		final ListView list = ((AlphabetListView) host.findViewById(R.id.list_view)).mListView;
		waitFor(() -> list.getAdapter().getCount() == 5);
		String[] rows = new String[5];
		for (int i = 0; i < 5; i++) {
			rows[i] = ((ContactDataBean) list.getAdapter().getItem(i)).name;
		}
		assertEquals("显示2位联系人|A|Anna|B|Bob", String.join("|", rows));

		// touching B on the letter strip shows B over the list
		AlphabetListView letters = (AlphabetListView) host.findViewById(R.id.list_view);
		View strip = host.findViewById(R.id.ss);
		float pad = strip.getWidth() / 4;
		float y = 2 * pad + (strip.getHeight() - 4 * pad) * 1.5f / 27;
		strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, strip.getWidth() / 2, y, 0));
		assertEquals("B", letters.mTextView.getText().toString());
		assertEquals(View.VISIBLE, letters.mTextView.getVisibility());

		list.performItemClick(null, 2, 0);
		ContactDetailActivity detail = start(ContactDetailActivity.class, nextStarted());
		assertEquals("Anna", ((TextView) detail.findViewById(R.id.username)).getText().toString());
		LinearLayout tel = (LinearLayout) detail.findViewById(R.id.tel_layout);
		assertEquals(2, tel.getChildCount());
		assertEquals(2, ((LinearLayout) detail.findViewById(R.id.email_layout)).getChildCount());

		tel.getChildAt(0).performClick();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000001", call.getDataString());
		tel.getChildAt(0).findViewById(R.id.contact_detail_phone_item_sms).performClick();
		Intent sms = nextStarted();
		assertEquals(SmsChatMsgActivity.class.getName(), sms.getComponent().getClassName());
		assertEquals("13900000001", sms.getStringExtra("number"));
		View email = ((LinearLayout) detail.findViewById(R.id.email_layout)).getChildAt(0);
		email.findViewById(R.id.contact_detail_email_item_send).performClick();
		Intent mail = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + ((TextView) email.findViewById(R.id.contact_detail_email_item_address)).getText(),
				mail.getDataString());
	}

	@Test
	public void sms_threadsNamedWithUnread_open_sendLongText_newMessage_callAndDeleteThread() throws Exception {
		addContact("Anna", new String[] { "10086" });
		addSms("1065502004955590", 2, true, "sent one", 5);
		addSms("10086", 1, false, "hello", 2);
		addSms("10086", 1, false, "again", 1);
		PersonalTabActivity host = startWithTel("1");
		host.findViewById(R.id.personal_tab_sms).performClick();
		waitFor(() -> host.findViewById(R.id.lvSms) != null);
		final ListView threads = (ListView) host.findViewById(R.id.lvSms);
		waitFor(() -> threads.getAdapter().getCount() == 2
				&& "Anna".equals(((SmsThreadDataBean) threads.getAdapter().getItem(0)).contactName)
				&& ((SmsThreadDataBean) threads.getAdapter().getItem(0)).unreadCount == 2);

		// open the thread: it shows its messages and is marked read
		threads.performItemClick(null, 0, 0);
		final SmsChatMsgActivity chat = start(SmsChatMsgActivity.class, nextStarted());
		final ListView bubbles = (ListView) chat.findViewById(R.id.listview);
		waitFor(() -> bubbles.getAdapter() != null && bubbles.getAdapter().getCount() == 2);
		waitFor(() -> count(Uri.parse("content://sms"), "read=0") == 0);

		// a text over 70 characters goes in parts; the sent report stores it once, whole, as sent
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 12; i++) {
			text.append("part ").append(i).append(' ');
		}
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("10086", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		for (int i = 0; i < 2; i++) {
			chat.sendOrderedBroadcast(new Intent("com.personalcontacts.sms.SEND_RECEIVER"), null, null, null, Activity.RESULT_OK, null, null);
			waitFor(() -> true);
		}
		waitFor(() -> count(Uri.parse("content://sms"), "type=2 and address='10086'") == 1);
		assertEquals(1, count(Uri.parse("content://sms"), "type=2 and body='" + text.toString().trim() + "'"));

		// a new message to a contact picked from the phone book
		host.findViewById(R.id.btn_newsms).performClick();
		EditMsgActivity edit = start(EditMsgActivity.class, nextStarted());
		edit.findViewById(R.id.edit_msg_add).performClick();
		final AddRemoveContactToGroupActivity pick = start(AddRemoveContactToGroupActivity.class, nextStarted());
		final ListView people = (ListView) pick.findViewById(R.id.Lsv_contacts_group);
		waitFor(() -> people.getAdapter().getCount() == 1 && people.getChildCount() == 1);
		people.performItemClick(people.getChildAt(0), 0, people.getItemIdAtPosition(0));
		pick.findViewById(R.id.btnSure_group).performClick();
		waitFor(() -> pick.isFinishing());
		shadowOf(edit).receiveResult(new Intent(edit, AddRemoveContactToGroupActivity.class),
				shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals("Anna", ((EditText) edit.findViewById(R.id.edit_msg_recipients)).getText().toString());
		((EditText) edit.findViewById(R.id.et_sendmessage)).setText("see you");
		edit.findViewById(R.id.btn_send).performClick();
		assertEquals("see you", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertEquals(1, count(Uri.parse("content://sms"), "type=2 and address='10086' and body='see you'"));

		// the long-press menu: call a thread's (long) number, delete the thread
		MessageFragment messages = (MessageFragment) host.getSupportFragmentManager().findFragmentByTag("personal_tab_2");
		messages.onContextItemSelected(menuItem(2, position(threads, "1065502004955590")));
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:1065502004955590", call.getDataString());
		messages.onContextItemSelected(menuItem(1, position(threads, "1065502004955590")));
		waitFor(() -> threads.getAdapter().getCount() == 1);
		assertEquals(0, count(Uri.parse("content://sms"), "address='1065502004955590'"));
	}

	@Test
	public void newMessage_toAPersonPickedInTheEnterpriseTree() throws Exception {
		DepartmentInfo sales = new DepartmentInfo();
		sales.setId("d1");
		sales.setDepartmentName("Sales");
		sales.setEnterpriseId("e1");
		sales.setParentId("0");
		DepartmentInfoDao.getInstance(context()).addRecord(sales, false);
		UserInfo carol = new UserInfo();
		carol.setId("u2");
		carol.setUserName("Carol");
		carol.setCellPhone("13700000003");
		carol.setDepartmentId("d1");
		carol.setEnterpriseId("e1");
		UserInfoDao.getInstance(context()).addRecord(carol, false);
		GlobalUtil.setUserInfo(carol);

		PersonalTabActivity host = startWithTel("1");
		host.findViewById(R.id.personal_tab_sms).performClick();
		waitFor(() -> host.findViewById(R.id.btn_newsms) != null);
		host.findViewById(R.id.btn_newsms).performClick();
		EditMsgActivity edit = start(EditMsgActivity.class, nextStarted());
		edit.findViewById(R.id.edit_msg_add).performClick();
		final AddRemoveContactToGroupActivity pick = start(AddRemoveContactToGroupActivity.class, nextStarted());
		pick.findViewById(R.id.button_contact_yunduan).performClick();
		final ListView tree = (ListView) pick.findViewById(R.id.Lsv_contacts_group);
		waitFor(() -> tree.getAdapter().getCount() == 2 && tree.getChildCount() == 2);
		// select all, then none, on the tree
		pick.findViewById(R.id.btnSelectAllOrUnselectAll).performClick();
		assertTrue(((Node) tree.getAdapter().getItem(1)).isChecked());
		pick.findViewById(R.id.btnSelectAllOrUnselectAll).performClick();
		assertFalse(((Node) tree.getAdapter().getItem(1)).isChecked());
		tree.getChildAt(1).findViewById(R.id.chbSelect).performClick();
		pick.findViewById(R.id.btnSure_group).performClick();
		waitFor(() -> pick.isFinishing());
		assertEquals("13700000003", shadowOf(pick).getResultIntent().getStringArrayExtra("num")[0]);
		shadowOf(edit).receiveResult(new Intent(edit, AddRemoveContactToGroupActivity.class),
				shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals("Carol", ((EditText) edit.findViewById(R.id.edit_msg_recipients)).getText().toString());
		((EditText) edit.findViewById(R.id.et_sendmessage)).setText("meeting at 3");
		edit.findViewById(R.id.btn_send).performClick();
		assertEquals("13700000003", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
	}

	private static int position(ListView threads, String address) {
		for (int i = 0; i < threads.getAdapter().getCount(); i++) {
			if (address.equals(((SmsThreadDataBean) threads.getAdapter().getItem(i)).address)) {
				return i;
			}
		}
		throw new AssertionError("no thread for " + address);
	}

	/** The context-menu item as the list's long press gives it. */
	private static MenuItem menuItem(int id, final int position) {
		RoboMenuItem item = new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		};
		item.setGroupId(0);
		return item;
	}

	@Test
	public void personalCentre_registerBackUpAndRestoreContactsAndSms_logOutAndIn() throws Exception {
		stubserver.EnterpriseServer server = stubserver.EnterpriseServer.start();
		try {
			addContact("Anna", new String[] { "13900000001" }, "anna@work.com");
			addSms("10086", 1, true, "hello", 2);
			addSms("10086", 2, true, "hi", 1);
			final PersonalTabActivity host = startWithTel("1");
			host.findViewById(R.id.personal_tab_settings).performClick();
			waitFor(() -> host.findViewById(R.id.login_login_btn) != null);

			// empty fields are refused
			host.findViewById(R.id.login_login_btn).performClick();
			assertEquals("用户名不能为空!", String.valueOf(((EditText) host.findViewById(R.id.login_user_edit)).getError()));

			host.findViewById(R.id.register_user).performClick();
			ProRegisterActivity reg = start(ProRegisterActivity.class, nextStarted());
			String account = "anna" + System.currentTimeMillis();
			((EditText) reg.findViewById(R.id.login_user_edit)).setText(account);
			((EditText) reg.findViewById(R.id.login_passwd_edit)).setText("pw1");
			((EditText) reg.findViewById(R.id.login_confirm_passwd_edit)).setText("pw1");
			reg.findViewById(R.id.register_ok).performClick();
			waitFor(() -> reg.isFinishing() && host.findViewById(R.id.RelativeLayout_Item_3) != null);

			// SMS backup, then restore into an emptied store
			host.findViewById(R.id.RelativeLayout_Item_3).performClick();
			confirm();
			waitFor(() -> "备份成功!".equals(ShadowToast.getTextOfLatestToast()));
			context().getContentResolver().delete(Uri.parse("content://sms"), null, null);
			host.findViewById(R.id.RelativeLayout_Item_4).performClick();
			confirm();
			waitFor(() -> "恢复成功!".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(2, count(Uri.parse("content://sms"), "address='10086'"));

			// contacts backup, then restore into an emptied phone book
			ShadowToast.reset();
			host.findViewById(R.id.RelativeLayout_Item_1).performClick();
			final ExportVCardActivity export = start(ExportVCardActivity.class, nextStarted());
			waitFor(() -> export.isFinishing() && "备份成功!".equals(ShadowToast.getTextOfLatestToast()));
			context().getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
			host.findViewById(R.id.RelativeLayout_Item_2).performClick();
			confirm();
			final ImportProVCardActivity restore = start(ImportProVCardActivity.class, nextStarted());
			waitFor(() -> restore.isFinishing());
			assertEquals("恢复成功!", ShadowToast.getTextOfLatestToast());
			assertEquals(1, count(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "data1='13900000001' and display_name='Anna'"));
			assertEquals(1, count(ContactsContract.CommonDataKinds.Email.CONTENT_URI, "data1='anna@work.com'"));

			host.findViewById(R.id.right_btn).performClick();
			waitFor(() -> host.findViewById(R.id.login_login_btn) != null);
			((EditText) host.findViewById(R.id.login_user_edit)).setText(account);
			((EditText) host.findViewById(R.id.login_passwd_edit)).setText("pw1");
			host.findViewById(R.id.login_login_btn).performClick();
			waitFor(() -> host.findViewById(R.id.RelativeLayout_Item_1) != null);
		} finally {
			server.stop();
		}
	}

	@Test
	public void personalCentre_twoChineseNamesRegisterAsTwoAccounts() throws Exception {
		stubserver.EnterpriseServer server = stubserver.EnterpriseServer.start();
		try {
			final PersonalTabActivity host = startWithTel("1");
			host.findViewById(R.id.personal_tab_settings).performClick();
			for (String name : new String[] { "张三", "李四" }) {
				waitFor(() -> host.findViewById(R.id.register_user) != null);
				host.findViewById(R.id.register_user).performClick();
				ProRegisterActivity reg = start(ProRegisterActivity.class, nextStarted());
				final EditText user = (EditText) reg.findViewById(R.id.login_user_edit);
				user.setText(name);
				((EditText) reg.findViewById(R.id.login_passwd_edit)).setText("pw1");
				((EditText) reg.findViewById(R.id.login_confirm_passwd_edit)).setText("pw1");
				reg.findViewById(R.id.register_ok).performClick();
				waitFor(() -> reg.isFinishing() || user.getError() != null);
				assertTrue(name + ": " + user.getError(), reg.isFinishing());
				waitFor(() -> host.findViewById(R.id.RelativeLayout_Item_3) != null);
				host.findViewById(R.id.right_btn).performClick(); // log out, back to the login form
			}
		} finally {
			server.stop();
		}
	}

	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
