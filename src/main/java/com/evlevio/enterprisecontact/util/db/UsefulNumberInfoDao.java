/*
 * Reads and writes useful-number records in one SQLite table through the DBUtil singleton.
 * setValues turns a UsefulNumberInfo into ContentValues for inserts and updates, and getValues
 * rebuilds one from a cursor row. The isTempTable and useTempTable flags reach getTableName but
 * change nothing, so every method works on the same table. Lookups run by id, by group and by
 * distinct group, and there are helpers for the newest timestamp, the row count and clearing the
 * table.
 */
package com.evlevio.enterprisecontact.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.evlevio.enterprisecontact.model.UsefulNumberInfo;

import java.util.ArrayList;
import java.util.List;

public class UsefulNumberInfoDao {

    private static final String TABLE_NAME = "useful_number_info";
    private static final String FILED_ID = "id";
    private static final String FILED_NAME = "name";
    private static final String FILED_NUMBER = "number";
    private static final String FILED_SUB_NUMBER="subNumber";
    private static final String FILED_AREA_CODE = "areaCode";
    private static final String FILED_AREA_NAME = "areaName";
    private static final String FILED_GROUP_ID = "groupId";
    private static final String FILED_GROUP_NAME = "groupName";
    private static final String FILED_TIME_STAMP = "timestamp";
    /**
     * Column list passed to the id and group queries. getValues looks columns up by name, so their
     * order here does not matter.
     */
    private static final String[] fileds = new String[]{
            FILED_ID,
            FILED_NAME,
            FILED_NUMBER,
            FILED_SUB_NUMBER,
            FILED_AREA_CODE,
            FILED_AREA_NAME,
            FILED_GROUP_ID,
            FILED_GROUP_NAME,
            FILED_TIME_STAMP};

    private Context context;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile UsefulNumberInfoDao instance = null;
    private static final String lock = "";

    private UsefulNumberInfoDao(Context context) {
        this.context = context;
    }

