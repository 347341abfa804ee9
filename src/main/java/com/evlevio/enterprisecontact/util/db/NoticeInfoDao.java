/*
 * Stores announcement records in the notice_info SQLite table through DBUtil, converting them to
 * and from AnnouncementInfo objects. Callers get one shared instance from getInstance, and its
 * context is used for every DBUtil call, for reply cleanup and for change notifications. Writes go
 * through setValues (named ContentValues) or getStringArgs (positional arguments for update_sql),
 * and reads come back through getValues. Single-record lookups, updates and deletes match on id
 * together with inOrOut, where 0 is received and 1 is sent. Saving a received notice notifies
 * observers of CONTENT_URI with the notice id appended.
 */
package com.evlevio.enterprisecontact.util.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.evlevio.enterprisecontact.model.AnnouncementInfo;

import java.util.ArrayList;
import java.util.List;

public class NoticeInfoDao extends ContentProvider {
	
	/**
	 * Projection for getRecordByIdAndInOrOut. It lists the same 15 columns as update_sql, and
	 * FILED_NOTICE_TYPE is not among them. getValues reads columns by name, so the order here does
	 * not matter to it.
	 */
	String[] fileds = {FILED_ID, FILED_OWNER_ID, FILED_TITLE, FILED_CONTENT, FILED_ENTERPRISE_ID,  FILED_SENDER_NAME,  FILED_SENDER_ID, FILED_USER_TYPE,  FILED_CREATE_TIME,  FILED_READ_STAT, FILED_TIME_STAMP, FILED_DELETE_TAG, FILED_RECEIVER_ID, FILED_NOTICE_FLAG, FILED_IN_OR_OUT};
	
	public static final String AOTHORITY = "com.evlevio.enterprisecontact.providers.noticeinfodbprovider";

	public static final String FILED_ID = "id";
	public static final String FILED_USER_TYPE = "userType";// 类型
	public static final String FILED_SENDER_NAME = "senderName";
	public static final String FILED_TITLE = "title";
	public static final String FILED_CREATE_TIME = "createTime";
	public static final String FILED_CONTENT = "content";
	public static final String FILED_ENTERPRISE_ID = "enterpriseId";
	public static final String FILED_SENDER_ID = "senderId";
	public static final String FILED_READ_STAT = "readStat";
	public static final String FILED_TIME_STAMP = "timestamp";// 时间戳,时间
	public static final String FILED_DELETE_TAG = "deleteTag";
	public static final String FILED_RECEIVER_ID = "receiverUserId";// receiverId
	public static final String FILED_NOTICE_FLAG = "noticeFlag";
	public static final String FILED_NOTICE_TYPE = "noticeType";
	public static final String FILED_IN_OR_OUT = "inOrOut";// 消息类型：0-接收到的消息 1-发出的消息
	public static final String FILED_OWNER_ID = "ownerId";// ownerId

	private Context context;
	/**
	 * volatile so that the double-checked locking in getInstance never hands another thread a
	 * partly built object.
	 */
	private static volatile NoticeInfoDao instance = null;
	private static final String lock = "";
	private static final int PAGE_SIZE = 1000;

	private static final String TABLE_NAME = "notice_info";

	public static final Uri CONTENT_URI = Uri
			.parse("content://" + AOTHORITY + "/" + TABLE_NAME);

	/**
	 * Android uses this no-argument constructor when it creates the provider itself. That object's
	 * context stays null, so the DAO methods must be called on the instance from getInstance.
	 */
	public NoticeInfoDao() {
	}

	private NoticeInfoDao(Context context) {
		this.context = context;
	}

