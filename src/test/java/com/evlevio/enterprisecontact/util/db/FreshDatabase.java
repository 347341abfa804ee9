package com.evlevio.enterprisecontact.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

/**
 * DBUtil keeps its handle in statics, which outlive one Robolectric test's application. Tests
 * start from the current application's own, new database file.
 */
public final class FreshDatabase {
	private FreshDatabase() {
	}

	public static SQLiteDatabase open(Context context) throws Exception {
		SQLiteDatabase old = (SQLiteDatabase) field("db").get(null);
		if (old != null && old.isOpen()) {
			old.close();
		}
		field("db").set(null, null);
		field("dbHelper").set(null, null);
		field("instance").set(null, null);
		DBUtil.initial(context);
		return (SQLiteDatabase) field("db").get(null);
	}

	private static Field field(String name) throws Exception {
		Field f = DBUtil.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
