package com.evlevio.personalcontacts.contacts;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;

import com.evlevio.personalcontacts.entity.ContactDataBean;
import com.evlevio.personalcontacts.entity.EmailDataBean;
import com.evlevio.personalcontacts.entity.PhoneDataBean;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 从vCard文件恢复联系人到通讯录，并在进度框中显示进度
 */
public class ContactHandler {

	private ProgressDialog progressDialog;
	private String message;
	private Context context;
	private Handler handler;
	private String vcfPath;

	public ContactHandler(ProgressDialog progressDialog, String message, Context context, Handler handler) {
		this.progressDialog = progressDialog;
		this.message = message;
		this.context = context;
		this.handler = handler;
	}

	/**
	 * 记下vCard文件，返回其中联系人的数量
	 */
	public int getCount(String vcfPath) throws IOException {
		this.vcfPath = vcfPath;
		int count = 0;
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(vcfPath), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().equalsIgnoreCase("BEGIN:VCARD")) {
					count++;
				}
			}
		} finally {
			reader.close();
		}
		return count;
	}

	/**
	 * 把getCount读过的vCard文件中的联系人逐个写入通讯录
	 */
	public boolean rebackupContact() {
		try {
			List<ContactDataBean> beans = parse(vcfPath);
			for (int i = 0; i < beans.size(); i++) {
				insertContact(context.getContentResolver(), beans.get(i));
				final int progress = i + 1;
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressDialog.setMessage(message);
						progressDialog.setProgress(progress);
					}
				});
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 解析vCard文件：FN为姓名，TEL为电话，EMAIL为邮箱
	 */
	public static List<ContactDataBean> parse(String vcfPath) throws IOException {
		List<ContactDataBean> beans = new ArrayList<ContactDataBean>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(vcfPath), "UTF-8"));
		try {
			ContactDataBean bean = null;
			String line;
			while ((line = reader.readLine()) != null) {
				int colon = line.indexOf(':');
				if (colon < 0) {
					continue;
				}
				String[] params = line.substring(0, colon).split(";");
				String name = params[0].toUpperCase();
				String value = unescape(line.substring(colon + 1));
				String type = "";
				for (int i = 1; i < params.length; i++) {
					type += params[i].toUpperCase();
				}
				if (name.equals("BEGIN")) {
					bean = new ContactDataBean();
					bean.numbers = new ArrayList<PhoneDataBean>();
					bean.emails = new ArrayList<EmailDataBean>();
				} else if (bean == null) {
					continue;
				} else if (name.equals("FN")) {
					bean.name = value;
				} else if (name.equals("TEL")) {
					PhoneDataBean phone = new PhoneDataBean();
					phone.phoneNumber = value;
					phone.phoneType = VCardTypes.phoneType(type);
					bean.numbers.add(phone);
				} else if (name.equals("EMAIL")) {
					EmailDataBean email = new EmailDataBean();
					email.emailAddress = value;
					email.emailType = VCardTypes.emailType(type);
					bean.emails.add(email);
				} else if (name.equals("END")) {
					bean.hasPhoneNumber = bean.numbers.size() > 0;
					beans.add(bean);
					bean = null;
				}
			}
		} finally {
			reader.close();
		}
		return beans;
	}

	private static String unescape(String value) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' && i + 1 < value.length()) {
				char n = value.charAt(++i);
				sb.append(n == 'n' || n == 'N' ? '\n' : n);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static void insertContact(ContentResolver resolver, ContactDataBean bean) {
		Uri rawContactUri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
		long rawContactId = ContentUris.parseId(rawContactUri);

		ContentValues values = new ContentValues();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
		values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, bean.name);
		resolver.insert(ContactsContract.Data.CONTENT_URI, values);

		for (PhoneDataBean phone : bean.numbers) {
			values = new ContentValues();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
			values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone.phoneNumber);
			values.put(ContactsContract.CommonDataKinds.Phone.TYPE, phone.phoneType);
			resolver.insert(ContactsContract.Data.CONTENT_URI, values);
		}
		for (EmailDataBean email : bean.emails) {
			values = new ContentValues();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
			values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
			values.put(ContactsContract.CommonDataKinds.Email.DATA, email.emailAddress);
			values.put(ContactsContract.CommonDataKinds.Email.TYPE, email.emailType);
			resolver.insert(ContactsContract.Data.CONTENT_URI, values);
		}
	}
}
