/*
 * Maps DepartmentInfo objects to rows of a live department table and a temp table that has the
 * same columns. Sync data is written into the temp table first. copyDataFromTempToInUse then
 * merges it into the live table and drops rows flagged deleteTag=1, all in one transaction. The
 * departments form a tree through parentId, and a row with idx '001' is treated as the root node.
 * getParentDepartmentIds and getParentDepartmentNames walk this tree upward one getRecordById
 * lookup at a time. A single instance, built by getInstance, holds the Context that every DBUtil
 * call uses.
 */
package com.evlevio.enterprisecontact.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.evlevio.enterprisecontact.model.DepartmentInfo;

import java.util.ArrayList;
import java.util.List;

public class DepartmentInfoDao {
    /**
     * The live table is the default. The temp table is reached only by the methods that take
     * isTempTable and pass true, and it is the source table in copyDataFromTempToInUse.
     */
    private static final String TABLE_NAME = "department_info";
    private static final String TABLE_NAME_TEMP = "department_info_temp";

    private static final String FILED_ID = "id";
    private static final String FILED_DEPARTMENT_NAME = "departmentName";
    private static final String FILED_FIRST_CHAR = "firstChar";
    private static final String FILED_PARENT_ID = "parentId";
    private static final String FILED_ENTERPRISE_ID = "enterpriseId";
    private static final String FILED_TIME_STAMP = "timestamp";
    private static final String FILED_IDX = "idx";
    private static final String FILED_DELETE_TAG = "deleteTag";
    /**
     * The order of these columns does not matter, because getValues looks up each column by name.
     */
    private static final String[] fileds = { FILED_ID, FILED_DEPARTMENT_NAME, FILED_FIRST_CHAR, FILED_PARENT_ID,
            FILED_ENTERPRISE_ID, FILED_TIME_STAMP, FILED_IDX, FILED_DELETE_TAG };
    /**
     * Reduced projection for list views. Rows read with it must go through getValues with isMin
     * true, because parentId, enterpriseId, timestamp and deleteTag are not in the cursor.
     */
    private static final String[] fileds_min = { FILED_ID, FILED_DEPARTMENT_NAME, FILED_FIRST_CHAR, FILED_IDX };

    private static final String lock = "";
    private Context context;
    private static volatile DepartmentInfoDao instance = null;

