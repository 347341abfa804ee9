package com.evlevio.enterprisecontact.util;

/**
 * Phone number helpers.
 */
public class NumberUtil {

	/**
	 * The local part of a number: separators, the country code 86 and a landline's area code
	 * (010 and 02x take three digits, other 0xxx four) are removed, e.g. "+86 10 8888 1234" and
	 * "010-88881234" give "88881234"; a mobile number stays whole.
	 */
	public static String getNumberFromHomephone(String number) {
		if (number == null) {
			return null;
		}
		String n = number.replaceAll("[^0-9]", "");
		if (n.startsWith("86") && n.length() > 11) {
			n = n.substring(2);
			if (!(n.length() == 11 && n.startsWith("1"))) {
				n = "0" + n;
			}
		}
		if (n.startsWith("0") && n.length() > 8) {
			if (n.startsWith("010") || n.startsWith("02")) {
				n = n.substring(3);
			} else {
				n = n.substring(4);
			}
		}
		return n;
	}
}
