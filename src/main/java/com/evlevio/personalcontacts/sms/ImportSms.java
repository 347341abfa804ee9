package com.evlevio.personalcontacts.sms;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Xml;

import com.evlevio.personalcontacts.utils.SmsUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 短信恢复：读取ExportSmsXml写的备份文件，把其中尚未存在的短信写回短信库
 */
public class ImportSms {

	private Context context;
	private String absolutePath;

	public ImportSms(Context context) {
		this.context = context;
	}

	public void setAbsolutePath(String absolutePath) {
		this.absolutePath = absolutePath;
	}

	/**
	 * 返回写入的短信条数
	 */
	public int InsertSMS() throws IOException {
		ContentResolver resolver = context.getContentResolver();
		InputStream in = new FileInputStream(absolutePath);
		int inserted = 0;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG || !"sms".equals(parser.getName())) {
					continue;
				}
				ContentValues values = new ContentValues();
				for (String field : ExportSmsXml.FIELDS) {
					values.put(field, parser.getAttributeValue(null, field));
				}
				// 同一号码、同一时间、同样内容的短信已经存在则跳过
				Cursor cursor = resolver.query(SmsUtil.BASE_SMS_URI, new String[] { "_id" },
						"address=? and date=? and body=?",
						new String[] { values.getAsString("address"), values.getAsString("date"), values.getAsString("body") }, null);
				boolean exists = cursor != null && cursor.moveToFirst();
				if (cursor != null) {
					cursor.close();
				}
				if (!exists) {
					resolver.insert(SmsUtil.BASE_SMS_URI, values);
					inserted++;
				}
			}
		} catch (XmlPullParserException e) {
			throw new IOException(e);
		} finally {
			in.close();
		}
		return inserted;
	}
}
