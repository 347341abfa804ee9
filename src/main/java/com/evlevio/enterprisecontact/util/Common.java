package com.evlevio.enterprisecontact.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 常用工具方法
 */
public class Common {

	/**
	 * 判断服务是否正在运行
	 * @param className 服务的完整类名
	 */
	public static boolean isWorked(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo info : list) {
			if (className.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断是否为电子邮件地址
	 */
	public static boolean isEmail(String email) {
		return email != null && email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/**
	 * 取正则表达式第一个分组匹配的值，不匹配时返回空字符串
	 */
	public static String getValueByRegex(String str, String regex) {
		Matcher m = Pattern.compile(regex).matcher(str);
		if (m.find()) {
			return m.group(1);
		}
		return "";
	}
}
