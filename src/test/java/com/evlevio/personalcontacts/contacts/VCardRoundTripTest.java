package com.evlevio.personalcontacts.contacts;

import static org.junit.Assert.assertEquals;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.evlevio.personalcontacts.csv.ExportVCardActivity;
import com.evlevio.personalcontacts.entity.ContactDataBean;
import com.evlevio.personalcontacts.entity.EmailDataBean;
import com.evlevio.personalcontacts.entity.PhoneDataBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VCardRoundTripTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static ContactDataBean contact(String name, Object... numbersAndTypes) {
		ContactDataBean b = new ContactDataBean();
		b.name = name;
		b.numbers = new ArrayList<PhoneDataBean>();
		b.emails = new ArrayList<EmailDataBean>();
		for (int i = 0; i < numbersAndTypes.length; i += 2) {
			if (numbersAndTypes[i].toString().contains("@")) {
				EmailDataBean e = new EmailDataBean();
				e.emailAddress = (String) numbersAndTypes[i];
				e.emailType = (Integer) numbersAndTypes[i + 1];
				b.emails.add(e);
			} else {
				PhoneDataBean p = new PhoneDataBean();
				p.phoneNumber = (String) numbersAndTypes[i];
				p.phoneType = (Integer) numbersAndTypes[i + 1];
				b.numbers.add(p);
			}
		}
		return b;
	}

	private static String describe(ContactDataBean b) {
		StringBuilder sb = new StringBuilder(b.name);
		for (PhoneDataBean p : b.numbers) {
			sb.append('|').append(p.phoneNumber).append(':').append(p.phoneType);
		}
		for (EmailDataBean e : b.emails) {
			sb.append('|').append(e.emailAddress).append(':').append(e.emailType);
		}
		return sb.toString();
	}

	@Test
	public void contactsComeBackAsWritten() throws Exception {
		List<ContactDataBean> written = Arrays.asList(
				contact("张三", "13800000001", Phone.TYPE_MOBILE, "010-1234", Phone.TYPE_FAX_WORK, "z@work.com", Email.TYPE_WORK),
				contact("Smith; John, \\Jr", "555", Phone.TYPE_HOME, "777", Phone.TYPE_PAGER, "j@home.com", Email.TYPE_HOME),
				contact("Nobody"));
		File vcf = folder.newFile("contacts.vcf");
		ExportVCardActivity.writeVCard(written, vcf);

		assertEquals(3, new ContactHandler(null, null, null, null).getCount(vcf.getPath()));
		List<ContactDataBean> read = ContactHandler.parse(vcf.getPath());
		assertEquals(3, read.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(describe(written.get(i)), describe(read.get(i)));
		}
	}
}
