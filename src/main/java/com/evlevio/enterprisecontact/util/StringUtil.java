package com.evlevio.enterprisecontact.util;

/**
 * Text helpers.
 */
public class StringUtil {

	/**
	 * Cleans text typed by a user before it is stored or sent: control characters other than
	 * line breaks and tabs, and characters outside the basic plane (emoji and the like, which the
	 * server cannot store), are removed. null stays null.
	 */
	public static String StringFilter(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (Character.isSurrogate(c)) {
				continue;
			}
			if (Character.isISOControl(c) && c != '\n' && c != '\r' && c != '\t') {
				continue;
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