    private DepartmentInfoDao(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking. The volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two racing callers from each creating
     * one. The context from the first call is kept for every later call.
     */
    public static DepartmentInfoDao getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DepartmentInfoDao(context);
                }
            }
        }
        return instance;
    }

    private static String getTableName(boolean isTempTable) {
        return isTempTable ? TABLE_NAME_TEMP : TABLE_NAME;
    }

    /**
     * 保存记录
     * 
     * @return
     */
    public boolean addRecord(DepartmentInfo dInfo, boolean isTempTable) {
        // Puts every column from setValues, including id, into the chosen table. The return value
        // is whatever DBUtil.addRecord reports.
        DBUtil db = DBUtil.getInstance(context);
        ContentValues values = setValues(dInfo);
        return db.addRecord(getTableName(isTempTable), values);
    }

    /**
     * 根据id删除记录
     * 
     * @param departmentId
     * @return
     */
    public boolean deleteRecordById(String departmentId) {
        DBUtil db = DBUtil.getInstance(context);
        return db.deleteRecord(getTableName(false), FILED_ID + "=?", new String[] { departmentId });
    }

    /**
     * 根据企业id删除记录(根节点除外)
     * 
     * @param enterpriseId
     * @return
     */
    public boolean deleteRecordsWithOutRootByEnterpriseId(String enterpriseId) {
        DBUtil db = DBUtil.getInstance(context);
        // Rows whose idx is '001' are kept, so an enterprise's tree can be cleared while its root
        // node survives. idx is compared as a text value.
        return db.deleteRecord(getTableName(false), " " + FILED_ENTERPRISE_ID + "=? and " + " " + FILED_IDX + " <> '001'",
                new String[] { enterpriseId });
    }

    /**
     * 根据id修改记录
     * 
     * @param dInfo
     * @return
     */
    public boolean updateRecordById(DepartmentInfo dInfo) {
        DBUtil db = DBUtil.getInstance(context);
        // setValues also writes the id column, with the same value used in the where clause, so
        // the row keeps its key.
        ContentValues values = setValues(dInfo);
        return db.updateRecord(getTableName(false), values, FILED_ID + "=?", new String[] { dInfo.getId() });
    }

    /**
     * 根据id获取记录
     * 
     * @param departmentId
     * @return
     */
    public DepartmentInfo getRecordById(String departmentId) {
        return getRecordById(departmentId, false);
    }

    public DepartmentInfo getRecordById(String departmentId, boolean isTempTable) {
        DBUtil db = DBUtil.getInstance(context);
        // Only the first matching row is read. The result stays null when there is no match or the
        // cursor is null.
        Cursor cursor = db.queryRecord(getTableName(isTempTable), fileds, FILED_ID + "=?",
                new String[] { departmentId });
        DepartmentInfo d = null;
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                d = getValues(cursor, false);
            }
            cursor.close();
        }
        return d;
    }

    /**
     * 根据parentId获取list集合
     * 
     * @param parentId
     * @return
     */
    public List<DepartmentInfo> getRecordListByParentId(String parentId, boolean isMin) {
        // With isMin the cursor carries only four columns, so parentId and the other omitted
        // fields stay unset on the returned objects.
        String[] ff = fileds;
        if (isMin)
            ff = fileds_min;
        List<DepartmentInfo> list = new ArrayList<DepartmentInfo>();
        DBUtil db = DBUtil.getInstance(context);
        Cursor cursor = db.queryRecord(getTableName(false), ff, FILED_PARENT_ID + "=?", new String[] { parentId },
                FILED_IDX + " asc," + FILED_ID + " asc");
        if (cursor != null) {
            // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
            // skipped and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                DepartmentInfo d = getValues(cursor, isMin);
                list.add(d);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 根据部门id获取所有父部门id 逐级查询获取返回值由子到父排列
     * 
     * @param departmentId
     * @return
     */
    public List<String> getParentDepartmentIds(String departmentId) {
        // Example: C has parent B, B has parent A, and A has an empty parentId. The result is [C,
        // B, A], ordered from child to root. An unknown departmentId gives an empty list.
        List<String> ids = new ArrayList<String>();
        DepartmentInfo d = getRecordById(departmentId);
        while (d != null) {
            ids.add(d.getId());
            // The walk stops at a row with a null or empty parentId, or when a parent id has no
            // row (getRecordById returns null). The parent links must reach one of these, or the
            // loop does not end.
            if (d.getParentId() == null || "".equals(d.getParentId()))
                break;
            else
                d = getRecordById(d.getParentId());
        }
        return ids;
    }

    /**
     * 根据部门id获取父部门的名称 逐级查询获取
     * 
     * @param departmentId
     * @return
     */
    public String getParentDepartmentNames(String departmentId, boolean withEnterpriseName) {
        String fullNames = "";
        DepartmentInfo d = getRecordById(departmentId);
        // Example: C 'Dev' has parent B 'Tech', whose parent A 'Corp' has idx 001. With
        // withEnterpriseName false, the string builds as 'Dev', then '-Dev', then 'Tech-Dev', then
        // '-Tech-Dev'. A stops the loop, so the result is 'Tech-Dev'. With true the result is
        // 'Corp-Tech-Dev'.
        while (d != null && (withEnterpriseName || !"001".equals(d.getIdx()))) {
            fullNames = d.getDepartmentName() + fullNames;
            if (d.getParentId() == null || "".equals(d.getParentId()))
                break;
            else {
                // The separator is added before moving up a level. When the loop then stops at the
                // root, a leading '-' is left, and the check after the loop strips it.
                fullNames = "-" + fullNames;
                d = getRecordById(d.getParentId());
            }
        }
        if (fullNames.startsWith("-"))
            fullNames = fullNames.substring(1);
        return fullNames;
    }

    // 根据企业id获取根节点list集合
    public List<DepartmentInfo> getRootRecordListByEnterPriseId(String enterpriseid) {
        List<DepartmentInfo> list = new ArrayList<DepartmentInfo>();
        DBUtil db = DBUtil.getInstance(context);
        // A root is a row of the enterprise whose parentId is 0, null or empty, so all three ways
        // of storing "no parent" match.
        Cursor cursor = db.queryRecord(getTableName(false), fileds, FILED_ENTERPRISE_ID
                + "=?  and ("+FILED_PARENT_ID+"=0 or "+FILED_PARENT_ID+" is null or "+FILED_PARENT_ID+"='')", new String[] { enterpriseid });
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                DepartmentInfo d = getValues(cursor, false);
                list.add(d);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 获取通讯录时间戳
     * 
     * @return
     */
    public String getTimeStamp(boolean isTempTable) {
        // Sorts descending and keeps the first row, which gives the largest stored timestamp.
        String sqlStr = "select " + FILED_TIME_STAMP + " from " + getTableName(isTempTable) + " order by "
                + FILED_TIME_STAMP + " desc limit 0,1";
        DBUtil db = DBUtil.getInstance(context);
        // If the table is empty or the cursor is null, "0" is returned.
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

    /**
     * 获取表的条目数
     * 
     * @param isTempTable
     * @return
     */
    public long getCount(boolean isTempTable) {
        DBUtil db = DBUtil.getInstance(context);
        // count(id) counts only rows whose id is not null.
        String sql = "select count(" + FILED_ID + ") from " + getTableName(isTempTable);
        Log.d("TAG", sql);
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        long length = c.getLong(0);
        Log.d("TAG_count", length + "");
        c.close();
        return length;
    }
    /**
     * 获取表的条目数
     * 
     * @param isTempTable
     * @return
     */
    public long getCount(boolean isTempTable,String enterpriseId) {
        DBUtil db = DBUtil.getInstance(context);
        // Same count as above, limited to one enterprise through a bound argument.
        String sql = "select count(" + FILED_ID + ") from " + getTableName(isTempTable)+" where "+FILED_ENTERPRISE_ID+"=?";
        Log.d("TAG", sql);
        Cursor c = db.rawQuery(sql, new String[]{enterpriseId});
        c.moveToFirst();
        long length = c.getLong(0);
        Log.d("TAG_count", length + "");
        c.close();
        return length;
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
     * 从缓存表读取有更新的数据(删除标记的除外,insert or update) 并清除已删除的记录(deleteTag =1)
     * 
     * @return
     */
    public boolean copyDataFromTempToInUse() {
        boolean success = true;
        // SQLite REPLACE deletes any live row that conflicts with an incoming row on a unique key,
        // then inserts the incoming row. select * copies columns by position, so both tables need
        // the same column order.
        String sql = "replace into " + getTableName(false) + " select * from " + getTableName(true);
        DBUtil db = DBUtil.getInstance(context);
        try {
            db.beginTransaction();
            db.execSQL(sql);
            // The purge runs after the copy, so rows that arrived from the temp table with
            // deleteTag=1 also remove their live counterparts. Rows that were already live with
            // that tag are removed too.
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
     * 设置contentvalues值
     * 
     * @return
     */
    private ContentValues setValues(DepartmentInfo dInfo) {
        // Writes all eight columns. The same values serve both inserts and updates by id.
        ContentValues values = new ContentValues();
        values.put(FILED_ID, dInfo.getId());
        values.put(FILED_DEPARTMENT_NAME, dInfo.getDepartmentName());
        values.put(FILED_FIRST_CHAR, dInfo.getFirstChar());
        values.put(FILED_PARENT_ID, dInfo.getParentId());
        values.put(FILED_ENTERPRISE_ID, dInfo.getEnterpriseId());
        values.put(FILED_TIME_STAMP, dInfo.getTimeStamp());
        values.put(FILED_IDX, dInfo.getIdx());
        values.put(FILED_DELETE_TAG, dInfo.getDeleteTag());
        return values;
    }

    /**
     * 从游标读取实例
     * 
     * @return
     */
    private DepartmentInfo getValues(Cursor cursor, boolean isMin) {
        DepartmentInfo d = new DepartmentInfo();
        d.setId(cursor.getString(cursor.getColumnIndex(FILED_ID)));
        d.setDepartmentName(cursor.getString(cursor.getColumnIndex(FILED_DEPARTMENT_NAME)));
        d.setFirstChar(cursor.getString(cursor.getColumnIndex(FILED_FIRST_CHAR)));
        d.setIdx(cursor.getString(cursor.getColumnIndex(FILED_IDX)));
        // Must match the projection used for the query. Reading a column that is absent from the
        // cursor would fail the lookup.
        if (!isMin) {
            d.setParentId(cursor.getString(cursor.getColumnIndex(FILED_PARENT_ID)));
            d.setEnterpriseId(cursor.getString(cursor.getColumnIndex(FILED_ENTERPRISE_ID)));
            d.setTimeStamp(cursor.getString(cursor.getColumnIndex(FILED_TIME_STAMP)));
            d.setDeleteTag(cursor.getInt(cursor.getColumnIndex(FILED_DELETE_TAG)));
        }
        return d;
    }
}