    /**
     * Only the context from the first call is stored; contexts passed on later calls are ignored.
     */
    public static UsefulNumberInfoDao getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UsefulNumberInfoDao(context);
                }
            }
        }
        return instance;
    }

    // 常用号码没有临时表，始终使用同一张表
    private static String getTableName(boolean isTempTable) {
        String tableName = TABLE_NAME;
        return tableName;
    }

    public boolean addRecord(UsefulNumberInfo dInfo, boolean isTempTable) {
        DBUtil db = DBUtil.getInstance(context);
        ContentValues values = setValues(dInfo);
        // The insert result is returned as DBUtil reports it.
        return db.addRecord(getTableName(isTempTable), values);
    }

    public boolean deleteRecordById(String id) {
        DBUtil db = DBUtil.getInstance(context);
        // The id is bound to the ? placeholder, not joined into the SQL text.
        return db.deleteRecord(getTableName(false), FILED_ID + "=?", new String[]{id});
    }

    public boolean updateRecordById(UsefulNumberInfo dInfo) {
        DBUtil db = DBUtil.getInstance(context);
        ContentValues values = setValues(dInfo);
        // The row whose id equals dInfo.getId() is rewritten with all nine fields, the id
        // included.
        return db.updateRecord(getTableName(false), values, FILED_ID + "=?", new String[]{dInfo.getId()});
    }


    /**
     * Returns only the first matching row, or null when nothing matches or the cursor is null.
     */
    public UsefulNumberInfo getRecordById(String id) {
        UsefulNumberInfo d = null;
        DBUtil db = DBUtil.getInstance(context);
        Cursor cursor = db.queryRecord(getTableName(false), fileds, FILED_ID + "=?", new String[]{id});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                d = getValues(cursor);
            }
            cursor.close();
        }
        return d;
    }

    /**
     * 根据分组编号查其下的常用号码
     *
     * @param parentId 分组编号
     * @return 按id升序排列的常用号码列表
     */
    public List<UsefulNumberInfo> getRecordListByParentId(String parentId) {
        String[] ff = fileds;
        List<UsefulNumberInfo> list = new ArrayList<UsefulNumberInfo>();
        DBUtil db = DBUtil.getInstance(context);
        Cursor cursor = db.queryRecord(getTableName(false), ff, FILED_GROUP_ID + "=?", new String[]{parentId}, FILED_ID + " asc");
        if (cursor != null) {
            // On an empty cursor isAfterLast is true right away, so the loop is skipped and an
            // empty list comes back.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                UsefulNumberInfo d = getValues(cursor);
                list.add(d);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 获取跟节点
     */
    public List<UsefulNumberInfo> getRootRecordList(String enterpriseid) {
        List<UsefulNumberInfo> list = new ArrayList<UsefulNumberInfo>();
        DBUtil db = DBUtil.getInstance(context);
        // Groups by groupId. In SQLite the bare groupName column comes from one row of each group,
        // so groups whose rows hold differing names return just one of them.
        String sqlStr = "select " + FILED_GROUP_ID + "," + FILED_GROUP_NAME + " from " + getTableName(false) + " group by "+ FILED_GROUP_ID +" order by "+ FILED_GROUP_ID;
        Cursor cursor = db.rawQuery(sqlStr, null);
        if (cursor != null) {
            // One entry per group, by groupId.
            while (cursor.moveToNext()) {
                // Each entry carries only the group fields; id is set blank and the other fields
                // are left unset.
                UsefulNumberInfo u = new UsefulNumberInfo();
                u.setId("");
                u.setGroupId(cursor.getString(cursor.getColumnIndex(FILED_GROUP_ID)));
                u.setGroupName(cursor.getString(cursor.getColumnIndex(FILED_GROUP_NAME)));
                list.add(u);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 获取时间戳
     */
    public String getTimeStamp(boolean useTempTable) {
        // "limit 0,1" means offset 0, one row, so only the row sorting highest by timestamp is
        // read; an empty table yields "0".
        String sqlStr = "select " + FILED_TIME_STAMP + " from " + getTableName(useTempTable) + " order by " + FILED_TIME_STAMP + " desc limit 0,1";
        DBUtil db = DBUtil.getInstance(context);
        Cursor cursor = db.rawQuery(sqlStr, null);
        String timeStamp = "0";
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                timeStamp = cursor.getString(cursor.getColumnIndex(FILED_TIME_STAMP));
            }
            cursor.close();
        }
        return timeStamp;
    }

    /**
     * 获取记录数
     */
    public long getCount(boolean useTempTable) {
        DBUtil db = DBUtil.getInstance(context);
        // count(id) skips rows whose id is null.
        String sql = "select count(" + FILED_ID + ") from " + getTableName(useTempTable);
        Log.d("TAG", sql);
        Cursor c = db.rawQuery(sql, null);
        // An aggregate query with no group by always returns exactly one row, so moveToFirst lands
        // on the count.
        c.moveToFirst();
        long l = c.getLong(0);
        Log.d("TAG_count", "" + l);
        c.close();
        return l;
    }

    public boolean clearData(boolean useTempTable) {
        DBUtil db = DBUtil.getInstance(context);
        // With the flag ignored, clearData(true) and clearData(false) both empty the same table.
        return db.clearData(getTableName(useTempTable));
    }

    /**
     * Every column is looked up by name, so the cursor must hold all nine columns, as the queries
     * using fileds do; a missing one gives index -1 and the getString call fails.
     */
    private UsefulNumberInfo getValues(Cursor cursor) {
        UsefulNumberInfo d = new UsefulNumberInfo();
        d.setId(cursor.getString(cursor.getColumnIndex(FILED_ID)));
        d.setName(cursor.getString(cursor.getColumnIndex(FILED_NAME)));
        d.setNumber(cursor.getString(cursor.getColumnIndex(FILED_NUMBER)));
        d.setSubNumber(cursor.getString(cursor.getColumnIndex(FILED_SUB_NUMBER)));
        d.setAreaCode(cursor.getString(cursor.getColumnIndex(FILED_AREA_CODE)));
        d.setAreaName(cursor.getString(cursor.getColumnIndex(FILED_AREA_NAME)));
        d.setGroupId(cursor.getString(cursor.getColumnIndex(FILED_GROUP_ID)));
        d.setGroupName(cursor.getString(cursor.getColumnIndex(FILED_GROUP_NAME)));
        d.setTimestamp(cursor.getString(cursor.getColumnIndex(FILED_TIME_STAMP)));

        return d;
    }

    /**
     * Writes all nine fields, the id included, using the same column names getValues reads back.
     */
    private ContentValues setValues(UsefulNumberInfo dInfo) {
        ContentValues values = new ContentValues();
        values.put(FILED_ID, dInfo.getId());
        values.put(FILED_NAME, dInfo.getName());
        values.put(FILED_NUMBER, dInfo.getNumber());
        values.put(FILED_SUB_NUMBER, dInfo.getSubNumber());
        values.put(FILED_AREA_CODE, dInfo.getAreaCode());
        values.put(FILED_AREA_NAME, dInfo.getAreaName());
        values.put(FILED_GROUP_ID, dInfo.getGroupId());
        values.put(FILED_GROUP_NAME, dInfo.getGroupName());
        values.put(FILED_TIME_STAMP, dInfo.getTimestamp());

        return values;
    }
}