	/**
	 * The context given on the first call is kept for the life of the process, and contexts passed
	 * later are ignored.
	 */
	public static NoticeInfoDao getInstance(Context context) {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new NoticeInfoDao(context);
				}
			}
		}
		return instance;
	}

	public static String getTableName() {
		return TABLE_NAME;
	}

	public boolean addRecord(AnnouncementInfo uInfo) {
		DBUtil db = DBUtil.getInstance(context);
		ContentValues values = setValues(uInfo);
		boolean res = db.addRecord(getTableName(), values);
		if (uInfo.getInOrOut() == 0) {
			Uri uri =  CONTENT_URI;
			Uri curUri = Uri.withAppendedPath(uri, uInfo.getId());
			context.getContentResolver().notifyChange(curUri, null);
		}
		return res;
	}

	/**
	 * SQLite REPLACE inserts the row, and if the row clashes with an existing row on a unique
	 * constraint, it deletes that row first. The 15 placeholders are filled by position, so this
	 * column order must match getStringArgs exactly.
	 */
	private static final String update_sql = "replace into " + getTableName()
			+ "( "
			+ FILED_ID
			+ ","
			+ FILED_OWNER_ID
			+ ","
			+ FILED_TITLE
			+ ","
			+ FILED_CONTENT
			+ ","
			+ FILED_ENTERPRISE_ID
			+ ","
			+ FILED_SENDER_NAME
			+ ","
			+ FILED_SENDER_ID
			+ ","
			+ FILED_USER_TYPE
			+ ","
			+ FILED_CREATE_TIME
			+ ","
			+ FILED_READ_STAT
			+ ","
			+ FILED_TIME_STAMP
			+ ","
			+ FILED_DELETE_TAG
			+ ","
			+ FILED_RECEIVER_ID
			+ ","
			+ FILED_NOTICE_FLAG
			+ ","
			+ FILED_IN_OR_OUT
			+ ") values (?,?,?,?,?, ?,?,?,?,? ,?,?,?,?,?)";

	/**
	 * Builds the positional arguments for update_sql in its column order. Int fields are turned
	 * into text by appending "", so a readStat of 0 becomes "0".
	 */
	private String[] getStringArgs(AnnouncementInfo noticeInfo) {
		String[] s = new String[] { 
				noticeInfo.getId(), noticeInfo.getOwnerId(),  noticeInfo.getTitle(),
				noticeInfo.getContent(), noticeInfo.getEnterpriseId(), noticeInfo.getPublisherName(), noticeInfo.getPublisherId(),
				noticeInfo.getUserType() + "", noticeInfo.getDate(), noticeInfo.getReadStat()+"",
				noticeInfo.getTimeStamp(), noticeInfo.getDeleteTag() + "", noticeInfo.getReceiverId(), noticeInfo.getNoticeFlag() + "",
				noticeInfo.getInOrOut()+""
				};

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length; i++) {
			sb.append(s[i]).append(",");
		}
		return s;
	}

	/**
	 * Upserts the notice through update_sql and, as in addRecord, notifies observers only for
	 * received notices (inOrOut 0).
	 */
	public void replaceOrInsertRecord(AnnouncementInfo u) {
		DBUtil db = DBUtil.getInstance(context);
		db.execSQL(update_sql, getStringArgs(u));
		if (u.getInOrOut() == 0) {
			Uri uri =  CONTENT_URI;
			Uri curUri = Uri.withAppendedPath(uri, u.getId());
			context.getContentResolver().notifyChange(curUri, null);
		}

	}
	
	/**
	 * Removes the notice's replies before the notice row. The replies are keyed only by notice id,
	 * so they go even when the row matches a different inOrOut.
	 */
	public boolean deleteRecordByIdAndInOrOut(String noticeId, int inOrOut) {
		DBUtil db = DBUtil.getInstance(context);
		ReplyInfoDao.getInstance(context).deleteRecordsByNoticeId(noticeId);
		return db.deleteRecord(getTableName(), FILED_ID + "=? and " + FILED_IN_OR_OUT + "=?",
				new String[] { noticeId, inOrOut + "" });
	}

	/**
	 * Splits noticeIds on commas, so "a,b" takes two passes, each deleting replies and then the
	 * matching row. It returns true unless an exception is thrown, whatever deleteRecord reports,
	 * and rows deleted before an exception stay deleted.
	 */
	public boolean deleteRecordByIdsAndInOrOut(String noticeIds, int inOrOut) {
		DBUtil db = DBUtil.getInstance(context);
		String[] ids = noticeIds.split(",");
		try {
			for(int i=0;i<ids.length;i++){
				ReplyInfoDao.getInstance(context).deleteRecordsByNoticeId(ids[i]);
				db.deleteRecord(getTableName(), FILED_ID + "=? and " + FILED_IN_OR_OUT + "=?",
						new String[] { ids[i], inOrOut + "" });
			}
			return true;
		} catch (Exception e) {
			return false;
		}
		
	}

	/**
	 * Matches on enterpriseId alone, across both directions, and leaves reply records untouched.
	 */
	public boolean deleteRecordsByEnterpriseId(String enterpriseId) {
		DBUtil db = DBUtil.getInstance(context);
		return db.deleteRecord(getTableName(), FILED_ENTERPRISE_ID + "=?",
				new String[] { enterpriseId});
	}

	/**
	 * Overwrites every column written by setValues on the row matching both id and inOrOut. If no
	 * row matches, nothing is inserted.
	 */
	public boolean updateRecordByIdAndInOrOut(AnnouncementInfo aInfo) {
		DBUtil db = DBUtil.getInstance(context);
		ContentValues values = setValues(aInfo);
		return db.updateRecord(getTableName(), values, FILED_ID
				+ "=? and " + FILED_IN_OR_OUT + " = ? ", new String[] { aInfo.getId(), aInfo.getInOrOut()+"" });
	}

	/**
	 * Returns null when the cursor is null or no row matches. Only the first matching row is
	 * mapped.
	 */
	public AnnouncementInfo getRecordByIdAndInOrOut(String noticeId, int inOrOut) {
		DBUtil db = DBUtil.getInstance(context);
		Cursor cursor = db.queryRecord(getTableName(), fileds,
				FILED_ID + "=? and " + FILED_IN_OR_OUT + "=?", new String[] { noticeId, inOrOut +""});
		AnnouncementInfo u = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				u = getValues(cursor);
			}
			cursor.close();
		}
		return u;
	}

	/**
	 * Newest timestamp among rows that are not deleted, for the direction bound to the
	 * placeholder. "limit 0,1" keeps just the top row of the descending order.
	 */
	private final static String sqlStr2 = "select "
			+ FILED_TIME_STAMP
			+ " from "
			+ getTableName()
			+" where  "+FILED_DELETE_TAG+" = 0 and "+FILED_IN_OR_OUT+"=? order by "+FILED_TIME_STAMP
			+" desc limit 0,1";

	/**
	 * Always binds "0", so it looks only at received notices. It returns "0" when there is no
	 * cursor or no matching row.
	 */
	public String getTimeStamp() {
		Log.d("getTimeStamp", sqlStr2);
		DBUtil db = DBUtil.getInstance(context);
		String timeStamp = "0";
		Cursor cursor = db.rawQuery(sqlStr2, new String[] {"0"});
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				timeStamp = cursor.getString(cursor
						.getColumnIndex(FILED_TIME_STAMP));
				
			} else {
				Log.d("timeStamp", "timeStamp no data");
			}
			cursor.close();
		} else {
			Log.d("timeStamp", "cursor is null");
		}
		Log.d("timeStamp", "udao " + timeStamp);

		return timeStamp;
	}

	/**
	 * Unlike sqlStr2, this filters on owner and direction and does not exclude rows with a nonzero
	 * deleteTag.
	 */
	private final static String sqlStrInOrOUt1 = "select "
			+ FILED_TIME_STAMP
			+ " from "
			+ getTableName()
			+ " where  "+FILED_OWNER_ID+" = ? "+" and "+FILED_IN_OR_OUT+" = ? "+" order by "+FILED_TIME_STAMP
			+" desc limit 0,1";
	 
	/**
	 * Returns the newest timestamp for that owner and direction, or "0" when nothing matches.
	 */
	public String getTimeStamp(String receiverId, int inOrSent) {
		DBUtil db = DBUtil.getInstance(context);
		String timeStamp = "0";
		Cursor cursor = db.rawQuery(sqlStrInOrOUt1, new String[] {
				receiverId, inOrSent+""});
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				timeStamp = cursor.getString(cursor
						.getColumnIndex(FILED_TIME_STAMP));
			} else {
				Log.d("timeStamp", "timeStamp no data");
			}
			cursor.close();
		} else {
			Log.d("timeStamp", "cursor is null");
		}
		Log.d("timeStamp", "udao " + timeStamp);
		return timeStamp;
	}


	private static final String sql_temp_from = " from " + getTableName();

	private final static String sql_temp_wheresent = " where " + FILED_OWNER_ID
			+ "= ? and " + FILED_DELETE_TAG + "=0 and "+FILED_IN_OR_OUT+"=? ";
	
	
	/**
	 * "limit ?,?" takes the offset first and then the row count, both bound as strings by the list
	 * methods.
	 */
	private static final String sql_temp_order = "  order by "+ FILED_CREATE_TIME+" desc   limit ?,?";


	/**
	 * page is 1-based. For page 2 with pageSize 20, the offset is 20 and the count is 20, so rows
	 * 21 to 40 in newest-createTime-first order are returned. On an empty cursor, moveToFirst
	 * leaves it after the last row, so the loop does not run and the list stays empty.
	 */
	public List<AnnouncementInfo> getRecordListInOrSent(int page, int pageSize, int inOrSent,  String userId) {
		List<AnnouncementInfo> list = new ArrayList<AnnouncementInfo>();
		DBUtil db = DBUtil.getInstance(context);
		int firstResult = (page - 1) * pageSize;
		int maxResult = pageSize;

		String sql = "select ";
		sql += "*";
		sql += sql_temp_from;
		sql += sql_temp_wheresent;
		sql += sql_temp_order;
		
		Cursor cursor = db.rawQuery(sql, new String[] {userId, String.valueOf(inOrSent), String.valueOf(firstResult),
				String.valueOf(maxResult) });
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				AnnouncementInfo u = getValues(cursor);
				list.add(u);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}

	
	private static final String sql_temp_from1 = " from " + getTableName();

	/**
	 * Selects only received (inOrOut 0), unread (readStat 0) and undeleted rows for the bound
	 * owner.
	 */
	private final static String sql_temp_wheresent1 = " where " + FILED_OWNER_ID
			+ "= ? and " + FILED_DELETE_TAG + "=0 and "+FILED_IN_OR_OUT+"=0 and "+FILED_READ_STAT+"=0";
	
	
	private static final String sql_temp_order1 = "  order by "+ FILED_CREATE_TIME+" desc   limit ?,?";


	/**
	 * Pages through the same way as getRecordListInOrSent, but binds only the owner, because the
	 * direction, read state and delete flag are fixed in the where clause.
	 */
	public List<AnnouncementInfo> getUnreadRecordList(int page, int pageSize,  String userId) {
		List<AnnouncementInfo> list = new ArrayList<AnnouncementInfo>();
		DBUtil db = DBUtil.getInstance(context);
		int firstResult = (page - 1) * pageSize;
		int maxResult = pageSize;

		String sql = "select ";
		sql += "*";
		sql += sql_temp_from1;
		sql += sql_temp_wheresent1;
		sql += sql_temp_order1;
		
		Cursor cursor = db.rawQuery(sql, new String[] {userId, String.valueOf(firstResult),
				String.valueOf(maxResult) });
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				AnnouncementInfo u = getValues(cursor);
				list.add(u);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Uses the same filter as sql_temp_wheresent1, so the count matches the total size of the
	 * pages getUnreadRecordList can return.
	 */
	private final static String sqlA = "select count(" + FILED_ID + ") from "+ getTableName() + " where " + FILED_OWNER_ID + "= ? and "+FILED_READ_STAT+"=0 and "+FILED_IN_OR_OUT+"=" +
					"0 and "+FILED_DELETE_TAG+"=0";

	/**
	 * Reads column 0 of the single count row, and returns 0 when the cursor is null.
	 */
	public int getUnreadCount( String userId) {
		DBUtil db = DBUtil.getInstance(context);
		Log.d("TAG",sqlA);
		Cursor c = db.rawQuery(sqlA, new String[] {userId});
		int length = 0;
		if (c != null) {
			if (c.moveToFirst()) {
				length = c.getInt(0);

			} else {
				Log.d("TAG_count1", "c is 0");
			}
			c.close();
		} else {

			Log.d("TAG_count1", "c is null");
		}
		Log.d("TAG_count1", ""+length);
		return length;
	}
	
	public boolean clearData() {
		DBUtil db = DBUtil.getInstance(context);
		return db.clearData(TABLE_NAME);
	}

	/**
	 * Maps every column listed in fileds by name. noticeType is never written here, so addRecord
	 * and updateRecordByIdAndInOrOut leave that column at whatever default or earlier value it
	 * has.
	 */
	private ContentValues setValues(AnnouncementInfo aInfo) {
		ContentValues values = new ContentValues();
		values.put(FILED_ID, aInfo.getId());
		values.put(FILED_OWNER_ID, aInfo.getOwnerId());
		values.put(FILED_TITLE, aInfo.getTitle());
		values.put(FILED_CONTENT, aInfo.getContent());
		values.put(FILED_SENDER_NAME, aInfo.getPublisherName());
		values.put(FILED_SENDER_ID, aInfo.getPublisherId());
		values.put(FILED_USER_TYPE, aInfo.getUserType());
		values.put(FILED_CREATE_TIME, aInfo.getDate());
		values.put(FILED_ENTERPRISE_ID, aInfo.getEnterpriseId());
		values.put(FILED_READ_STAT, aInfo.getReadStat());
		values.put(FILED_TIME_STAMP, aInfo.getTimeStamp());
		values.put(FILED_DELETE_TAG, aInfo.getDeleteTag());
		values.put(FILED_RECEIVER_ID, aInfo.getReceiverId());
		values.put(FILED_NOTICE_FLAG, aInfo.getNoticeFlag());
		values.put(FILED_IN_OR_OUT, aInfo.getInOrOut());
		return values;
	}

	/**
	 * Reads the cursor's current row without moving it. Columns are looked up by name, so this
	 * works both for the fileds projection and for "select *".
	 */
	private AnnouncementInfo getValues(Cursor cursor) {
		AnnouncementInfo u = new AnnouncementInfo();
		u.setId(cursor.getString(cursor.getColumnIndex(FILED_ID)));
		u.setOwnerId(cursor.getString(cursor.getColumnIndex(FILED_OWNER_ID)));
		u.setTitle(cursor.getString(cursor.getColumnIndex(FILED_TITLE)));
		u.setContent(cursor.getString(cursor.getColumnIndex(FILED_CONTENT)));
		u.setPublisherName(cursor.getString(cursor
				.getColumnIndex(FILED_SENDER_NAME)));
		u.setPublisherId(cursor.getString(cursor
				.getColumnIndex(FILED_SENDER_ID)));
		u.setUserType(cursor.getInt(cursor.getColumnIndex(FILED_USER_TYPE)));
		u.setDate(cursor.getString(cursor.getColumnIndex(FILED_CREATE_TIME)));
		u.setEnterpriseId(cursor.getString(cursor
				.getColumnIndex(FILED_ENTERPRISE_ID)));
		u.setReadStat(cursor.getInt(cursor.getColumnIndex(FILED_READ_STAT)));
		u.setTimeStamp(cursor.getString(cursor.getColumnIndex(FILED_TIME_STAMP)));
		u.setDeleteTag(cursor.getInt(cursor.getColumnIndex(FILED_DELETE_TAG)));
		u.setReceiverId(cursor.getString(cursor
				.getColumnIndex(FILED_RECEIVER_ID)) );
		u.setNoticeFlag(cursor.getInt(cursor
				.getColumnIndex(FILED_NOTICE_FLAG)));
		u.setInOrOut(cursor.getInt(cursor.getColumnIndex(FILED_IN_OR_OUT)));
		return u;
	}

	/**
	 * The ContentProvider callbacks return fixed values. Reads and writes go through the DAO
	 * methods above, and CONTENT_URI serves for change notifications.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}
	
}
