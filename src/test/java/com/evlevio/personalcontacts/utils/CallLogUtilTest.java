package com.evlevio.personalcontacts.utils;

import static com.evlevio.personalcontacts.PhoneData.addCall;
import static com.evlevio.personalcontacts.PhoneData.addContact;
import static org.junit.Assert.assertEquals;

import android.provider.CallLog;

import com.evlevio.personalcontacts.PhoneData;
import com.evlevio.personalcontacts.entity.CallLogDataBean;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallLogUtilTest {

	@Before
	public void setUp() throws Exception {
		PhoneData.register();
		addContact("Alice", new String[] { "10086" });
		addCall("10010", CallLog.Calls.OUTGOING_TYPE, 5);
		addCall("10086", CallLog.Calls.INCOMING_TYPE, 1);
		addCall("10086", CallLog.Calls.MISSED_TYPE, 3);
		addCall("10010", CallLog.Calls.OUTGOING_TYPE, 4);
	}

	@Test
	public void mergesByNumberNewestFirstWithCountsAndNames() {
		List<CallLogDataBean> log = CallLogUtil.getAllloaderCallLogListData(0);
		assertEquals(2, log.size());
		assertEquals("10086", log.get(0).number);
		assertEquals(2, log.get(0).callCount);
		// the newest call of the number stands for it
		assertEquals(CallLog.Calls.INCOMING_TYPE, log.get(0).type);
		assertEquals("Alice", log.get(0).contactName);
		assertEquals("10010", log.get(1).number);
		assertEquals(2, log.get(1).callCount);
		assertEquals(-1, log.get(1).contactId);
		assertEquals("未知联系人", log.get(1).contactName);
	}

	@Test
	public void filtersByTypeAndListsOneNumbersHistory() {
		List<CallLogDataBean> missed = CallLogUtil.getAllloaderCallLogListData(3);
		assertEquals(1, missed.size());
		assertEquals(1, missed.get(0).callCount);
		assertEquals(0, CallLogUtil.getAllloaderCallLogListData(4).size());

		List<CallLogDataBean> history = CallLogUtil.getCallLogDataByNumber(missed.get(0));
		assertEquals(2, history.size());
		assertEquals(CallLog.Calls.INCOMING_TYPE, history.get(0).type);
		assertEquals(CallLog.Calls.MISSED_TYPE, history.get(1).type);
	}
}
