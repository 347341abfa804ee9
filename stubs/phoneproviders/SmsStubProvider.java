// Stand-in for the phone's SMS provider (see the comment on the class below).
package phoneproviders;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the phone's SMS provider, for runs under Robolectric, which has none. One instance
 * answers both authorities: "sms" (content://sms, content://sms/inbox, content://sms/sent: query,
 * insert, update, delete) and "mms-sms" (conversations?simple=true, canonical-addresses,
 * threadID?recipient=NUMBER). Messages live in in-memory SQLite; inserting one files it in the
 * thread of its address, creating the address and the thread as the phone does. Tests and the
 * start runner register it under "sms;mms-sms" with Robolectric's provider registration.
 */
public class SmsStubProvider extends ContentProvider {

	public static final String AUTHORITIES = "sms;mms-sms";

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
				+ " date INTEGER, type INTEGER, read INTEGER DEFAULT 0, body TEXT)");
		db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)");
		db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, recipient_ids TEXT)");
		String last = "FROM sms WHERE thread_id = t._id ORDER BY date DESC LIMIT 1";
		db.execSQL("CREATE VIEW conversations AS SELECT t._id AS _id, t.recipient_ids AS recipient_ids,"
				+ " (SELECT date " + last + ") AS date,"
				+ " (SELECT count(*) FROM sms WHERE thread_id = t._id) AS message_count,"
				+ " (SELECT body " + last + ") AS snippet, 0 AS snippet_cs,"
				+ " (SELECT count(*) = 0 FROM sms WHERE thread_id = t._id AND read = 0) AS read,"
				+ " 0 AS error, 0 AS has_attachment, 0 AS type"
				+ " FROM threads t WHERE EXISTS (SELECT 1 FROM sms WHERE thread_id = t._id)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		String first = path.isEmpty() ? "" : path.get(0);
		Cursor c;
		if ("mms-sms".equals(uri.getAuthority())) {
			if (first.equals("threadID")) {
				MatrixCursor mc = new MatrixCursor(new String[] { "_id" });
				mc.addRow(new Object[] { threadId(uri.getQueryParameter("recipient")) });
				return mc;
			}
			String table = first.equals("canonical-addresses") ? "canonical_addresses" : "conversations";
			c = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
		} else {
			c = db.query("sms", projection, and(typeOf(first), selection), selectionArgs, null, null, sortOrder);
		}
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/** content://sms/inbox holds type 1, content://sms/sent type 2 */
	private static String typeOf(String box) {
		if (box.equals("inbox")) {
			return "type = 1";
		} else if (box.equals("sent")) {
			return "type = 2";
		}
		return null;
	}

	private static String and(String a, String b) {
		if (a == null) {
			return b;
		}
		return b == null || b.length() == 0 ? a : a + " AND (" + b + ")";
	}

	private long threadId(String address) {
		long addressId;
		Cursor c = db.query("canonical_addresses", new String[] { "_id" }, "address = ?", new String[] { address }, null, null, null);
		if (c.moveToFirst()) {
			addressId = c.getLong(0);
		} else {
			ContentValues v = new ContentValues();
			v.put("address", address);
			addressId = db.insert("canonical_addresses", null, v);
		}
		c.close();
		long threadId;
		c = db.query("threads", new String[] { "_id" }, "recipient_ids = ?", new String[] { String.valueOf(addressId) }, null, null, null);
		if (c.moveToFirst()) {
			threadId = c.getLong(0);
		} else {
			ContentValues v = new ContentValues();
			v.put("recipient_ids", String.valueOf(addressId));
			threadId = db.insert("threads", null, v);
		}
		c.close();
		return threadId;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues v = new ContentValues(values);
		List<String> path = uri.getPathSegments();
		String box = path.isEmpty() ? "" : path.get(0);
		if (!v.containsKey("type")) {
			v.put("type", box.equals("sent") ? 2 : 1);
		}
		if (!v.containsKey("date")) {
			v.put("date", System.currentTimeMillis());
		}
		if (!v.containsKey("thread_id") && v.getAsString("address") != null) {
			v.put("thread_id", threadId(v.getAsString("address")));
		}
		long id = db.insert("sms", null, v);
		notifyChange();
		return ContentUris.withAppendedId(Uri.parse("content://sms"), id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = db.delete("sms", selection, selectionArgs);
		notifyChange();
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// content://sms/<id> updates that row only
		String id = uri.getLastPathSegment();
		if (id != null && id.matches("\\d+")) {
			selection = and("_id = ?", selection);
			List<String> args = new ArrayList<String>(Arrays.asList(id));
			if (selectionArgs != null) {
				args.addAll(Arrays.asList(selectionArgs));
			}
			selectionArgs = args.toArray(new String[0]);
		}
		int count = db.update("sms", values, selection, selectionArgs);
		notifyChange();
		return count;
	}

	private void notifyChange() {
		getContext().getContentResolver().notifyChange(Uri.parse("content://sms"), null);
		getContext().getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
