package com.evlevio.personalcontacts.sms;

import android.content.Context;
import android.database.Cursor;
import android.util.Xml;

import com.evlevio.enterprisecontact.R;
import com.evlevio.personalcontacts.utils.SmsUtil;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 短信备份：把全部短信写成 config_export_dir/message.xml
 */
public class ExportSmsXml {

	/** 备份文件中每条短信保存的字段 */
	static final String[] FIELDS = new String[] { "address", "date", "type", "read", "body" };

	private Context context;

	public ExportSmsXml(Context context) {
		this.context = context;
	}

	public boolean createXml() throws Exception {
		File dir = new File(context.getString(R.string.config_export_dir));
		dir.mkdirs();
		Cursor cursor = context.getContentResolver().query(SmsUtil.BASE_SMS_URI, FIELDS, null, null, "date");
		if (cursor == null) {
			return false;
		}
		OutputStream out;
		try {
			out = new FileOutputStream(new File(dir, "message.xml"));
		} catch (Exception e) {
			cursor.close();
			throw e;
		}
		try {
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "smses");
			serializer.attribute(null, "count", String.valueOf(cursor.getCount()));
			while (cursor.moveToNext()) {
				serializer.startTag(null, "sms");
				for (String field : FIELDS) {
					String value = cursor.getString(cursor.getColumnIndex(field));
					serializer.attribute(null, field, value == null ? "" : value);
				}
				serializer.endTag(null, "sms");
			}
			serializer.endTag(null, "smses");
			serializer.endDocument();
		} finally {
			cursor.close();
			out.close();
		}
		return true;
	}
}
