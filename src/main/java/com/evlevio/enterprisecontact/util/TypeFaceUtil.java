/*
 * Supplies typefaces loaded from the app's font assets and caches the loaded one in the static
 * field face. getDefaultTypeFace passes through to getMKLQaganTypeFace.
 */
package com.evlevio.enterprisecontact.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Pattern;

public class TypeFaceUtil {

	private static final String regx = "";

	private static Typeface face = null;

	private static final Pattern pMW = Pattern.compile(regx);

	/**
	 * 设置默认TypeFace
	 * 
	 * @param tview
	 */
	public static void setDefaultTypeFace(Context context, TextView tview) {
	}

	public static void changeDialogFont(Context context, Dialog dialog){
	}
	
	public static void changeViewFont(Context context, View v){
	}
	
	public static void changeViewFont(Context context, View v, Typeface font){
	}
	
	/**
	 * 获取默认TypeFace
	 * 
	 * @param context
	 * @return
	 */
	public static Typeface getDefaultTypeFace(Context context) {
		Typeface tf = null;
		tf = getMKLQaganTypeFace(context);

		return tf;
	}

	/**
	 * Menksoft Qagan 字体
	 * 
	 * @param context
	 * @return
	 */
	public static Typeface getMKLQaganTypeFace(Context context) {
		// The asset is read only while face is null; later calls return the cached object whatever
		// context they pass.
		if (face == null) {
			face = Typeface.createFromAsset(context.getAssets(),
					"fonts/MenksoftQagan.ttf");
		}
		return face;
	}

	/**
	 * Menksoft Hara 字体
	 * 
	 * @param context
	 * @return
	 */
	public static Typeface getMKLHaraTypeFace(Context context) {
		// Checks and fills the same face field as getMKLQaganTypeFace.
		if (face == null) {
			face = Typeface.createFromAsset(context.getAssets(),
					"fonts/MenksoftHara.ttf");
		}
		return face;
	}

}
