// Stand-in for the phone's contacts provider (see the comment on the class below).
package phoneproviders;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * Stand-in for the phone's contacts provider (authority "com.android.contacts"), for runs under
 * Robolectric, which has none. It keeps raw contacts and their data rows (name, phone, e-mail) in
 * in-memory SQLite and answers the URIs the app uses: raw_contacts and data (insert), data/phones,
 * data/phones/filter/NUMBER, data/emails and contacts (query). A contact's id is its raw contact's
 * id; its sort keys are its display name, compared without case; no contact has a photo. Tests and the start runner
 * register it with Robolectric's provider registration.
 */
public class ContactsStubProvider extends ContentProvider {

	public static final String AUTHORITY = "com.android.contacts";

	private static final String NAME = "vnd.android.cursor.item/name";
	private static final String PHONE = "vnd.android.cursor.item/phone_v2";
	private static final String EMAIL = "vnd.android.cursor.item/email_v2";

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, deleted INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
				+ " mimetype TEXT, data1 TEXT, data2 INTEGER, data3 TEXT)");
		db.execSQL("CREATE VIEW data_view AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id,"
				+ " d.raw_contact_id AS contact_id, d.mimetype AS mimetype, d.data1 AS data1, d.data2 AS data2,"
				+ " d.data3 AS data3, n.data1 AS display_name, n.data1 AS display_name_alt,"
				+ " n.data1 COLLATE NOCASE AS sort_key, n.data1 COLLATE NOCASE AS sort_key_alt, 0 AS photo_id,"
				+ " NULL AS photo_thumb_uri FROM data d LEFT JOIN data n ON n.raw_contact_id = d.raw_contact_id AND n.mimetype = '" + NAME + "'");
		db.execSQL("CREATE VIEW contacts_view AS SELECT r._id AS _id, n.data1 AS display_name,"
				+ " n.data1 AS display_name_alt, n.data1 COLLATE NOCASE AS sort_key, n.data1 COLLATE NOCASE AS sort_key_alt,"
				+ " 0 AS photo_id,"
				+ " NULL AS photo_thumb_uri,"
				+ " (SELECT count(*) > 0 FROM data p WHERE p.raw_contact_id = r._id AND p.mimetype = '" + PHONE + "') AS has_phone_number"
				+ " FROM raw_contacts r LEFT JOIN data n ON n.raw_contact_id = r._id AND n.mimetype = '" + NAME + "'");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		String table;
		String where;
		String[] args = selectionArgs;
		if (path.size() >= 1 && path.get(0).equals("contacts")) {
			table = "contacts_view";
			where = selection;
		} else if (path.size() >= 3 && path.get(1).equals("phones") && path.get(2).equals("filter")) {
			// the number filter matches a phone row whose digits equal the given number's
			String number = path.size() > 3 ? path.get(3).replaceAll("[^0-9+*#]", "") : "";
			table = "data_view";
			where = "mimetype = '" + PHONE + "' AND replace(replace(data1, ' ', ''), '-', '') = ?";
			args = new String[] { number };
		} else if (path.size() >= 2 && path.get(1).equals("phones")) {
			table = "data_view";
			where = and("mimetype = '" + PHONE + "'", selection);
		} else if (path.size() >= 2 && path.get(1).equals("emails")) {
			table = "data_view";
			where = and("mimetype = '" + EMAIL + "'", selection);
		} else {
			table = "data_view";
			where = selection;
		}
		Cursor c = db.query(table, projection, where, args, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	private static String and(String a, String b) {
		return b == null || b.length() == 0 ? a : a + " AND (" + b + ")";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = uri.getPathSegments().get(0).equals("raw_contacts") ? "raw_contacts" : "data";
		if (table.equals("raw_contacts")) {
			values = new ContentValues();
			values.put("deleted", 0);
		} else {
			ContentValues v = new ContentValues();
			v.put("raw_contact_id", values.getAsLong("raw_contact_id"));
			v.put("mimetype", values.getAsString("mimetype"));
			v.put("data1", values.getAsString("data1"));
			v.put("data2", values.getAsString("data2"));
			values = v;
		}
		long id = db.insert(table, null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table = uri.getPathSegments().get(0).equals("raw_contacts") ? "raw_contacts" : "data";
		int count = db.delete(table, selection, selectionArgs);
		if (table.equals("raw_contacts")) {
			db.execSQL("DELETE FROM data WHERE raw_contact_id NOT IN (SELECT _id FROM raw_contacts)");
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
