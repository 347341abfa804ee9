/*
 * Stores and reads which users belong to which favorite groups, in a local table keyed by group id
 * and favorite user id, with a staging table of the same layout beside it. One lazily created
 * shared instance holds the context. Each operation gets the database helper, builds its selection
 * from the column constants, and converts rows to and from model objects through setValues and
 * getValues. Local edits are written with syncTag 0, so the unsynced queries pick them up. Staging
 * rows reach the live table only through copyDataFromTempToInUse, which also purges rows flagged
 * for deletion.
 */
package com.evlevio.enterprisecontact.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evlevio.enterprisecontact.model.FavoriteGroupInfo;
import com.evlevio.enterprisecontact.model.FavoriteUserInfo;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.util.DateFormatUtil;

import java.util.ArrayList;
import java.util.List;

public class FavoriteUserInfoDao {

    // 表名
    private static final String TABLE_NAME = "favorite_user_info";

    /**
     * Staging table with the same columns as the live table; copyDataFromTempToInUse copies it by
     * column position, so its column order must match the live table.
     */
    private static final String TABLE_NAME_TEMP = TABLE_NAME + "_temp";

    private static final String lock = "";

    private static boolean isTempTable = false;

    /**
     * Projection for getRecordById; getValues looks each column up by name, so the order here does
     * not matter to it.
     */
    private static final String[] fileds = { "groupId", "favoriteUserId",
            "timestamp", "deleteTag", "syncTag" };

    private static final String FILED_ID = "groupId";

    private static final String FILED_FAVORITE_USER_ID = "favoriteUserId";

    private static final String FILED_TIME_STAMP = "timestamp";

    private static final String FILED_DELETE_TAG = "deleteTag";

    private static final String FILED_SYNC_TAG = "syncTag";

    private Context context;

    private static volatile FavoriteUserInfoDao instance = null;

    private FavoriteUserInfoDao(Context context) {
        this.context = context;
    }

