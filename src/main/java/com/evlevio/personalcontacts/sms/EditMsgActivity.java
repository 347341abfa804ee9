package com.evlevio.personalcontacts.sms;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.ToastUtil;
import com.evlevio.personalcontacts.utils.SmsUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 新建短信（也用于转发）：收信人可手动输入，或从本地联系人和企业通讯录中选择；可同时发给多人
 */
public class EditMsgActivity extends Activity implements View.OnClickListener {

	private static final int REQUEST_PICK_CONTACTS = 1;

	private EditText etRecipients;
	private EditText etContent;
	private GlobalUtil mAPP;
	/** 已选收信人 号码-姓名 */
	private LinkedHashMap<String, String> recipients = new LinkedHashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_msg);
		mAPP = (GlobalUtil) getApplication();
		etRecipients = (EditText) findViewById(R.id.edit_msg_recipients);
		etContent = (EditText) findViewById(R.id.et_sendmessage);
		// 转发时带入原短信内容
		String body = getIntent().getStringExtra("body");
		if (body != null) {
			etContent.setText(body);
		}
		((Button) findViewById(R.id.btn_back)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_send)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.edit_msg_add)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.edit_msg_add:
			// 选择页面根据hsp预先勾选已有的收信人
			readRecipients();
			mAPP.setHsp(new LinkedHashMap<String, String>(recipients));
			startActivityForResult(new Intent(this, AddRemoveContactToGroupActivity.class), REQUEST_PICK_CONTACTS);
			break;
		case R.id.btn_send:
			send();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK_CONTACTS && resultCode == AddRemoveContactToGroupActivity.RESULT_BTN_SURE && data != null) {
			String[] num = data.getStringArrayExtra("num");
			String[] name = data.getStringArrayExtra("name");
			recipients.clear();
			for (int i = 0; num != null && i < num.length; i++) {
				recipients.put(num[i], name != null && i < name.length ? name[i] : num[i]);
			}
			showRecipients();
		}
	}

	/**
	 * 收信栏中以逗号分隔；与已选收信人姓名相同的项保留原号码，其他项作为号码
	 */
	private void readRecipients() {
		LinkedHashMap<String, String> typed = new LinkedHashMap<String, String>();
		for (String item : etRecipients.getText().toString().split("[,，;；]")) {
			item = item.trim();
			if (item.equals("")) {
				continue;
			}
			String number = item;
			for (String key : recipients.keySet()) {
				if (item.equals(recipients.get(key)) || item.equals(key)) {
					number = key;
					break;
				}
			}
			typed.put(number, recipients.containsKey(number) ? recipients.get(number) : number);
		}
		recipients = typed;
	}

	private void showRecipients() {
		StringBuilder sb = new StringBuilder();
		for (String name : recipients.values()) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(name);
		}
		etRecipients.setText(sb.toString());
	}

	private void send() {
		readRecipients();
		String content = etContent.getText().toString().trim();
		if (recipients.isEmpty()) {
			etRecipients.setError("收信人不能为空!");
			return;
		}
		if (content.equals("")) {
			etContent.setError("内容不能为空!");
			return;
		}
		SmsManager sms = SmsManager.getDefault();
		for (String number : recipients.keySet()) {
			// 超过70个字的短信分条发送
			if (content.length() > 70) {
				ArrayList<String> msgs = sms.divideMessage(content);
				for (String msg : msgs) {
					sms.sendTextMessage(number, null, msg, null, null);
				}
			} else {
				sms.sendTextMessage(number, null, content, null, null);
			}
			ContentValues cv = new ContentValues();
			cv.put("date", System.currentTimeMillis());
			cv.put("read", 1);
			cv.put("type", 2);
			cv.put("address", number);
			cv.put("body", content);
			getContentResolver().insert(SmsUtil.BASE_SMS_URI, cv);
		}
		ToastUtil.makeText(this, "发送成功!", 3000).show();
		finish();
	}
}
