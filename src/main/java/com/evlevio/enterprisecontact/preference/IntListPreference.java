package com.evlevio.enterprisecontact.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list preference whose values are numbers and are stored as an int, for the settings the
 * app reads with getInt (callshowlength, see SystemPreference.getShowCallTipLength).
 */
public class IntListPreference extends ListPreference {

	public IntListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean persistString(String value) {
		return persistInt(Integer.parseInt(value));
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		int defaultValue = defaultReturnValue == null ? 0 : Integer.parseInt(defaultReturnValue);
		return String.valueOf(getPersistedInt(defaultValue));
	}
}
