/*
 * Stores and reads contact rows in the user_info table and its user_info_temp twin through the
 * DBUtil singleton, turning each row into a UserInfo and back. Writes go through ContentValues
 * built by setValues or through the positional REPLACE statement fed by getStringArgs. Reads fetch
 * either all 33 columns or a six-column subset, and getValues must be told which, so that it asks
 * only for columns the cursor holds. copyDataFromTempToInUse merges the temp table into the main
 * one and then drops rows whose deleteTag is 1. Each search and paging list query has a matching
 * count query built on the same WHERE text.
 */
package com.evlevio.enterprisecontact.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.util.DateFormatUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class UserInfoDao {
	/**
	 * Kept from the first getInstance call and used for every DBUtil lookup; later callers'
	 * contexts are ignored.
	 */
	private Context context;
	/**
	 * volatile so the double-checked read in getInstance never sees a half-built object.
	 */
	private static volatile UserInfoDao instance;
	private static final String TABLE_NAME = "user_info";
	private static final String TABLE_NAME_TEMP = "user_info_temp";

	/**
	 * Each constant holds the SQL column name; for some, such as FILED_carNumber, the column text
	 * differs from the constant name, and the text is what queries use.
	 */
	private static final String FILED_CAN_LOGIN = "canLogin";
	public static final String FILED_CELL_PHONE = "cellPhone";
	private static final String FILED_CELL_PHONE2 = "cellPhone2";
	private static final String FILED_DELETE_TAG = "deleteTag";
	private static final String FILED_DEPARTMENT_ID = "departmentId";
	private static final String FILED_DUTY = "duty";
	private static final String FILED_EMAIL = "email";
	private static final String FILED_ENTERPRISE_ID = "enterpriseId";
	private static final String FILED_FAX = "fax";
	public static final String FILED_FIRST_CHAR = "firstChar";
	public static final String FILED_ID = "id";
	private static final String FILED_IDX = "idx";
	private static final String FILED_MAILING_ADDRESS = "mailingAddress";
	private static final String FILED_PASSWORD = "password";
	private static final String FILED_PICTURE = "picture";
	private static final String FILED_POST_CODE = "postCode";
	private static final String FILED_QQ = "qq";
	private static final String FILED_SEX = "sex";
	private static final String FILED_SHORT_PHONE = "shortPhone";
	private static final String FILED_SIGNATURE = "signature";
	private static final String FILED_T9Inputlist = "T9Inputlist";
	private static final String FILED_TELEPHONE = "telePhone";
	private static final String FILED_TIME_STAMP = "timestamp";
	private static final String FILED_USED = "used";
	public static final String FILED_USER_NAME = "userName";
	private static final String FILED_carNumber = "plate_number";
	private static final String FILED_firstcharlist = "firstcharlist";
	private static final String FILED_jobNumber = "job_number";
	private static final String FILED_officeLocation = "office_location";
	private static final String FILED_shortPhone1 = "shortPhone1";
	private static final String FILED_shortPhone2 = "shortPhone2";
	private static final String FILED_shortPhone3 = "shortPhone3";
	private static final String FILED_telePhone1 = "telePhone1";

	private UserInfoDao(Context context) {
		this.context = context;
	}

	/**
	 * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
	 * and the second check inside the lock stops two racing threads from each building one.
	 */
	public static UserInfoDao getInstance(Context context) {
		if (null == instance) {
			synchronized (lock) {
				if (null == instance) {
					instance = new UserInfoDao(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Every query, insert and delete in this class picks its table through this switch, so false
	 * always means user_info and true means user_info_temp.
	 */
	public static String getTableName(boolean isTempTable) {
		return (isTempTable ? TABLE_NAME_TEMP : TABLE_NAME);
	}

	/**
	 * 
	 * @param uInfo
	 * @param isTempTable
	 *            是否是临时表
	 * @return
	 */
	public boolean addRecord(UserInfo uInfo, boolean isTempTable) {
		// Insert path based on ContentValues; all 33 columns come from setValues, so null fields
		// in uInfo are written as SQL NULL.
		DBUtil db = DBUtil.getInstance(context);
		ContentValues values = setValues(uInfo);
		return db.addRecord(getTableName(isTempTable), values);
	}

	/**
	 * Array order must match the column list in update_sql position by position (id first,
	 * jobNumber 33rd). sex, canLogin and deleteTag become strings by concatenation, and used
	 * becomes "1" or "0", the same encoding setValues writes and getValues tests with == 1.
	 */
	private String[] getStringArgs(UserInfo uInfo) {
		return new String[] { 
				uInfo.getId(), 
				uInfo.getUserName(),
				uInfo.getFirstChar(), 
				uInfo.getPasswrod(), 
				uInfo.getCellPhone(), 
				uInfo.getCellPhone2(), 
				uInfo.getTelePhone(), 
				uInfo.getEmail(), 
				uInfo.getQq(), 
				""+uInfo.getSex(), 
				uInfo.getDuty(), 
				uInfo.getDepartmentId(), 
				uInfo.getEnterpriseId(), 
				uInfo.getTimeStamp(), 
				""+uInfo.getCanLogin(),
				uInfo.getIdx(), 
				uInfo.isUsed() ? "1" : "0", 
				""+uInfo.getDeleteTag(), 
				uInfo.getShortPhone(), 
				uInfo.getMailingAddress(),
				uInfo.getPostCode(), 
				uInfo.getFax(), 
				uInfo.getPicture(), 
				uInfo.getSignature(),
				uInfo.getFirstcharlist(), 
				uInfo.getT9Inputlist(), 
				uInfo.getTelePhone1(), 
				uInfo.getShortPhone1(), 
				uInfo.getShortPhone2(), 
				uInfo.getShortPhone3(), 
				uInfo.getCarNumber(), 
				uInfo.getOfficeLocation(),
				uInfo.getJobNumber() };
	}

	/**
	 * 添加记录，如果主键存在则替换
	 * 
	 * @param u
	 */
	public void replaceOrInsertRecord(UserInfo u) {
		// SQLite REPLACE INTO deletes any row whose unique key clashes and inserts the new one, so
		// every column not supplied would reset; update_sql therefore lists all 33 columns.
		DBUtil db = DBUtil.getInstance(context);
		db.execSQL(update_sql, getStringArgs(u));
	}

	/**
	 * 删除该用户在数据库中的所有记录
	 * 
	 * @param userId
	 *            用户ID
	 * @return
	 */
	public boolean deleteRecordById(String userId) {
		// Only the main table is touched; rows with this id in the temp table stay.
		DBUtil db = DBUtil.getInstance(context);
		return db.deleteRecord(getTableName(false), "id=?",
				new String[] { userId });
	}

	/**
	 * 删除该企业在数据库中的所有记录
	 * 
	 * @param enterpriseId
	 *            企业ID
	 * @return
	 */
	public boolean deleteRecordsByEnterpriseId(String enterpriseId) {
		return deleteRecordsByEnterpriseId(enterpriseId, false);
	}

	/**
	 * Removes every user row of the enterprise from the chosen table, leaving department_info
	 * untouched.
	 */
	public boolean deleteRecordsByEnterpriseId(String enterpriseId,
			boolean isTempTable) {
		DBUtil db = DBUtil.getInstance(context);
		return db.deleteRecord(getTableName(isTempTable), "enterpriseId=?",
				new String[] { enterpriseId });
	}

	/**
	 * Rewrites all 33 columns of the row whose id equals uInfo.getId(), not just the changed ones,
	 * so uInfo must be fully populated.
	 */
	public boolean updateRecordById(UserInfo uInfo) {
		DBUtil db = DBUtil.getInstance(context);
		ContentValues values = setValues(uInfo);
		return db.updateRecord(getTableName(false), values, "id=?",
				new String[] { uInfo.getId() });
	}

	/**
	 * 根据用户ID查询
	 */
	public UserInfo getRecordById(String userId) {
		DBUtil db = DBUtil.getInstance(context);
		// Full column list, so getValues is called with false below.
		Cursor cursor = db.queryRecord(getTableName(false), fileds, "id=?",
				new String[] { userId });
		UserInfo u = null;
		if (cursor != null) {
			// Only the first matching row is used; the method returns null when there is no match
			// or the cursor is null.
			if (cursor.moveToFirst()) {
				u = getValues(cursor, false);
			}
			cursor.close();
		}
		return u;
	}

	/**
	 * 根据电话号码查询
	 * 
	 * @param phoneNumber
	 * @return
	 */
	public List<UserInfo> getRecordByPhoneNumber(String phoneNumber) {
		List<UserInfo> list = new ArrayList<UserInfo>();
		// The same number is tested against eight phone columns, so a user matches if any one of
		// them equals it exactly.
		String codition = "cellPhone=? or cellPhone2=? or telePhone=?  or shortPhone=?  or telePhone1=?  or shortPhone1=?  or shortPhone2=?  or shortPhone3=?";

		// Eight copies of the number, one per placeholder in codition, in the same order.
		String[] param = { phoneNumber, phoneNumber, phoneNumber, phoneNumber, phoneNumber, phoneNumber, phoneNumber, phoneNumber };
		DBUtil db = DBUtil.getInstance(context);
		// Ordering by enterpriseId then id keeps users of one enterprise together when the same
		// number appears in several.
		Cursor cursor = db.queryRecord(getTableName(false), fileds, codition, param, " enterpriseId asc,id asc");
		if (cursor != null) {
			// An exception while reading stops the loop, and the rows read so far are still
			// returned; the finally block closes the cursor either way.
			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					UserInfo d = getValues(cursor, false);
					list.add(d);
					cursor.moveToNext();
				}
			} catch (Exception e) {
			} finally {
				try {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				} catch (Exception e) {
				}

			}
		}
		return list;
	}

	/**
	 * 更新头像路径
	 * 
	 * @return
	 */
	public boolean updatePicturePath() {
		// Shortens every stored picture path longer than 40 characters. SQLite's substr with start
		// 0 begins one place before the first character, so a 45-character path keeps its first 41
		// characters. It runs on the main table only.
		String sql = " update user_info  set picture =  substr(picture,0,length(picture)-3) where  picture is not null and picture !='' and length(picture)>40";
		boolean success = false;
		DBUtil db = DBUtil.getInstance(context);
		try {
			try {
				// setTransactionSuccessful is reached only if execSQL returned without throwing;
				// endTransaction in the finally block closes the transaction in both cases.
				db.beginTransaction();
				db.execSQL(sql);
				db.setTransactionSuccessful();
				success = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			db.endTransaction();
		}
		return success;
	}

	/**
	 * 查询已设置头像的用户
	 * 
	 * @return
	 */
	public List<UserInfo> getRecordsWithPicture() {
		List<UserInfo> list = new ArrayList<UserInfo>();
		DBUtil db = DBUtil.getInstance(context);
		// Six-column projection, so getValues runs in min mode; rows whose picture is NULL or
		// empty are excluded.
		Cursor cursor = db.queryRecord(getTableName(false), fileds_min,"( picture is not null and picture != '') ", null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				UserInfo d = getValues(cursor, true);
				list.add(d);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}
	
	/**
	 * 根据部门ID查询
	 * 
	 * @return
	 */
	public List<UserInfo> getRecordByDepartmentId(String departmentId, boolean isMin) {
		List<UserInfo> list = new ArrayList<UserInfo>();
		DBUtil db = DBUtil.getInstance(context);
		// Local array shadows the static field; the static full list is reached through the class
		// name.
		String[] fileds = isMin ? fileds_min : UserInfoDao.fileds;
		// Sorted by idx then id, unlike the search methods, which sort by name.
		Cursor cursor = db.queryRecord(getTableName(false), fileds, "departmentId=?", new String[] { departmentId }, "idx asc,id asc");
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				UserInfo d = getValues(cursor, isMin);
				list.add(d);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * 根据部门ID查询
	 * 
	 * @return
	 */
	public List<UserInfo> getRecordByParentDepartmentIdx(String enterpriseId,
			String idx, boolean isMin) {
		// Selects users of any department in the enterprise whose department_info.idx starts with
		// the given idx; for example "01" matches departments with idx "01" and "0102".
		String sqlStr = " from "
				+ getTableName(false)
				+ " where departmentId in (select id from department_info where enterpriseId=? and idx like ?) order by idx asc,id asc";
		String sql = "select ";
		if (isMin) {
			// The column text in minFileds must stay in step with fileds_min, because getValues in
			// min mode looks the six columns up by name.
			sql += minFileds;
		} else {
			sql += "*";
		}
		sql += sqlStr;

		List<UserInfo> list = new ArrayList<UserInfo>();
		DBUtil db = DBUtil.getInstance(context);
		String[] fileds = isMin ? fileds_min : UserInfoDao.fileds;
		Cursor cursor = db.rawQuery(sql,
				new String[] { enterpriseId, idx + "%" });
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				UserInfo d = getValues(cursor, isMin);
				list.add(d);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * 根据部门ID查询
	 * 
	 * @return
	 */
	public int getRecordCountByParentDepartmentIdx(String enterpriseId,
			String idx, boolean isMin) {
		int count = 0;
		// Same subquery as getRecordByParentDepartmentIdx without ordering, so the count matches
		// that list's size; isMin does not change the result.
		String sql = "select count(id) from "
				+ getTableName(false)
				+ " where departmentId in (select id from department_info where enterpriseId=? and idx like ?)";

		List<UserInfo> list = new ArrayList<UserInfo>();
		DBUtil db = DBUtil.getInstance(context);
		String[] fileds = isMin ? fileds_min : UserInfoDao.fileds;
		Cursor cursor = db.rawQuery(sql,
				new String[] { enterpriseId, idx + "%" });
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// count(id) always yields one row, so the loop body runs once and takes column 0.
				count = cursor.getInt(0);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return count;
	}

	/**
	 * 获取所有数据的更新时间
	 * 
	 * @param isTempTable
	 * @return
	 */
	public String getTimeStamp(boolean isTempTable) {
		// Newest timestamp across the whole table, chosen by descending order with limit 0,1.
		String sqlStr = "select timestamp from " + getTableName(isTempTable)
				+ " order by timestamp desc limit 0,1";
		Log.d("getTimeStamp", sqlStr);
		DBUtil db = DBUtil.getInstance(context);
		// An empty string comes back when the table has no rows or the cursor is null.
		String timeStamp = "";

		Cursor cursor = db.rawQuery(sqlStr, null);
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
	 * 获取该企业的数据的更新时间
	 * 
	 * @param enterpriseId
	 * @param isTempTable
	 * @return
	 */
	public String getTimeStampEnterprise(String enterpriseId,
			boolean isTempTable) {
		String sqlStr = "select timestamp from "
				+ getTableName(isTempTable)
				+ " where enterpriseId = ? order by timestamp desc limit 0,1";
		Log.d("getTimeStamp", sqlStr);
		DBUtil db = DBUtil.getInstance(context);
		// Fixed fallback returned when the enterprise has no rows, so callers always receive a
		// non-empty value.
		String timeStamp = "20011101090101";

		// Filtered to one enterprise, unlike getTimeStamp, which looks at the whole table.
		Cursor cursor = db.rawQuery(sqlStr, new String[] { enterpriseId });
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

	public List<UserInfo> getRecordList(String enterpriseId, int page,
			boolean isMin) {
		// Uses PAGE_SIZE, so each page holds at most 1000 rows.
		return getRecordList(enterpriseId, page, PAGE_SIZE, isMin);
	}

	/**
	 * 查询通讯录
	 * 
	 * @param page
	 * @return
	 */
	public List<UserInfo> getRecordList(String enterpriseId, int page,
			int pageSize, boolean isMin) {
		List<UserInfo> list = new ArrayList<UserInfo>();
		DBUtil db = DBUtil.getInstance(context);

		// Offset for LIMIT; for example page 3 with pageSize 1000 skips 2000 rows. Pages count
		// from 1.
		int firstResult = (page - 1) * pageSize;
		int maxResult = pageSize;
		String sql = "select ";
		if (isMin) {
			sql += minFileds;
		} else {
			sql += "*";
		}
		// sql_temp adds the enterprise filter and the sort by the second character of firstChar,
		// then userName.
		sql += sql_temp;
		String[] param = null;

		// A pageSize of zero or less drops the LIMIT clause and returns every row, and page is
		// then ignored; the param array length must match the placeholders present.
		if (pageSize > 0) {
			sql += " limit ?,?";
			param = new String[] { enterpriseId, String.valueOf(firstResult),
					String.valueOf(maxResult) };
		} else {
			param = new String[] { enterpriseId };
		}

		Cursor cursor = db.rawQuery(sql, param);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				UserInfo u = getValues(cursor, isMin);
				list.add(u);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * 查询通讯录
	 * 
	 * @param page
	 * @return
	 */
	public List<UserInfo> searchRecordListAndDepartment(String enterpriseId,
			String contidion, int page, int pageSize, boolean isMin) {
		List<UserInfo> list = new ArrayList<UserInfo>();
		DBUtil db = DBUtil.getInstance(context);

		int firstResult = (page - 1) * pageSize;
		int maxResult = pageSize;
		String sql = "select ";
		if (isMin) {
			// Column names are prefixed with a because department_info b is joined and shares
			// column names such as id; userName is left bare and resolves to user_info.
			sql += "a.id,userName,a.firstChar,a.cellPhone,a.duty,a.picture";
		} else {
			sql += "a.*";
		}

		// contidion is inserted into the SQL text as given, after the enterprise filter, so it
		// must continue the WHERE clause (for example starting with and) and may refer to a. or b.
		// columns. It must not contain placeholders, since only enterpriseId and the limit values
		// are bound.
		sql += " from " + getTableName(false) + " a,department_info b"
				+ " where a.departmentId = b.id and a.enterpriseId = ? "
				+ contidion + " order by   substr(a.firstChar,2,1), userName";

		String[] param = null;

		if (pageSize > 0) {
			sql += " limit ?,?";
			// Bind order is enterpriseId, offset, then row count, matching the placeholders from
			// left to right.
			param = new String[] { enterpriseId, String.valueOf(firstResult),
					String.valueOf(maxResult) };
		} else {
			param = new String[] { enterpriseId };
		}

		Cursor cursor = db.rawQuery(sql, param);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				UserInfo u = getValues(cursor, isMin);
				list.add(u);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * 查询通讯录
	 * 
	 * @return
	 */
	public int searchRecordCountAndDepartment(String enterpriseId,
			String contidion) {
		List<UserInfo> list = new ArrayList<UserInfo>();
		DBUtil db = DBUtil.getInstance(context);
		int count = 0;
		// Same join and contidion as searchRecordListAndDepartment but without sort or limit,
		// giving the total for paging that list.
		String sql = "select count(a.id) ";

		sql += " from " + getTableName(false) + "  a,department_info b"
				+ " where a.departmentId = b.id and a.enterpriseId = ? "
				+ contidion;
		Log.d("condition sql", "" + sql);

		Cursor cursor = db.rawQuery(sql, new String[] { enterpriseId });
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		return count;
	}

	/**
	 * 查询通讯录
	 * 
	 * @param page
	 * @return
	 */
	public List<UserInfo> searchRecordList(String enterpriseId,
			String contidion, int page, int pageSize, boolean isMin) {
		List<UserInfo> list = new ArrayList<UserInfo>();
		DBUtil db = DBUtil.getInstance(context);

		int firstResult = (page - 1) * pageSize;
		int maxResult = pageSize;
		String sql = "select ";
		if (isMin) {
			// Unprefixed projection, since this query reads user_info alone.
			sql += "id,userName,firstChar,cellPhone,duty,picture";
		} else {
			sql += "*";
		}

		// Same ordering as getRecordList; contidion follows the enterprise filter as raw SQL text
		// and must read as its continuation.
		sql += " from " + getTableName(false) + " where enterpriseId = ? "
				+ contidion + " order by   substr(firstChar,2,1), userName";

		String[] param = null;

		if (pageSize > 0) {
			sql += " limit ?,?";
			param = new String[] { enterpriseId, String.valueOf(firstResult),
					String.valueOf(maxResult) };
		} else {
			param = new String[] { enterpriseId };
		}
		Log.d("queryuserSql", sql);
		Cursor cursor = db.rawQuery(sql, param);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				UserInfo u = getValues(cursor, isMin);
				list.add(u);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * 查询通讯录
	 * 
	 * @return
	 */
	public int searchRecordCount(String enterpriseId, String contidion) {
		List<UserInfo> list = new ArrayList<UserInfo>();
		DBUtil db = DBUtil.getInstance(context);
		int count = 0;
		// Pairs with searchRecordList: same WHERE text, no ordering or limit.
		String sql = "select count(id) ";

		sql += " from " + getTableName(false) + " where enterpriseId = ? "
				+ contidion;

		Cursor cursor = db.rawQuery(sql, new String[] { enterpriseId });
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		return count;
	}

	/**
	 * 查询通讯录的总条数
	 * 
	 * @return
	 */
	public long getCount(boolean isTempTable, String enterpriseId) {
		DBUtil db = DBUtil.getInstance(context);
		// count(id) counts only rows with a non-NULL id in the chosen table for that enterprise.
		String sql = "select count(id) from " + getTableName(isTempTable)
				+ " where enterpriseId=?";
		Log.d("TAG", sql);
		Cursor c = db.rawQuery(sql, new String[] { enterpriseId });
		// An aggregate query returns exactly one row, so moveToFirst lands on the count.
		c.moveToFirst();
		long length = c.getLong(0);
		Log.d("TAG_count", "" + length);
		c.close();
		return length;
	}

	/**
	 * 查询通讯录的总条数
	 * 
	 * @return
	 */
	public long getCount(boolean isTempTable) {
		DBUtil db = DBUtil.getInstance(context);
		// Counts across every enterprise in the chosen table.
		String sql = "select count(id) from " + getTableName(isTempTable);
		Log.d("TAG", sql);
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		long length = c.getLong(0);
		Log.d("TAG_count", "" + length);
		c.close();
		return length;
	}

	public boolean clearData(boolean isTempTable) {
		DBUtil db = DBUtil.getInstance(context);
		// Empties the chosen table; the other table is left unchanged.
		return db.clearData(getTableName(isTempTable));
	}

	/**
	 * 将临时表的数据拷贝到表内
	 */
	public boolean copyDataFromTempToInUse() {
		boolean success = false;

		// select * copies columns by position, so both tables must have the same columns in the
		// same order. REPLACE overwrites main-table rows whose unique key clashes with a temp row,
		// and adds the others.
		String sql = "replace into " + getTableName(false) + " select * from "
				+ getTableName(true) + " where 1=1";
		Log.d("sql", "" + sql);
		DBUtil db = DBUtil.getInstance(context);

		try {
			db.beginTransaction();
			db.execSQL(sql);
			// Runs after the merge and inside the same transaction, so rows that arrived with
			// deleteTag 1 overwrite their old copies and are then deleted, which removes them from
			// the main table.
			db.deleteRecord(getTableName(false), FILED_DELETE_TAG + "=1", null);
			// Marked successful only if both statements completed; on an exception success stays
			// false and endTransaction still runs.
			db.setTransactionSuccessful();
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

		return success;
	}

	/**
	 * Fills all 33 columns, the same set as fileds and update_sql; a new column has to be added
	 * here, in getStringArgs, in update_sql, in fileds and in getValues.
	 */
	private ContentValues setValues(UserInfo uInfo) {
		ContentValues values = new ContentValues();

		values.put(FILED_ID, uInfo.getId());
		values.put(FILED_USER_NAME, uInfo.getUserName());
		values.put(FILED_FIRST_CHAR, uInfo.getFirstChar());
		values.put(FILED_PASSWORD, uInfo.getPasswrod());
		values.put(FILED_CELL_PHONE, uInfo.getCellPhone());
		values.put(FILED_CELL_PHONE2, uInfo.getCellPhone2());
		values.put(FILED_TELEPHONE, uInfo.getTelePhone());
		values.put(FILED_EMAIL, uInfo.getEmail());
		values.put(FILED_QQ, uInfo.getQq());
		values.put(FILED_SEX, uInfo.getSex());
		values.put(FILED_DUTY, uInfo.getDuty());
		values.put(FILED_DEPARTMENT_ID, uInfo.getDepartmentId());
		values.put(FILED_ENTERPRISE_ID, uInfo.getEnterpriseId());
		values.put(FILED_TIME_STAMP, uInfo.getTimeStamp());
		values.put(FILED_CAN_LOGIN, uInfo.getCanLogin());
		values.put(FILED_IDX, uInfo.getIdx());
		// The boolean is stored as 1 or 0; getValues maps 1 back to true and any other value to
		// false.
		values.put(FILED_USED, uInfo.isUsed() ? 1 : 0);
		values.put(FILED_DELETE_TAG, uInfo.getDeleteTag());
		values.put(FILED_SHORT_PHONE, uInfo.getShortPhone());
		values.put(FILED_MAILING_ADDRESS, uInfo.getMailingAddress());
		values.put(FILED_POST_CODE, uInfo.getPostCode());
		values.put(FILED_FAX, uInfo.getFax());
		values.put(FILED_PICTURE, uInfo.getPicture());
		values.put(FILED_SIGNATURE, uInfo.getSignature());

		values.put(FILED_firstcharlist, uInfo.getFirstcharlist());
		values.put(FILED_T9Inputlist, uInfo.getT9Inputlist());
		values.put(FILED_telePhone1, uInfo.getTelePhone1());

		values.put(FILED_shortPhone1, uInfo.getShortPhone1());
		values.put(FILED_shortPhone2, uInfo.getShortPhone2());
		values.put(FILED_shortPhone3, uInfo.getShortPhone3());
		values.put(FILED_carNumber, uInfo.getCarNumber());
		values.put(FILED_officeLocation, uInfo.getOfficeLocation());
		values.put(FILED_jobNumber, uInfo.getJobNumber());

		return values;
	}

	/**
	 * Columns are looked up by name, not position, so any projection works as long as it includes
	 * the requested names. With isFiledsMin true only the six columns of fileds_min are read, and
	 * the other UserInfo fields keep the defaults of a new object.
	 */
	private UserInfo getValues(Cursor cursor, boolean isFiledsMin) {
		UserInfo u = new UserInfo();

		u.setId(cursor.getString(cursor.getColumnIndex(FILED_ID)));
		u.setUserName(cursor.getString(cursor.getColumnIndex(FILED_USER_NAME)));
		u.setFirstChar(cursor.getString(cursor.getColumnIndex(FILED_FIRST_CHAR)));
		u.setCellPhone(cursor.getString(cursor.getColumnIndex(FILED_CELL_PHONE)));
		u.setDuty(cursor.getString(cursor.getColumnIndex(FILED_DUTY)));
		u.setPicture(cursor.getString(cursor.getColumnIndex(FILED_PICTURE)));

		// The full path asks for 27 more columns, so it needs a cursor from select * or from the
		// fileds projection.
		if (!isFiledsMin) {
			u.setPasswrod(cursor.getString(cursor.getColumnIndex(FILED_PASSWORD)));
			u.setCellPhone2(cursor.getString(cursor.getColumnIndex(FILED_CELL_PHONE2)));
			u.setTelePhone(cursor.getString(cursor.getColumnIndex(FILED_TELEPHONE)));
			u.setEmail(cursor.getString(cursor.getColumnIndex(FILED_EMAIL)));
			u.setQq(cursor.getString(cursor.getColumnIndex(FILED_QQ)));
			// sex, canLogin and deleteTag are read as integers; the other text columns are read as
			// strings.
			u.setSex(cursor.getInt(cursor.getColumnIndex(FILED_SEX)));
			u.setDepartmentId(cursor.getString(cursor.getColumnIndex(FILED_DEPARTMENT_ID)));
			u.setEnterpriseId(cursor.getString(cursor.getColumnIndex(FILED_ENTERPRISE_ID)));
			u.setTimeStamp(cursor.getString(cursor.getColumnIndex(FILED_TIME_STAMP)));
			u.setCanLogin(cursor.getInt(cursor.getColumnIndex(FILED_CAN_LOGIN)));
			u.setIdx(cursor.getString(cursor.getColumnIndex(FILED_IDX)));
			u.setUsed(cursor.getInt(cursor.getColumnIndex(FILED_USED)) == 1);
			u.setDeleteTag(cursor.getInt(cursor.getColumnIndex(FILED_DELETE_TAG)));
			u.setShortPhone(cursor.getString(cursor.getColumnIndex(FILED_SHORT_PHONE)));
			u.setMailingAddress(cursor.getString(cursor.getColumnIndex(FILED_MAILING_ADDRESS)));
			u.setPostCode(cursor.getString(cursor.getColumnIndex(FILED_POST_CODE)));
			u.setFax(cursor.getString(cursor.getColumnIndex(FILED_FAX)));
			u.setSignature(cursor.getString(cursor.getColumnIndex(FILED_SIGNATURE)));
			u.setFirstcharlist(cursor.getString(cursor.getColumnIndex(FILED_firstcharlist)));
			u.setT9Inputlist(cursor.getString(cursor.getColumnIndex(FILED_T9Inputlist)));
			u.setTelePhone1(cursor.getString(cursor.getColumnIndex(FILED_telePhone1)));

			u.setShortPhone1(cursor.getString(cursor.getColumnIndex(FILED_shortPhone1)));
			u.setShortPhone2(cursor.getString(cursor.getColumnIndex(FILED_shortPhone2)));
			u.setShortPhone3(cursor.getString(cursor.getColumnIndex(FILED_shortPhone3)));
			u.setCarNumber(cursor.getString(cursor.getColumnIndex(FILED_carNumber)));
			u.setOfficeLocation(cursor.getString(cursor.getColumnIndex(FILED_officeLocation)));
			u.setJobNumber(cursor.getString(cursor.getColumnIndex(FILED_jobNumber)));
		}

		return u;
	}

	/**
	 * Default page length used by the shorter getRecordList overload.
	 */
	private static final int PAGE_SIZE = 1000;

	/**
	 * Full projection in the same order as setValues and update_sql; getValues does not depend on
	 * that order because it looks columns up by name.
	 */
	private static final String[] fileds = { FILED_ID, FILED_USER_NAME,
			FILED_FIRST_CHAR, FILED_PASSWORD, FILED_CELL_PHONE,
			FILED_CELL_PHONE2, FILED_TELEPHONE, FILED_EMAIL, FILED_QQ,
			FILED_SEX, FILED_DUTY, FILED_DEPARTMENT_ID, FILED_ENTERPRISE_ID,
			FILED_TIME_STAMP, FILED_CAN_LOGIN, FILED_IDX, FILED_USED,
			FILED_DELETE_TAG, FILED_SHORT_PHONE, FILED_MAILING_ADDRESS,
			FILED_POST_CODE, FILED_FAX, FILED_PICTURE, FILED_SIGNATURE,

			FILED_firstcharlist, FILED_T9Inputlist, FILED_telePhone1,
			FILED_shortPhone1, FILED_shortPhone2, FILED_shortPhone3,
			FILED_carNumber, FILED_officeLocation, FILED_jobNumber };

	/**
	 * Shared tail for getRecordList: one placeholder for enterpriseId, then the name ordering;
	 * LIMIT is added after it when paging.
	 */
	private static final String sql_temp = " from "
			+ getTableName(false)
			+ " where enterpriseId = ? order by   substr(firstChar,2,1), userName";

	/**
	 * Text form of fileds_min for raw SQL; both must list the same six columns.
	 */
	private static final String minFileds = "id,userName,firstChar,cellPhone,duty,picture";
	private static final String[] fileds_min = { FILED_ID, FILED_USER_NAME,
			FILED_FIRST_CHAR, FILED_CELL_PHONE, FILED_DUTY, FILED_PICTURE };

	/**
	 * 33 columns and 33 placeholders, filled in order by getStringArgs; a column added to one
	 * place must be added to all three.
	 */
	private static final String update_sql = "replace into "
			+ getTableName(false)
			+ "( "
			+ FILED_ID
			+ ","
			+ FILED_USER_NAME
			+ ","
			+ FILED_FIRST_CHAR
			+ ","
			+ FILED_PASSWORD
			+ ","
			+ FILED_CELL_PHONE
			+ ","
			+ FILED_CELL_PHONE2
			+ ","
			+ FILED_TELEPHONE
			+ ","
			+ FILED_EMAIL
			+ ","
			+ FILED_QQ
			+ ","
			+ FILED_SEX
			+ ","
			+ FILED_DUTY
			+ ","
			+ FILED_DEPARTMENT_ID
			+ ","
			+ FILED_ENTERPRISE_ID
			+ ","
			+ FILED_TIME_STAMP
			+ ","
			+ FILED_CAN_LOGIN
			+ ","
			+ FILED_IDX
			+ ","
			+ FILED_USED
			+ ","
			+ FILED_DELETE_TAG
			+ ","
			+ FILED_SHORT_PHONE
			+ ","
			+ FILED_MAILING_ADDRESS
			+ ","
			+ FILED_POST_CODE
			+ ","
			+ FILED_FAX
			+ ","
			+ FILED_PICTURE
			+ ","
			+ FILED_SIGNATURE
			+ ","
			+ FILED_firstcharlist
			+ ","
			+ FILED_T9Inputlist
			+ ","
			+ FILED_telePhone1
			+ ","
			+ FILED_shortPhone1
			+ ","
			+ FILED_shortPhone2
			+ ","
			+ FILED_shortPhone3
			+ ","
			+ FILED_carNumber
			+ ","
			+ FILED_officeLocation
			+ ","
			+ FILED_jobNumber
			+ ") values (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?,  ?,?,?,?,?,  ?,?,?,?,?, ?,?,?,?,? ,?,?,?)";

	/**
	 * Monitor for the double-checked creation in getInstance.
	 */
	private static final String lock = "";


	/**
	 *添加用户数据 用于测试
	 * 
	 * @param context
	 * @param departmentCount
	 *            部门数量
	 * @param userCountPerDepartment
	 *            每个部门的用户数量
	 */
	public void addTestReocords(Context context, int userCountPerDepartment,
			int departmentCount) {
		// Base value added to every generated id, so test users, departments and the enterprise
		// all get ids in one numeric range.
		long baseLong = 201110000000L;

		Random rand = new Random(System.currentTimeMillis());
		// The first int parameter is users per department and the second is the number of
		// departments.
		for (int d = 1; d <= departmentCount; d++) {
			for (int i = 1; i <= userCountPerDepartment; i++) {
				UserInfo u = new UserInfo();
				// The long cast happens before multiplying, so large counts cannot overflow int.
				// With 3 users per department, department 2 user 1 gets baseLong + 4.
				u.setId(String.valueOf((long) (d - 1) * userCountPerDepartment + i + baseLong));
				u.setCellPhone("13000000000");
				String userName = "";
				// Six random lowercase letters: nextInt(26) gives 0 to 25 and adding 97 maps that
				// onto a to z. The same text is stored as firstChar.
				for (int j = 0; j < 6; j++) {
					userName += (char) (rand.nextInt(26) + 97);
				}
				u.setUserName(userName);
				u.setFirstChar(userName);
				// Department ids are baseLong + d and the enterprise id is baseLong itself.
				u.setDepartmentId(String.valueOf(d + baseLong));
				u.setEnterpriseId(String.valueOf(baseLong));
				u.setDeleteTag(0);
				u.setDuty("测试");
				u.setTimeStamp(DateFormatUtil.now());
				// Inserts into the main table one row at a time through addRecord.
				addRecord(u, false);
			}
		}
	}

	/**
	 * 是否有新消息
	 * 
	 * @param userId
	 *            用户id
	 * @return int 0 表示没有 >0 表示有新消息
	 */
	public int hasNewMessage(String userId) {
		// 公告
		String sql = "select sum(cou) from (select  count(id) as cou from  notice_info where "
				+ "ownerId = ? and inorout =0 and readStat = 0 and deleteTag = 0  union all "
				+
				// 公告回复
				"select  count(id) as cou from  notice_reply_info where receiveUserid = ? "
				+ "and (readStat = 0 or readStat is null) and replyUserId !=?  and (noticeId in (select id from notice_info where deleteTag=0)) union all "
				+
				// 即时通信
				"select count(id) as cou from msg_info where receiverId = ? and  userId != ?  and readStatus = 0 and  deleteTag=0 )";

		// The total is the sum of three counts: unread notices owned by the user with inorout 0,
		// unread or NULL-status replies to non-deleted notices not written by the user, and unread
		// messages to the user not sent by the user.
		DBUtil db = DBUtil.getInstance(context);
		Log.d("TAG", sql);
		// Five bindings in placeholder order: ownerId, receiveUserid, replyUserId, receiverId,
		// userId.
		Cursor c = db.rawQuery(sql, new String[] { userId, userId, userId,
				userId, userId });
		int length = 0;
		if (c != null) {
			if (c.moveToFirst()) {
				// sum over the three union rows always gives one row; 0 is returned when the
				// cursor is null.
				length = c.getInt(0);
			} else {
				Log.d("TAG_count1", "c is 0");
			}
			c.close();
		} else {
			Log.d("TAG_count1", "c is null");
		}
		Log.d("TAG_count1", "" + length);
		return length;
	}
}
