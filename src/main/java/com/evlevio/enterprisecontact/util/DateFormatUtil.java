package com.evlevio.enterprisecontact.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamps as the server and the tables keep them (yyyyMMddHHmmss, 17 digits with
 * milliseconds) and as the screens show them (yyyy-MM-dd HH:mm:ss).
 */
public class DateFormatUtil {
	public static final String STAMP_FORMAT = "yyyyMMddHHmmss";
	public static final String STAMP17_FORMAT = "yyyyMMddHHmmssSSS";
	public static final String READ_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** 当前时间戳 yyyyMMddHHmmss */
	public static String now() {
		return new SimpleDateFormat(STAMP_FORMAT, Locale.US).format(new Date());
	}

	/** 当前时间戳 yyyyMMddHHmmssSSS */
	public static String now17() {
		return new SimpleDateFormat(STAMP17_FORMAT, Locale.US).format(new Date());
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getReadNow() {
		return new SimpleDateFormat(READ_FORMAT, Locale.US).format(new Date());
	}

	/**
	 * A stamp of 14 or more digits in the read form; anything else (already readable text, null)
	 * is returned as given.
	 */
	public static String toRead(String stamp) {
		if (stamp == null || !stamp.matches("\\d{14,}")) {
			return stamp;
		}
		try {
			Date d = new SimpleDateFormat(STAMP_FORMAT, Locale.US).parse(stamp.substring(0, 14));
			return new SimpleDateFormat(READ_FORMAT, Locale.US).format(d);
		} catch (ParseException e) {
			return stamp;
		}
	}

	/**
	 * A time in the read form (or a date alone, yyyy-MM-dd, or a stamp) as a Date; the epoch when
	 * it cannot be read.
	 */
	public static Date todateFromRead(String read) {
		try {
			return parse(read);
		} catch (ParseException e) {
			return new Date(0);
		}
	}

	/**
	 * Whole days from now until the given time (negative when it has passed).
	 */
	public static int getBetweenDaysFromNow(String time) throws ParseException {
		long diff = parse(time).getTime() - System.currentTimeMillis();
		return (int) Math.floorDiv(diff, 24L * 60 * 60 * 1000);
	}

	private static Date parse(String time) throws ParseException {
		if (time == null) {
			throw new ParseException("null", 0);
		}
		String t = time.trim();
		if (t.matches("\\d{14,}")) {
			return new SimpleDateFormat(STAMP_FORMAT, Locale.US).parse(t.substring(0, 14));
		}
		t = t.replace('/', '-');
		if (t.length() <= 10) {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(t);
		}
		return new SimpleDateFormat(READ_FORMAT, Locale.US).parse(t);
	}
}
