package com.evlevio.personalcontacts.utils;

import static com.evlevio.personalcontacts.PhoneData.addContact;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evlevio.personalcontacts.PhoneData;
import com.evlevio.personalcontacts.entity.ContactDataBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactUtilTest {

	@Before
	public void setUp() throws Exception {
		PhoneData.register();
	}

	@Test
	public void groupsContactsUnderTheirFirstLetterAfterATotal() {
		addContact("bob", new String[] { "3" });
		addContact("Carl", new String[] { "4" });
		addContact("Anna", new String[] { "1", "2" }, "a@work.com", "a@home.com");
		addContact("Andy", new String[] { "5" });
		List<ContactDataBean> beans = ContactUtil.getAllBeans();
		List<String> rows = new ArrayList<String>();
		for (ContactDataBean b : beans) {
			rows.add((b.isHead ? "#" : "") + b.name);
		}
		assertEquals("[#显示4位联系人, #A, Andy, Anna, #B, bob, #C, Carl]", rows.toString());
		assertTrue(beans.get(0).isTotalHead);
		ContactDataBean anna = beans.get(3);
		assertEquals(2, anna.numbers.size());
		assertEquals(2, anna.emails.size());
	}

	@Test
	public void emptyPhoneBookGivesNoRows() {
		assertEquals(0, ContactUtil.getAllBeans().size());
	}
}
