/*
 * Stores a user's favorite groups for an enterprise in a live table and a temp table with the same
 * layout. Each row carries a deleteTag and a syncTag: user-facing lists hide rows with deleteTag
 * 1, while the unsynced lists select rows with syncTag 0, whatever their deleteTag. Most reads and
 * writes go to the live table. The temp table is reached through the isTempTable overloads of
 * addRecord and deleteRecordById, through clearData and getTimeStamp, and as the source for
 * copyDataFromTempToInUse, which merges it into the live table in one transaction. All database
 * access goes through DBUtil, using the Context held by the single instance.
 */
package com.evlevio.enterprisecontact.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evlevio.enterprisecontact.model.FavoriteGroupInfo;

import java.util.ArrayList;
import java.util.List;

public class FavoriteGroupInfoDao {
    private static final String TABLE_NAME = "favorite_group_info";
    private static final String TABLE_NAME_TEMP = "favorite_group_info_temp";

    public static final String FILED_ID = "id";
    private static final String FILED_USER_ID = "userId";
    private static final String FILED_GROUP_NAME = "groupName";
    private static final String FILED_ENTERPRISE_ID = "enterpriseId";
    private static final String FILED_TIME_STAMP = "timestamp";
    private static final String FILED_DELETE_TAG = "deleteTag";
    private static final String FILED_SYNC_TAG = "syncTag";

    private static final String lock = "";
    private Context context;
    private static boolean isTempTable = false;
    private static volatile FavoriteGroupInfoDao instance = null;
    public static String getTableName(boolean isTempTable) {
        return isTempTable ? TABLE_NAME_TEMP : TABLE_NAME;
    }
    
    /**
     * Full projection. getValues reads all seven columns by name, so any projection passed to it
     * must include all of them.
     */
    String[] fileds = { FILED_ID, FILED_USER_ID, FILED_GROUP_NAME, FILED_ENTERPRISE_ID, FILED_TIME_STAMP,
            FILED_DELETE_TAG, FILED_SYNC_TAG };

    private FavoriteGroupInfoDao(Context context) {
        this.context = context;
    }

