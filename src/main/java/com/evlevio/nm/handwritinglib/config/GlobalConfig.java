/*
 * Keeps the handwriting settings in the private SharedPreferences file "handwrite" and hands out
 * one cached pen built from them. Getters read a key with a fallback default, and setters write it
 * with commit. getPen builds the cached pen on first use, choosing the soft pen only when the
 * stored type is PEN_TYPE_SOFT and the hard pen otherwise; later calls only swap its canvas. The
 * color, thickness and type setters clear the cache when the value changes, so the next getPen
 * rebuilds the pen and reloads its paint from the new values.
 */
package com.evlevio.nm.handwritinglib.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;

import com.evlevio.nm.handwritinglib.pen.HardPen;
import com.evlevio.nm.handwritinglib.pen.IPen;
import com.evlevio.nm.handwritinglib.pen.SoftPen;

public class GlobalConfig {
	public static final int PEN_TYPE_DEFAULT = 0;
	/*** 软笔*/
	public static final int PEN_TYPE_SOFT = 1;
	/*** 硬笔*/
	public static final int PEN_TYPE_HARD = 2;
	/**
	 * Cached pen shared by every caller; null means the next getPen call rebuilds it from the
	 * stored settings.
	 */
	private static IPen pen;
	private static int defaultLineHeight = 180;
	private static int defaultLineColor = Color.parseColor("#E4E8EF");			// 行线颜色
	private static int defaultSpaceWidth = 70;
	/**默认的笔尖宽度*/
	private static final int defaultPenThinkness = 3;
	/**默认的颜色*/
	private static final int defaultPenColor = Color.BLACK;
	public static IPen getPen(Context context,Canvas mCanvas){
		if(pen == null) {
			// PEN_TYPE_DEFAULT, PEN_TYPE_HARD and any unknown stored value all fall through to the
			// hard pen.
			if (GlobalConfig.getPenType(context) == GlobalConfig.PEN_TYPE_SOFT) pen = SoftPen.getInstance(context,mCanvas);
			else pen = HardPen.getInstance(context,mCanvas);
		}else{
			// A cached pen keeps its paint, so a stored color or thickness reaches it only after a
			// setter has cleared the cache.
			pen.setCanvas(mCanvas);
		}
		return pen;
	}
	public static void setPen(IPen pen){
		GlobalConfig.pen = pen;
	}
	public static int getDefaultpenthinkness(Context context){
		// Reads the same key and default as getPenThinkness.
		int result = context.getSharedPreferences("handwrite", 0).getInt( "penThinkness", defaultPenThinkness);
		return result;
	}
	public static int getDefaultpencolor(Context context){
		int result = context.getSharedPreferences("handwrite", 0).getInt( "penColor", defaultPenColor);
		return result;
	}

	/*** 获取行线颜色*/
	public static int getDefaultLineColor(Context context) {
		SharedPreferences sp =  context.getSharedPreferences("handwrite", 0);
		int result = sp.getInt("lineColor", defaultLineColor);
		return result;
	}

	/**
	 * 设置行线颜色
	 */
	public static void setDefaultLineColor(Context context,int defaultLineColor){
		SharedPreferences sp =  context.getSharedPreferences("handwrite", 0);
		// Unlike the pen setters, this does not clear the cached pen, since the pen paint takes
		// only color and thickness.
		sp.edit().putInt("lineColor", defaultLineColor).commit();
	}

	/**
	 * 获取行线高度
	 */
	public static int getLineHeight(Context context){
		SharedPreferences sp = context.getSharedPreferences("handwrite", 0);
		int result = sp.getInt("lineHeight", defaultLineHeight);
		return result;
	}

	/**
	 * 设置行线高度
	 */
	public static void setLineHeight(Context context,int defaultLineHeight){
		SharedPreferences sp =  context.getSharedPreferences("handwrite", 0);
		sp.edit().putInt("lineHeight", defaultLineHeight).commit();
	}
	/**
	 * Derived from the line height, not from defaultSpaceWidth: the default height 180 gives 180 /
	 * 3 + 10 = 70 with integer division.
	 */
	public static int getDefaultSpaceWidth(Context context){return getLineHeight(context) / 3 + 10; }

	/**
	 * 获取笔画颜色
	 */
	public static  int getPenColor(Context context){
		int result = context.getSharedPreferences("handwrite", 0).getInt( "penColor", defaultPenColor);
		return result;
	}
	/**
	 * 设置笔画颜色
	 */
	public static void setPenColor(Context context,int penColor){
		// Writing an unchanged color is skipped, which also keeps the cached pen.
		if(penColor != GlobalConfig.getPenColor(context)) {
			SharedPreferences sp =  context.getSharedPreferences("handwrite", 0);
			sp.edit().putInt("penColor", penColor).commit();
			pen = null;
		}
	}

	/**
	 * 获取笔尖的粗细
	 */
	public static int getPenThinkness(Context context){
		int result = context.getSharedPreferences("handwrite", 0).getInt( "penThinkness", defaultPenThinkness);
		return result;
	}
	/**
	 * 设置笔尖的粗细
	 */
	public static  void setPenThinkness(Context context,int penThinkness){
		if(penThinkness != GlobalConfig.getPenThinkness(context)){
			SharedPreferences sp =  context.getSharedPreferences("handwrite", 0);
			sp.edit().putInt("penThinkness", penThinkness).commit();
			pen = null;
		}
	}


	public static void setPenType(Context context,int penType){
		if(penType != GlobalConfig.getPenType(context)){
			SharedPreferences sp =  context.getSharedPreferences("handwrite", 0);
			sp.edit().putInt("penType", penType).commit();
			pen = null;
		}
	}

	public static int getPenType(Context context){
		SharedPreferences sp = context.getSharedPreferences("handwrite", 0);
		int result;
		try {
			result = sp.getInt("penType", PEN_TYPE_SOFT);
		} catch (Exception ex) {
			// If reading the key throws, for example because it holds a non-int value, the key is
			// removed and the reread returns the PEN_TYPE_SOFT default.
			sp.edit().remove("penType").commit();
			result = sp.getInt("penType", PEN_TYPE_SOFT);
		}
		return result;
	}

	/**
	 * 设置应用显示名称
	 */
	public static void setAppName(Context context,String appName){
		SharedPreferences sp =  context.getSharedPreferences("handwrite", 0);
		sp.edit().putString("appName", appName).commit();
	}

	/*** 获取应用名*/
	public static String getAppName(Context context){
		String result = context.getSharedPreferences("handwrite", 0).getString( "appName", "云翼通讯录");
		return result;
	}

}
