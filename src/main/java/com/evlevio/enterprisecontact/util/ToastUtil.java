/*
 * Wraps Toast.makeText and returns the toast without showing it, so the caller must call show().
 */
package com.evlevio.enterprisecontact.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	
	/**
	 * 创建Toast，参数同 Toast.makeText()
	 */
	public static Toast makeText(Context context, CharSequence text, int duration) {
		
		Toast ta=Toast.makeText(context, text, duration);
		
		return ta;
	}

}
