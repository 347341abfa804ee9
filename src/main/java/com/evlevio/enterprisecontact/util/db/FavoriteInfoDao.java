/*
 * Stores favorite contacts, pairing a userId with a favoriteUserId, and supports add, update and
 * delete by id, lookup by id and a row count. Every method reaches its table through
 * getTableName(), which reads a static flag. That flag is set only when getInstance first builds
 * the single instance, so one process works on either the temp table or the live table for as long
 * as the instance exists. All access goes through DBUtil with the Context captured at that first
 * call.
 */
package com.evlevio.enterprisecontact.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evlevio.enterprisecontact.model.FavoriteInfo;

public class FavoriteInfoDao {
	private static final String TABLE_NAME = "favorite_info";
	private static final String TABLE_NAME_TEMP = "favorite_info_temp";

	private static final String FILED_ID = "id";
	private static final String FILED_USER_ID = "userId";
	private static final String FILED_FAVORITE_USER_ID = "favoriteUserId";
	private static final String FILED_TIME_STAMP = "timestamp";
	private static final String FILED_DELETE_TAG = "deleteTag";

	private static final String lock = "";
	private Context context;
	/**
	 * Decides the table for every method in this class. It is written only inside getInstance,
	 * under the lock, when the instance is created.
	 */
	private static boolean isTempTable = false;
	private static volatile FavoriteInfoDao instance = null;

	private static String getTableName() {
		return isTempTable ? TABLE_NAME_TEMP : TABLE_NAME;
	}

	private FavoriteInfoDao(Context context) {
		this.context = context;
	}

	/**
	 * Only the first call creates the instance and records its flag. Later calls return the same
	 * instance and ignore their argument.
	 */
	public static FavoriteInfoDao getInstance(Context context,
			boolean isTempTable) {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new FavoriteInfoDao(context);
					FavoriteInfoDao.isTempTable = isTempTable;
				}
			}
		}
		return instance;
	}

	public static FavoriteInfoDao getInstance(Context context) {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new FavoriteInfoDao(context);
					// The no-flag overload fixes the live table if it is the first call.
					isTempTable = false;
				}
			}
		}
		return instance;
	}

	/**
	 * 保存收藏联系人记录
	 * 
	 * @return
	 */
	public boolean addRecord(FavoriteInfo fInfo) {
		DBUtil db = DBUtil.getInstance(context);
		ContentValues values = setValues(fInfo);
		return db.addRecord(getTableName(), values);
	}

	/**
	 * 根据id删除记录
	 * 
	 * @return
	 */
	public boolean deleteRecordById(String favoriteId) {
		DBUtil db = DBUtil.getInstance(context);
		return db.deleteRecord(getTableName(), FILED_ID + "=?",
				new String[] { favoriteId });
	}

	/**
	 * 根据id修改记录
	 * 
	 * @return
	 */
	public boolean updateRecordById(FavoriteInfo fInfo) {
		DBUtil db = DBUtil.getInstance(context);
		ContentValues values = setValues(fInfo);
		return db.updateRecord(getTableName(), values, FILED_ID + "=?",
				new String[] { fInfo.getId() });
	}

	/**
	 * 根据id获取记录
	 * 
	 * @return
	 */
	public FavoriteInfo getRecordById(String userId) {
		DBUtil db = DBUtil.getInstance(context);
		// The argument is matched against the id column, not against userId. At most one row is
		// read, and null is returned when nothing matches.
		String[] fileds = { FILED_ID, FILED_USER_ID, FILED_FAVORITE_USER_ID,
				FILED_TIME_STAMP, FILED_DELETE_TAG };
		Cursor cursor = db.queryRecord(getTableName(), fileds,
				FILED_ID + "=?", new String[] { userId });
		FavoriteInfo f = null;
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				f = getValues(cursor);
			}
			cursor.close();
		}
		return f;
	}

	/**
	 * 获取表的条目数
	 * 
	 * @return
	 */
	public long getCount() {
		DBUtil db = DBUtil.getInstance(context);
		// count(*) counts every row in the selected table, including rows with deleteTag set.
		String sql = "select count(*) from " + getTableName();
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		long length = c.getLong(0);
		c.close();
		return length;
	}

	/**
	 * 设置contentvalues值
	 * 
	 * @return
	 */
	private ContentValues setValues(FavoriteInfo fInfo) {
		ContentValues values = new ContentValues();
		values.put(FILED_ID, fInfo.getId());
		values.put(FILED_USER_ID, fInfo.getUserId());
		values.put(FILED_FAVORITE_USER_ID, fInfo.getFavoriteUserId());
		values.put(FILED_TIME_STAMP, fInfo.getTimeStamp());
		values.put(FILED_DELETE_TAG, fInfo.getDeleteTag());
		return values;
	}

	/**
	 * 从游标读取实例
	 * 
	 * @return
	 */
	private FavoriteInfo getValues(Cursor cursor) {
		FavoriteInfo f = new FavoriteInfo();
		f.setId(cursor.getString(cursor.getColumnIndex(FILED_ID)));
		f.setUserId(cursor.getString(cursor.getColumnIndex(FILED_USER_ID)));
		f.setFavoriteUserId(cursor.getString(cursor
				.getColumnIndex(FILED_FAVORITE_USER_ID)));
		f.setTimeStamp(cursor.getString(cursor.getColumnIndex(FILED_TIME_STAMP)));
		f.setDeleteTag(cursor.getInt(cursor.getColumnIndex(FILED_DELETE_TAG)));
		return f;
	}
}
