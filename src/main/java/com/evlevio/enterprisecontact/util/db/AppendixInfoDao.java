/*
 * Stores attachment records, each tied to a notice and an enterprise, in the attachment_file table
 * and reads them back as AppendixInfo objects. A single lazily created instance keeps the context
 * of its first caller and passes every call to DBUtil. Writes go through ContentValues built by
 * setValues for add and update, or through the positional replace statement whose arguments come
 * from getStringArgs. Reads turn cursor rows into objects with getValues, which also attaches a
 * File built from the save name.
 */
package com.evlevio.enterprisecontact.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.evlevio.enterprisecontact.model.AppendixInfo;
import com.evlevio.enterprisecontact.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppendixInfoDao {
	private static final String TABLE_NAME = "attachment_file";
	
	private static final int PAGE_SIZE = 1000;

	public static final String FILED_ID = "id";
	public static final String FILED_NOTICE_ID = "noticeId";//动态id
	public static final String FILED_SAVE_NAME = "saveName";//文件存储名
	public static final String FILED_REAL_NAME = "realName";//文件真实名
	public static final String FILED_DESCRIPTION = "description";//文件描述
	public static final String FILED_FILE_SIZE = "fileSize";//文件大小
	public static final String FILED_UPLOAD_TIME = "uploadTime";//上传时间
	public static final String FILED_DOWNLOAD_TIMES = "downloadTimes";//下载次数
	public static final String FILED_DELETE_TIME = "deleteTime";//删除时间
	public static final String FILED_ENTERPRISE_ID = "enterpriseId";//企业id
	public static final String FILED_DELETE_TAG = "deleteTag";//删除标记

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile AppendixInfoDao instance = null;

	private static final String lock = "";

	private Context context;

	/**
	 * Query column list; its order differs from update_sql, which is harmless because getValues
	 * looks columns up by name.
	 */
	String[] fileds = { FILED_ID, FILED_NOTICE_ID, FILED_SAVE_NAME, FILED_REAL_NAME,
						FILED_DESCRIPTION, FILED_FILE_SIZE, FILED_UPLOAD_TIME,
						FILED_DOWNLOAD_TIMES, FILED_ENTERPRISE_ID, FILED_DELETE_TIME,
						FILED_DELETE_TAG };

	/**
	 * The placeholders are positional, so getStringArgs must list values in this exact column
	 * order. Calling getTableName here works because TABLE_NAME is a compile-time constant.
	 */
	private static final String update_sql = "replace into " + getTableName() + 
						"( id,noticeId,saveName,realName,description,fileSize,uploadTime,downloadTimes,deleteTime," +
								"enterpriseId,deleteTag) values (?,?,?,?,?, ?,?,?,?,?, ?)";
	
	private AppendixInfoDao(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Only the first caller's context is stored; later calls skip the lock and ignore their
	 * context.
	 */
	public static AppendixInfoDao getInstance(Context context) {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new AppendixInfoDao(context);
				}
			}
		}
		return instance;
	}

	public static String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * 添加记录
	 */
	public boolean addRecord(AppendixInfo uInfo) {
		DBUtil db = DBUtil.getInstance(context);
		ContentValues values = setValues(uInfo);
		return db.addRecord(getTableName(), values);
	}

	/**
	 * Mirrors the column order of update_sql; numbers become text via +"", so a fileSize of 2048
	 * is passed as "2048".
	 */
	private String[] getStringArgs(AppendixInfo noticeInfo) {
		
		return new String[] { 
					noticeInfo.getId(),
					noticeInfo.getNoticeId(),
					noticeInfo.getSaveName(),
					noticeInfo.getFileName(),
					noticeInfo.getFileDescrption(),
					noticeInfo.getFileSize()+"",
					noticeInfo.getUploadTime(),
					noticeInfo.getDownloadTimes()+"",
					noticeInfo.getDeleteTime()+"",
					noticeInfo.getEnterpriseId(),
					noticeInfo.getDeleteTag()+""};
	}
	
	/**
	 * 根据主键替换和添加附件信息
	 * 
	 * @param u
	 */
	public void replaceOrInsertRecord(AppendixInfo u) {
		DBUtil db = DBUtil.getInstance(context);
		db.execSQL(update_sql, getStringArgs(u));
	}


	/**
	 * 删除记录
	 * 
	 * @param noticeId
	 */
	public boolean deleteRecordById(String noticeId) {
		DBUtil db = DBUtil.getInstance(context);
		// Despite the parameter name, this matches the id column, not noticeId.
		return db.deleteRecord(getTableName(), FILED_ID + "=?", new String[] { noticeId });
	}

	public boolean deleteRecordByIds(String noticeIds) {
		boolean result = true;
		DBUtil db = DBUtil.getInstance(context);
		// For example, "a1,a2" gives two separate deletes, one per id.
		String[] ids = noticeIds.split(",");

		// result turns false only if a delete throws; an id that matches no row still leaves it
		// true.
		try {
			for (int i = 0; i < ids.length; i++) {
				db.deleteRecord(getTableName(), FILED_ID + "=?", new String[] { ids[i] });
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
	
	/**
	 * 根据公司id，删除企业的所有上传记录
	 * 
	 * @param enterprisedId
	 */
	public boolean deleteRecordsByEnterpriseId(String enterprisedId) {
		DBUtil db = DBUtil.getInstance(context);
		return db.deleteRecord(getTableName(), FILED_ENTERPRISE_ID + "=?", new String[] { enterprisedId });
	}
	
	/**
	 * 更新记录
	 * 
	 * @param aInfo
	 */
	public boolean updateRecordById(AppendixInfo aInfo) {
		DBUtil db = DBUtil.getInstance(context);
		ContentValues values = setValues(aInfo);
		return db.updateRecord(getTableName(), values, FILED_ID + "=?", new String[] { aInfo.getId() });
	}
	
	/**
	 * 获取附件（一条记录）
	 * 
	 * @param appendixId
	 * @return
	 */
	public AppendixInfo getRecordById(String appendixId) {
		DBUtil db = DBUtil.getInstance(context);
		Cursor cursor = db.queryRecord(getTableName(), fileds, FILED_ID + "=?", new String[] { appendixId });
		AppendixInfo u = null;
		// Returns null when the cursor is null or has no row; the cursor is closed in both cases.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				u = getValues(cursor);
			}
			cursor.close();
		}
		return u;
	}

	/**
	 * 根据动态Id获取对应的附件列表
	 * 
	 * @param noticeId
	 * @return
	 */
	public List<AppendixInfo> getRecordListByNoticeId(String noticeId) {

		List<AppendixInfo> list = new ArrayList<AppendixInfo>();
		DBUtil db = DBUtil.getInstance(context);

		Cursor cursor = db.queryRecord(getTableName(), fileds, FILED_NOTICE_ID + "=?", new String[] {noticeId}, FILED_ID);

		if (cursor != null) {
			// On an empty cursor moveToFirst fails and isAfterLast is true, so the loop is
			// skipped; a null cursor also yields an empty list, never null.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				AppendixInfo u = getValues(cursor);
				list.add(u);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}
	

	/**
	 * 获取企业的附件总数
	 * 
	 * @param enterpriseId
	 * @return
	 */
	public long getCount(String enterpriseId) {
		DBUtil db = DBUtil.getInstance(context);
		String sql = "select count(id)" + " from " + getTableName() + " where " + FILED_ENTERPRISE_ID + "=?";
		Log.d("TAG", sql);
		// A count query yields exactly one row, so moveToFirst lands on it; the cursor is assumed
		// non-null.
		Cursor c = db.rawQuery(sql, new String[] {enterpriseId});
		c.moveToFirst();
		long length = c.getLong(0);
		Log.d("TAG_count", length + "");
		c.close();
		return length;
	}
	
	/**
	 * 获取企业的附件未读数
	 * 
	 * @param enterpriseId
	 * @return
	 */
	public int getUnreadCount(String enterpriseId) {
		DBUtil db = DBUtil.getInstance(context);
		// Counts this enterprise's rows whose download count is still 0.
		String sql = "select count(id)" + " from " + getTableName()
				+ " where "+FILED_ENTERPRISE_ID+"= ?"+" and " + FILED_DOWNLOAD_TIMES + "=0";
		Log.d("TAG", sql);
		Cursor c = db.rawQuery(sql, new String[] {enterpriseId});
		c.moveToFirst();
		int length = c.getInt(0);
		Log.d("TAG_count", length + "");
		c.close();
		return length;
	}

	/**
	 * 清空数据
	 * @return
	 */
	public boolean clearData(){
		DBUtil db = DBUtil.getInstance(context);
		return db.clearData(getTableName());
	}

	
	/**
	 * 获取ContentValues数据
	 */
	private ContentValues setValues(AppendixInfo aInfo) {
		// Values are keyed by column name, so the order of puts does not matter; the file name is
		// stored in the realName column.
		ContentValues values = new ContentValues();
		values.put(FILED_ID, aInfo.getId());
		values.put(FILED_NOTICE_ID, aInfo.getNoticeId());
		values.put(FILED_SAVE_NAME, aInfo.getSaveName());
		values.put(FILED_REAL_NAME, aInfo.getFileName());
		
		values.put(FILED_DESCRIPTION, aInfo.getFileDescrption());
		values.put(FILED_FILE_SIZE, aInfo.getFileSize());
		values.put(FILED_UPLOAD_TIME, aInfo.getUploadTime());
		values.put(FILED_ENTERPRISE_ID, aInfo.getEnterpriseId());
		values.put(FILED_DOWNLOAD_TIMES, aInfo.getDownloadTimes());
		values.put(FILED_DELETE_TIME, aInfo.getDeleteTime());
		values.put(FILED_DELETE_TAG, aInfo.getDeleteTag());
		return values;
	}

	/**
	 * 根据游标获取数据
	 */
	private AppendixInfo getValues(Cursor cursor) {
		AppendixInfo u = new AppendixInfo();
		u.setId(cursor.getString(cursor.getColumnIndex(FILED_ID)));
		u.setSaveName(cursor.getString(cursor.getColumnIndex(FILED_SAVE_NAME)));
		u.setNoticeId(cursor.getString(cursor.getColumnIndex(FILED_NOTICE_ID)));
		u.setFileName(cursor.getString(cursor.getColumnIndex(FILED_REAL_NAME)));
		
		// Joins the returned directory string and saveName with a slash; creating a File object
		// does not check whether the file exists.
		String f = FileUtil.CreateFile("download");
		String filePath = f + "/"+u.getSaveName();
		File file = new File(filePath);
		u.setFile(file);
		
		u.setFileDescrption(cursor.getString(cursor.getColumnIndex(FILED_DESCRIPTION)));
		u.setFileSize(cursor.getLong(cursor.getColumnIndex(FILED_FILE_SIZE)));
		u.setUploadTime(cursor.getString(cursor.getColumnIndex(FILED_UPLOAD_TIME)));
		u.setEnterpriseId(cursor.getString(cursor.getColumnIndex(FILED_ENTERPRISE_ID)));
		u.setDownloadTimes(cursor.getInt(cursor.getColumnIndex(FILED_DOWNLOAD_TIMES)));
		u.setDeleteTime(cursor.getString(cursor.getColumnIndex(FILED_DELETE_TIME)));
		u.setDeleteTag(cursor.getInt(cursor.getColumnIndex(FILED_DELETE_TAG)));
		
		return u;
	}
}
