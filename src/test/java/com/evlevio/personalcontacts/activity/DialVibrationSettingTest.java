package com.evlevio.personalcontacts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.evlevio.enterprisecontact.R;
import com.evlevio.personalcontacts.PhoneData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The dial-vibration setting: the dial pad's keys buzz only while it is on. */
@RunWith(RobolectricTestRunner.class)
public class DialVibrationSettingTest {

	@Test
	public void keysVibrateOnlyWhenTheSettingIsOn() throws Exception {
		PhoneData.register();
		Context app = RuntimeEnvironment.getApplication();
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		PersonalTabActivity host = Robolectric.buildActivity(PersonalTabActivity.class,
				new Intent(Intent.ACTION_DIAL, Uri.parse("tel:95588"))).setup().get();

		host.findViewById(R.id.call_log_keyboard_1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shadowOf(vibrator).isVibrating());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enableDialVibrator", true).commit();
		host.findViewById(R.id.call_log_keyboard_2).performClick();
		assertEquals(20, shadowOf(vibrator).getMilliseconds());
	}
}