    /**
     * Only the first call in the process creates the instance. Later calls return it unchanged,
     * whatever flag they pass.
     */
    public static FavoriteGroupInfoDao getInstance(Context context, boolean isTempTable) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new FavoriteGroupInfoDao(context);
                    FavoriteGroupInfoDao.isTempTable = isTempTable;
                }
            }
        }
        return instance;
    }
    public static FavoriteGroupInfoDao getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new FavoriteGroupInfoDao(context);
                    isTempTable = false;
                }
            }
        }
        return instance;
    }

    /**
     * 保存收藏分组
     * 
     * @return
     */
    public boolean addRecord(FavoriteGroupInfo fInfo ){
        // Writes to the live table.
        return addRecord( fInfo, false);
    }
    
	public boolean addRecord(FavoriteGroupInfo fInfo,boolean isTempTable) {
		DBUtil db = DBUtil.getInstance(context);
		ContentValues values = setValues(fInfo);
		return db.addRecord(getTableName(isTempTable), values);
	}
	
    /**
     * 根据id删除记录
     * 
     * @return
     */
    public boolean deleteRecordById(String id,boolean isTempTable){
        DBUtil db = DBUtil.getInstance(context);
        return db.deleteRecord(getTableName(isTempTable), FILED_ID + "=?", new String[] { id });
    }
    /**
     * 根据id删除记录
     * 
     * @return
     */
    public boolean deleteRecordById(String id){
        return deleteRecordById( id,false);
    }

    /**
     * 根据分组名、用户ID及企业ID删除分组
     * 
     * @param groupName
     * @return
     */
    public boolean deleteRecordById(String groupName, String userId, String enterpriseId) {
        DBUtil db = DBUtil.getInstance(context);
        // Removes, outright, every group in the live table with this name, user and enterprise,
        // rather than setting deleteTag. Despite the method name, no id is used.
        return db.deleteRecord(getTableName(false), FILED_GROUP_NAME + "=? AND " + FILED_USER_ID + "=? AND "
                + FILED_ENTERPRISE_ID + "=?", new String[] { groupName, userId, enterpriseId });
    }

    /**
     * 根据id修改分组名称
     * 
     * @return
     */
    public boolean updateRecord(FavoriteGroupInfo fInfo) {
        DBUtil db = DBUtil.getInstance(context);
        // Only name, timestamp, syncTag and deleteTag are rewritten, so userId and enterpriseId
        // keep their stored values.
        ContentValues values = setMinValues(fInfo);
        return db.updateRecord(getTableName(false), values, FILED_ID + "=?", new String[] { fInfo.getId() });
    }

    /**
     * 根据id获取记录
     * 
     * @return
     */
    public FavoriteGroupInfo getRecordById(String id) {
        DBUtil db = DBUtil.getInstance(context);
        // Reads only the live table and returns the first match, or null when there is none.
        Cursor cursor = db.queryRecord(getTableName(false), fileds, FILED_ID + "=?", new String[] { id });
        FavoriteGroupInfo f = null;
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
        // count(*) counts every row, including rows flagged deleteTag 1.
        String sql = "select count(*) from " + getTableName(false);
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        long length = c.getLong(0);
        c.close();
        return length;
    }

    /**
     * 根据用户ID及企业ID获取未删除的分组列表
     * 
     * @param userId
     * @return
     */
    public List<FavoriteGroupInfo> getRecordListByUserIdAndEId(String userId, String enterId) {
        List<FavoriteGroupInfo> list = new ArrayList<FavoriteGroupInfo>();
        DBUtil db = DBUtil.getInstance(context);
        String[] fileds = { FILED_ID, FILED_USER_ID, FILED_GROUP_NAME, FILED_ENTERPRISE_ID, FILED_TIME_STAMP,
                FILED_DELETE_TAG, FILED_SYNC_TAG };
        // Only rows with deleteTag 0 are returned, oldest timestamp first, so groups flagged as
        // deleted are hidden from the list.
        Cursor cursor = db.queryRecord(getTableName(false), fileds, FILED_USER_ID + "=? AND " + FILED_ENTERPRISE_ID
                + "=? AND " + FILED_DELETE_TAG + "=?", new String[] { userId, enterId, "0" }, FILED_TIME_STAMP
                + " asc");
        if (null != cursor) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                FavoriteGroupInfo f = getValues(cursor);
                list.add(f);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 获取未同步到后台的各操作记录
     * 
     * @return
     */
    public List<FavoriteGroupInfo> getUnSyncRecordList() {
        List<FavoriteGroupInfo> list = new ArrayList<FavoriteGroupInfo>();
        DBUtil db = DBUtil.getInstance(context);
        String[] fileds = { FILED_ID, FILED_USER_ID, FILED_GROUP_NAME, FILED_ENTERPRISE_ID, FILED_TIME_STAMP,
                FILED_DELETE_TAG, FILED_SYNC_TAG };
        // Selects rows with syncTag 0 for every user, with no deleteTag filter, so rows flagged
        // deleted but not yet synced are included.
        Cursor cursor = db.queryRecord(getTableName(false), fileds, FILED_SYNC_TAG + "=0", null, FILED_TIME_STAMP
                + " asc");
        if (null != cursor) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                FavoriteGroupInfo f = getValues(cursor);
                list.add(f);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 获取未同步到后台的各操作记录
     * 
     * @return
     */
    public List<FavoriteGroupInfo> getUnSyncRecordListByUserId(String userId) {
        List<FavoriteGroupInfo> list = new ArrayList<FavoriteGroupInfo>();
        DBUtil db = DBUtil.getInstance(context);
        String[] fileds = { FILED_ID, FILED_USER_ID, FILED_GROUP_NAME, FILED_ENTERPRISE_ID, FILED_TIME_STAMP,
                FILED_DELETE_TAG, FILED_SYNC_TAG };
        // Same selection as getUnSyncRecordList, limited to one user and also sorted oldest first.
        Cursor cursor = db.queryRecord(getTableName(false), fileds, FILED_USER_ID + "=? AND " + FILED_SYNC_TAG + "=?",
                new String[] { userId, "0" }, FILED_TIME_STAMP + " asc");
        if (null != cursor) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                FavoriteGroupInfo f = getValues(cursor);
                list.add(f);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 设置contentvalues值
     * 
     * @return
     */
    private ContentValues setValues(FavoriteGroupInfo fInfo) {
        ContentValues values = new ContentValues();
        values.put(FILED_ID, fInfo.getId());
        values.put(FILED_USER_ID, fInfo.getUserId());
        values.put(FILED_GROUP_NAME, fInfo.getGroupName());
        values.put(FILED_ENTERPRISE_ID, fInfo.getEnterpriseId());
        values.put(FILED_TIME_STAMP, fInfo.getTimeStamp());
        values.put(FILED_DELETE_TAG, fInfo.getDeleteTag());
        values.put(FILED_SYNC_TAG, fInfo.getSyncTag());
        return values;
    }

    /**
     * 设置contentvalues值
     * 
     * @return
     */
    private ContentValues setMinValues(FavoriteGroupInfo fInfo) {
        // Update set for updateRecord. The id, user and enterprise columns are left out so they
        // keep their stored values.
        ContentValues values = new ContentValues();
        values.put(FILED_GROUP_NAME, fInfo.getGroupName());
        values.put(FILED_TIME_STAMP, fInfo.getTimeStamp());
        values.put(FILED_SYNC_TAG, fInfo.getSyncTag());
        values.put(FILED_DELETE_TAG, fInfo.getDeleteTag());
        return values;
    }

    /**
     * 从游标读取实例
     * 
     * @return
     */
    private FavoriteGroupInfo getValues(Cursor cursor) {
        FavoriteGroupInfo f = new FavoriteGroupInfo();
        f.setId(cursor.getString(cursor.getColumnIndex(FILED_ID)));
        f.setUserId(cursor.getString(cursor.getColumnIndex(FILED_USER_ID)));
        f.setGroupName(cursor.getString(cursor.getColumnIndex(FILED_GROUP_NAME)));
        f.setEnterpriseId(cursor.getString(cursor.getColumnIndex(FILED_ENTERPRISE_ID)));
        f.setTimeStamp(cursor.getString(cursor.getColumnIndex(FILED_TIME_STAMP)));
        f.setDeleteTag(cursor.getInt(cursor.getColumnIndex(FILED_DELETE_TAG)));
        f.setSyncTag(cursor.getInt(cursor.getColumnIndex(FILED_SYNC_TAG)));
        return f;
    }

    /**
     * 根据企业id删除记录
     * 
     * @param enterpriseId
     * @return
     */
    public boolean deleteRecordsByEnterpriseId(String enterpriseId) {
        DBUtil db = DBUtil.getInstance(context);
        // Deletes every group of the enterprise in the live table, whatever its tags.
        return db.deleteRecord(getTableName(false), FILED_ENTERPRISE_ID + "=?", new String[] { enterpriseId });
    }

    /**
     * 从缓存表读取有更新的数据(删除标记的除外,包括insert or update) 并清除已删除的记录(deleteTag =1)
     * 
     * @return
     */
    public boolean copyDataFromTempToInUse() {
        boolean success = true;
        // REPLACE swaps in temp rows that conflict with live rows on a unique key. select * pairs
        // columns by position, so both tables need the same column order.
        String sql = "replace into " + getTableName(false) + " select * from " + getTableName(true);
        DBUtil db = DBUtil.getInstance(context);
        try {
            db.beginTransaction();
            db.execSQL(sql);
            // The purge runs after the copy, so deletions that arrived through the temp table take
            // effect. If an exception occurs, the transaction is ended without being marked
            // successful, and false is returned.
            db.deleteRecord(getTableName(false), FILED_DELETE_TAG + "=1", null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        } finally {
            db.endTransaction();
        }
        return success;
    }

    /**
     * 清空表数据
     * 
     * @param isTempTable
     * @return
     */
    public boolean clearData(boolean isTempTable) {
        DBUtil db = DBUtil.getInstance(context);
        return db.clearData(getTableName(isTempTable));
    }

    /**
     * 获取通讯录时间戳
     * 
     * @return
     */
    public String getTimeStamp(boolean isTempTable) {
        // Returns the largest stored timestamp, or "0" if the table is empty or the cursor is
        // null.
        String sqlStr = "select " + FILED_TIME_STAMP + " from " + getTableName(isTempTable) + " order by "
                + FILED_TIME_STAMP + " desc limit 0,1";
        DBUtil db = DBUtil.getInstance(context);
        String timeStamp = "0";
        Cursor cursor = db.rawQuery(sqlStr, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                timeStamp = cursor.getString(cursor.getColumnIndex(FILED_TIME_STAMP));
            }
            cursor.close();
        }
        return timeStamp;

    }
}
