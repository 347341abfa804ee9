package com.evlevio.personalcontacts.sms;

import static com.evlevio.personalcontacts.PhoneData.addSms;
import static com.evlevio.personalcontacts.PhoneData.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import com.evlevio.enterprisecontact.R;
import com.evlevio.personalcontacts.PhoneData;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmsXmlRoundTripTest {

	private static final Uri SMS = Uri.parse("content://sms");

	@Before
	public void setUp() throws Exception {
		PhoneData.register();
	}

	private static String dump() {
		Cursor c = context().getContentResolver().query(SMS, new String[] { "address", "date", "type", "read", "body" }, null, null, "date");
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < 5; i++) {
				sb.append(c.getString(i)).append(i < 4 ? "," : "\n");
			}
		}
		c.close();
		return sb.toString();
	}

	@Test
	public void messagesComeBackOnceAsBackedUp() throws Exception {
		addSms("10086", 1, false, "你好 <b>&amp; \"quoted\"\nnext line", 3);
		addSms("10086", 2, true, "ok", 2);
		addSms("+8613800000001", 1, true, "", 1);
		String before = dump();

		assertTrue(new ExportSmsXml(context()).createXml());
		context().getContentResolver().delete(SMS, null, null);
		ImportSms importSms = new ImportSms(context());
		importSms.setAbsolutePath(context().getString(R.string.config_export_dir) + File.separator + "message.xml");
		assertEquals(3, importSms.InsertSMS());
		assertEquals(before, dump());

		// a second restore finds every message already there
		assertEquals(0, importSms.InsertSMS());
		assertEquals(before, dump());
	}
}
