package com.evlevio.enterprisecontact.util.log;

import android.os.Environment;
import android.util.Log;

import com.evlevio.enterprisecontact.util.GlobalUtil;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logs to logcat and, when GlobalUtil.isEnableFileLog is on, appends the line to a log file on
 * the external storage.
 */
public class MLog {

	private static final String LOG_FILE = "enterprisecontact/log.txt";

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
		if (GlobalUtil.isEnableFileLog) {
			writeFile(tag, msg);
		}
	}

	private static synchronized void writeFile(String tag, String msg) {
		try {
			File f = new File(Environment.getExternalStorageDirectory(), LOG_FILE);
			f.getParentFile().mkdirs();
			FileWriter w = new FileWriter(f, true);
			try {
				String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				w.write(time + " " + tag + ": " + msg + "\n");
			} finally {
				w.close();
			}
		} catch (Exception e) {
			Log.e("MLog", "write log file failed", e);
		}
	}
}
