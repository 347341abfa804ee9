package com.evlevio.enterprisecontact.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

	private static final String PREFERENCE_KEY = "settings_pk";

	public static boolean clearSavedPreferences(Context context) {
		SharedPreferences sp;
		try {
			sp = context.getSharedPreferences(PREFERENCE_KEY, 0);
			sp.edit().clear().commit();
		} catch (Exception e) {
		}
		
		return true;
	}

	public static String getString(Context context, String key,
			String defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE_KEY, 0);
		return sp.getString(key, defaultValue);
	}

	public static void setString(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE_KEY, 0);
		SharedPreferences.Editor editor = sp.edit().putString(key, value);
		editor.commit();
	}

}
