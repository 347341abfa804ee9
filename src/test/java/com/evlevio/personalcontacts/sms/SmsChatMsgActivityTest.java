package com.evlevio.personalcontacts.sms;

import static com.evlevio.personalcontacts.PhoneData.addSms;
import static com.evlevio.personalcontacts.PhoneData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;

import com.evlevio.enterprisecontact.R;
import com.evlevio.personalcontacts.PhoneData;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class SmsChatMsgActivityTest {

	@Before
	public void setUp() throws Exception {
		PhoneData.register();
	}

	@Test
	public void textsOver70CharactersGoInPartsWithoutDeliveryReport() throws Exception {
		addSms("10086", 1, true, "hello", 1);
		final SmsChatMsgActivity chat = Robolectric.buildActivity(SmsChatMsgActivity.class,
				new Intent(PhoneData.context(), SmsChatMsgActivity.class).putExtra("number", "10086")).setup().get();
		final ListView bubbles = (ListView) chat.findViewById(R.id.listview);
		// opened by number, the conversation is the number's thread
		waitFor(() -> bubbles.getAdapter() != null && bubbles.getAdapter().getCount() == 1);
		ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
		EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);

		String seventy = new String(new char[70]).replace('\0', '短');
		input.setText(seventy);
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals(seventy, radio.getLastSentTextMessageParams().getText());
		assertNotNull(radio.getLastSentTextMessageParams().getDeliveryIntent());

		String longer = seventy + "信";
		ArrayList<String> parts = SmsManager.getDefault().divideMessage(longer);
		assertEquals(2, parts.size());
		input.setText(longer);
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals(parts.get(1), radio.getLastSentTextMessageParams().getText());
		assertEquals("10086", radio.getLastSentTextMessageParams().getDestinationAddress());
		assertNull(radio.getLastSentTextMessageParams().getDeliveryIntent());
	}
}