    /**
     * Double-checked creation: only the first call across both overloads builds the instance, so
     * the context and flag passed to later calls are ignored. The data methods take their table
     * from their own argument or use the live table.
     */
    public static FavoriteUserInfoDao getInstance(Context context,
            boolean isTempTable) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new FavoriteUserInfoDao(context);
                    FavoriteUserInfoDao.isTempTable = isTempTable;
                }
            }
        }

        return instance;
    }

    public static FavoriteUserInfoDao getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new FavoriteUserInfoDao(context);
                    FavoriteUserInfoDao.isTempTable = false;
                }
            }
        }

        return instance;
    }

    private static String getTableName(boolean isTempTable) {
        return isTempTable ? TABLE_NAME_TEMP : TABLE_NAME;
    }

    public boolean addRecord(FavoriteUserInfo fInfo) {

        return addRecord(fInfo, false);
    }

    public boolean addRecord(FavoriteUserInfo fInfo, boolean isTempTable) {

        DBUtil db = DBUtil.getInstance(context);
        ContentValues values = setValues(fInfo);
        return db.addRecord(getTableName(isTempTable), values);
    }

    /**
     * 删除数据
     * 
     * @param fInfo
     *            ：要删除的记录
     * @return 删除成功返回true,删除失败返回false
     */

    public boolean deleteRecord(FavoriteUserInfo fInfo) {
        return deleteRecord(fInfo, false);
    }

    /**
     * Matches on both key columns, so only this user's membership in this one group is removed.
     * The row is physically deleted here, not flagged through deleteTag.
     */
    public boolean deleteRecord(FavoriteUserInfo fInfo, boolean isTempTable) {
        DBUtil db = DBUtil.getInstance(context);

        return db.deleteRecord(getTableName(isTempTable), FILED_ID + "=? AND "
                + FILED_FAVORITE_USER_ID + "=?", new String[] {
                fInfo.getGroupId(), fInfo.getFavoriteUserId() });
    }

    /**
     * The value is matched against groupId, so every favorite user of that group is removed from
     * the live table.
     */
    public boolean deleteRecordById(String id) {
        DBUtil db = DBUtil.getInstance(context);

        return db.deleteRecord(getTableName(false), FILED_ID + "=?",
                new String[] { id });
    }

    /**
     * 更新记录
     * 
     * @param fInfo
     * @return 数据库操作成功，返回true,否则返回false
     */

    public boolean updateRecord(FavoriteUserInfo fInfo) {

        DBUtil db = DBUtil.getInstance(context);

        ContentValues values = setValues(fInfo);

        // The key columns are also in values but get the same ids they are matched on, so only
        // timestamp and the two tags actually change.
        return db.updateRecord(getTableName(false), values, FILED_ID + "=? AND "
                + FILED_FAVORITE_USER_ID + "=?", new String[] {
                fInfo.getGroupId(), fInfo.getFavoriteUserId() });

    }
    
    /**
     * Applies one checkbox state per group: groupCheckStatus[i] pairs with list.get(i), so list
     * needs at least as many entries as the array. A checked group gets an insert or update with
     * the current time and both tags reset to 0, which makes it show up in the unsynced lists. An
     * unchecked group has its row deleted whether or not it existed. Example: states {true, false}
     * with no existing rows insert a row for group 0 and run a delete for group 1 that matches
     * nothing.
     */
    public void updateGroupUser(List<FavoriteGroupInfo> list, boolean[] groupCheckStatus, String favoriteUserId) {
        for (int i = 0; i < groupCheckStatus.length; i++) {
            FavoriteUserInfo fInfo = new FavoriteUserInfo();
            fInfo.setGroupId(list.get(i).getId());
            fInfo.setFavoriteUserId(favoriteUserId);
            fInfo.setTimeStamp(DateFormatUtil.now());
            fInfo.setDeleteTag(0);
            fInfo.setSyncTag(0);
            //如果被选中，则检索在本地表是否有这条数据
            if (groupCheckStatus[i]) {
                // getRecordById ignores deleteTag, so a row with deleteTag 1 is updated back to 0
                // rather than inserted a second time.
                if (getRecordById(fInfo) == null) {
                    addRecord(fInfo, false);
                } else {
                    updateRecord(fInfo);
                }
            } else {
                //如果没被选中，则删除这条数据
                deleteRecord(fInfo, false);
            }
        }
    }
    
    /**
     * Returns one flag per group in list order, true when any row exists for this user and group.
     * The single fInfo is reused, with only its groupId changed on each pass. A row with deleteTag
     * 1 still reads as true, because getRecordById does not filter it.
     */
    public boolean[] getGroupUserStatus(List<FavoriteGroupInfo> list, String favoriteUserId) {
        boolean[] groupUserStatus = new boolean[list.size()];
        //检索这个用户在所有收藏组的情况
        FavoriteUserInfo fInfo = new FavoriteUserInfo();
        fInfo.setFavoriteUserId(favoriteUserId);
        for (int i = 0; i < list.size(); i++) {
            fInfo.setGroupId(list.get(i).getId());
            //检索在哪个收藏组
            if (getRecordById(fInfo) == null) {
                groupUserStatus[i] = false;
            } else {
                groupUserStatus[i] = true;
            }
        }
        return groupUserStatus;
    }

    /**
     * 根据groupId和favoriteUserId从表中检索内容
     * 
     * @param fInfo
     * @return
     */

    public FavoriteUserInfo getRecordById(FavoriteUserInfo fInfo) {
        DBUtil db = DBUtil.getInstance(context);

        // Reads only the live table, and when several rows match, only the first row the cursor
        // returns is mapped. Null comes back when nothing matches or the cursor is null.
        Cursor cursor = db.queryRecord(getTableName(false), fileds, FILED_ID
                + "=? AND " + FILED_FAVORITE_USER_ID + "=?", new String[] {
                fInfo.getGroupId(), fInfo.getFavoriteUserId() });

        FavoriteUserInfo f = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                f = getValues(cursor);
            }
            cursor.close();
        }

        return f;
    }

    /**
     * 根据多个groupId（逗号分隔）从表中检索内容
     * 
     * @param groupIds
     * @return
     */

    public List<UserInfo> getUserInfoListByGroupIds(String groupIds) {
        // The limit -1 keeps trailing empty items, so "a,b," yields three ids and the loop builds
        // "?,?,?". This keeps the number of placeholders equal to the number of bound arguments.
        String[] groupIdArray = groupIds.split(",", -1);
        // 每个groupId一个占位符
        StringBuilder inGroups = new StringBuilder();
        for (int i = 0; i < groupIdArray.length; i++) {
            if (i > 0) {
                inGroups.append(',');
            }
            inGroups.append('?');
        }
        List<UserInfo> list = new ArrayList<UserInfo>();

        DBUtil db = DBUtil.getInstance(context);
        String tempTableName = UserInfoDao.getTableName(false);
        UserInfo userInfo = new UserInfo();
        // Joins favorite rows to users on favoriteUserId = id and keeps only rows with deleteTag
        // 0. distinct merges a user found in several of the requested groups into one entry.
        // Results sort by the second character of firstChar, then by userName.
        String sqlStr = "SELECT distinct id , userName, cellPhone, firstChar" + " FROM " + TABLE_NAME + " , "
                + tempTableName + " WHERE " + TABLE_NAME + "." + FILED_FAVORITE_USER_ID + "=" + tempTableName
                + ".id" + " AND " + TABLE_NAME + "." + FILED_ID + " in (" + inGroups + ")"
                + " AND " + TABLE_NAME + "." + FILED_DELETE_TAG + "=" + 0
                + "  order by   substr(firstChar,2,1), " + "userName";

        Cursor cursor = db.rawQuery(sqlStr, groupIdArray);

        if (cursor != null) {
            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop
            // runs zero times and an empty list is returned.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                userInfo = new UserInfo();
                String id = cursor.getString(cursor.getColumnIndex("id"));
                userInfo.setId(id);
                String userName = cursor.getString(cursor
                        .getColumnIndex("userName"));
                userInfo.setUserName(userName);

                String firstChar = cursor.getString(cursor
                        .getColumnIndex("firstChar"));
                userInfo.setFirstChar(firstChar);

                String cellPhone = cursor.getString(cursor
                        .getColumnIndex("cellPhone"));
                userInfo.setCellPhone(cellPhone);

                list.add(userInfo);

                cursor.moveToNext();
            }

            cursor.close();
        }
        return list;
    }
    
 
    public List<UserInfo> getUserInfoListByGroupId(String groupId) {
        List<UserInfo> list = new ArrayList<UserInfo>();

        DBUtil db = DBUtil.getInstance(context);
        String tempTableName = UserInfoDao.getTableName(false);
        UserInfo userInfo = new UserInfo();
        // Same join, filter and ordering as getUserInfoListByGroupIds, but with one bound group id
        // and without distinct.
        String sqlStr = "SELECT id , userName, cellPhone, firstChar" + " FROM " + TABLE_NAME + " , "
                + tempTableName + " WHERE " + TABLE_NAME + "." + FILED_FAVORITE_USER_ID + "=" + tempTableName
                + ".id" + " AND " + TABLE_NAME + "." + FILED_ID + "=?"
                + " AND " + TABLE_NAME + "." + FILED_DELETE_TAG + "=" + 0
                + "  order by   substr(firstChar,2,1), " + "userName";

        Cursor cursor = db.rawQuery(sqlStr, new String[] { groupId });

        if (cursor != null) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                userInfo = new UserInfo();
                String id = cursor.getString(cursor.getColumnIndex("id"));
                userInfo.setId(id);
                String userName = cursor.getString(cursor
                        .getColumnIndex("userName"));
                userInfo.setUserName(userName);

                String firstChar = cursor.getString(cursor
                        .getColumnIndex("firstChar"));
                userInfo.setFirstChar(firstChar);

                String cellPhone = cursor.getString(cursor
                        .getColumnIndex("cellPhone"));
                userInfo.setCellPhone(cellPhone);

                list.add(userInfo);

                cursor.moveToNext();
            }

            cursor.close();
        }
        return list;
    }
    
    public List<FavoriteUserInfo> getUnSyncRecordListByUserId(String userId) {
        List<FavoriteUserInfo> list = new ArrayList<FavoriteUserInfo>();

        DBUtil db = DBUtil.getInstance(context);

        FavoriteUserInfo fInfo = new FavoriteUserInfo();

        // Selects rows with syncTag 0 whose group is in favorite_group_info and is owned by
        // userId. deleteTag is not filtered, so rows flagged for deletion are returned as well.
        // Rows whose group is missing from favorite_group_info are dropped by the join.
        String sqlStr = "select a.* from " + TABLE_NAME + " a,"
             + "favorite_group_info" + " b where a.[groupId]=b.[id]" + " and a." + FILED_SYNC_TAG + "=0"+ " and  " +" b.userId=?";

        Cursor cursor = db.rawQuery(sqlStr, new String[] { userId });

        if (cursor != null) {

            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    fInfo = getValues(cursor);

                    list.add(fInfo);
                    cursor.moveToNext();
                }
                cursor.close();
            }

        }

        return list;
    }
    
    public List<FavoriteUserInfo> getUnSyncRecordList() {
        List<FavoriteUserInfo> list = new ArrayList<FavoriteUserInfo>();

        DBUtil db = DBUtil.getInstance(context);

        FavoriteUserInfo fInfo = new FavoriteUserInfo();

        // Same as getUnSyncRecordListByUserId without the owner filter, so the unsynced rows of
        // every user's groups are returned.
        String sqlStr = "select a.* from " + TABLE_NAME + " a,"
             + "favorite_group_info" + " b where a.[groupId]=b.[id]" + " and a." + FILED_SYNC_TAG + "=0";

        Cursor cursor = db.rawQuery(sqlStr, null);

        if (cursor != null) {

            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    fInfo = getValues(cursor);

                    list.add(fInfo);
                    cursor.moveToNext();
                }
                cursor.close();
            }

        }

        return list;
    }
    /**
     * 获取表记录条数
     */
    public long getCount() {
        long count = 0;

        DBUtil db = DBUtil.getInstance(context);

        // count(*) returns exactly one row, which is why column 0 is read straight after
        // moveToFirst. Rows are counted whatever their deleteTag.
        String sqlStr = "select count(*) from " + getTableName(false);

        Cursor c = db.rawQuery(sqlStr, null);
        c.moveToFirst();
        count = c.getLong(0);
        c.close();

        return count;
    }

    /**
     * Fills all five columns, the key pair included; addRecord and updateRecord both build their
     * values here.
     */
    private ContentValues setValues(FavoriteUserInfo fInfo) {
        ContentValues values = new ContentValues();

        values.put(FILED_ID, fInfo.getGroupId());
        values.put(FILED_FAVORITE_USER_ID, fInfo.getFavoriteUserId());
        values.put(FILED_TIME_STAMP, fInfo.getTimeStamp());
        values.put(FILED_DELETE_TAG, fInfo.getDeleteTag());
        values.put(FILED_SYNC_TAG, fInfo.getSyncTag());

        return values;
    }

    /**
     * Reads columns by name, not position, so it works both with the fileds projection and with
     * the a.* rows of the unsynced joins.
     */
    private FavoriteUserInfo getValues(Cursor cursor) {
        FavoriteUserInfo fInfo = new FavoriteUserInfo();
        String id = cursor.getString(cursor.getColumnIndex(FILED_ID));

        fInfo.setGroupId(id);

        String favoriteUserId = cursor.getString(cursor
                .getColumnIndex(FILED_FAVORITE_USER_ID));
        fInfo.setFavoriteUserId(favoriteUserId);

        String timeStamp = cursor.getString(cursor
                .getColumnIndex(FILED_TIME_STAMP));
        fInfo.setTimeStamp(timeStamp);

        int deleteTag = cursor
                .getInt(cursor.getColumnIndex(FILED_DELETE_TAG));

        fInfo.setDeleteTag(deleteTag);

        int syncTag = cursor.getInt(cursor.getColumnIndex(FILED_SYNC_TAG));

        fInfo.setSyncTag(syncTag);

        return fInfo;
    }

    /**
     * Merges staging into live in one transaction. replace into copies every staging row by column
     * position and replaces live rows that clash on a unique constraint. Rows with deleteTag 1 are
     * then purged from the live table. If either step throws, setTransactionSuccessful is skipped,
     * false is returned, and endTransaction still runs in finally. The staging table is left as it
     * is; clearData(true) empties it.
     */
    public boolean copyDataFromTempToInUse() {
        boolean result = true;
        String sqlStr = "replace into " + getTableName(false)
                + " select * from " + getTableName(true);

        DBUtil db = DBUtil.getInstance(context);
        try {
            db.beginTransaction();
            db.execSQL(sqlStr);
            db.deleteRecord(getTableName(false), FILED_DELETE_TAG + "=1", null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            db.endTransaction();
        }

        return result;
    }

    public boolean clearData(boolean isTempTable) {
        DBUtil db = DBUtil.getInstance(context);

        return db.clearData(getTableName(isTempTable));
    }

    /**
     * Returns the timestamp of the first row when sorted descending, reading one row from offset
     * 0. The result is "0" when the table is empty or the cursor is null.
     */
    public String getTimeStamp(boolean isTempTable) {
        String sqlStr = "select " + FILED_TIME_STAMP + " from "
                + getTableName(isTempTable) + " order by " + FILED_TIME_STAMP
                + " desc limit 0,1";
        DBUtil db = DBUtil.getInstance(context);

        String timeStamp = "0";
        Cursor cursor = db.rawQuery(sqlStr, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                timeStamp = cursor.getString(cursor
                        .getColumnIndex(FILED_TIME_STAMP));
            }
            cursor.close();
        }
        return timeStamp;
    }
}
