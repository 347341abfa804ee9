/*
 * Records SMS sends in the sms_send_log table, one row each, linking a sender, a receiver and a
 * contentId to a send state. It works through DBUtil with one process-wide instance. setValues and
 * getValues map between SmsSendLog objects and rows by column name. Single lookups take the first
 * matching row, and getRecordListByContentId gathers every row that shares a contentId.
 */
package com.evlevio.enterprisecontact.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evlevio.enterprisecontact.model.SmsSendLog;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 短信发送记录表
 * 
 */
public class SmsSendLogDao {

    private Context context;
    private static final String lock="";
    private static final String TABLE_NAME = "sms_send_log";

    private static final String FILED_ID = "id";
    private static final String FILED_RECEIVE_USER_ID = "receiveUserId";
    private static final String FILED_CONTENT_ID = "contentId";
    private static final String FILED_SEND_USER_ID = "sendUserId";
    private static final String FILED_SEND_STATE = "sendState";
    private static final String FILED_TIME_STAMP = "timestamp";
    private static final String FILED_DELETE_TAG = "deleteTag";
    private static final String fileds[] = { FILED_ID, FILED_RECEIVE_USER_ID, FILED_CONTENT_ID, FILED_SEND_STATE,
        FILED_SEND_USER_ID, FILED_TIME_STAMP, FILED_DELETE_TAG };
    
    /**
     * volatile, together with the second check inside the lock in getInstance, means only one
     * instance is built. The Context from the first caller is kept for every later call.
     */
    private static volatile SmsSendLogDao instance = null;
    private SmsSendLogDao(Context context){
        this.context = context;
    }
    public static SmsSendLogDao getInstance(Context context) {
        if (instance == null){
            synchronized (lock) {
                if (instance == null){
                    instance = new SmsSendLogDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * 加入一条记录
     * 
     * @param dInfo
     * @return
     */
    public boolean addRecord(SmsSendLog dInfo) {
        DBUtil db = DBUtil.getInstance(context);

        ContentValues values = setValues(dInfo);

        return db.addRecord(TABLE_NAME, values);
    }

    /**
     * 根据信息ID删除一条记录
     * 
     * @param id
     * @return
     */
    public boolean deleteRecordById(int id) {
        DBUtil db = DBUtil.getInstance(context);
        // The int id is bound as text, so 12 becomes "12".
        return db.deleteRecord(TABLE_NAME, "id=?", new String[] { "" + id });
    }

    /**
     * 更新一条记录
     * 
     * @param dInfo
     * @return
     */
    public boolean updateRecordById(SmsSendLog dInfo) {
        DBUtil db = DBUtil.getInstance(context);

        ContentValues values = setValues(dInfo);

        // Matches the row on dInfo's id and rewrites all seven columns from dInfo.
        return db.updateRecord(TABLE_NAME, values, "id=?", new String[] { "" + dInfo.getId() });
    }

    /**
     * 根据ID读取一条记录
     * 
     * @param id
     * @return
     */
    public SmsSendLog getRecordById(int id) {
        DBUtil db = DBUtil.getInstance(context);

        Cursor cursor = db.queryRecord(TABLE_NAME, fileds, "id=?", new String[] { "" + id });

        SmsSendLog dInfo = null;

        // Returns null when no row has this id or when no cursor comes back.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                dInfo = getValues(cursor, false);
            }
            cursor.close();
        }

        return dInfo;
    }

    /**
     * 根据对应的contentID读出多条记录
     * 
     * @param contentId
     * @return
     */
    public List<SmsSendLog> getRecordListByContentId(String contentId) {
        // Never returns null. An empty list comes back when nothing matches or when the cursor is
        // null.
        List<SmsSendLog> list = new ArrayList<SmsSendLog>();

        DBUtil db = DBUtil.getInstance(context);

        // No sort order is given, so rows come back in whatever order the database yields them.
        Cursor cursor = db.queryRecord(TABLE_NAME, fileds, "contentId=?", new String[] { contentId });

        if (cursor != null) {
            // On an empty cursor, isAfterLast is already true after moveToFirst, so the loop body
            // is skipped.
            cursor.moveToFirst();

            SmsSendLog s;
            while (!cursor.isAfterLast()) {

                s = getValues(cursor, false);

                list.add(s);

                cursor.moveToNext();
            }
            cursor.close();
        }

        return list;
    }

    /**
     * Used by both addRecord and updateRecordById, so an update also rewrites id and every other
     * column.
     */
    private ContentValues setValues(SmsSendLog dInfo) {
        ContentValues values = new ContentValues();
        values.put(FILED_ID, dInfo.getId());
        values.put(FILED_RECEIVE_USER_ID, dInfo.getReceiveUserId());
        values.put(FILED_CONTENT_ID, dInfo.getContentId());
        values.put(FILED_SEND_STATE, dInfo.getSendState());
        values.put(FILED_SEND_USER_ID, dInfo.getSendUserId());
        values.put(FILED_TIME_STAMP, dInfo.getTimestamp());
        values.put(FILED_DELETE_TAG, dInfo.getDeleteTag());
        return values;
    }

    /**
     * sendState and deleteTag are read as ints and the other columns as strings. The cursor must
     * already be on a row that includes every column in fileds.
     */
    private SmsSendLog getValues(Cursor cursor, boolean isMin) {
        SmsSendLog dInfo = new SmsSendLog();
        dInfo.setId(cursor.getString(cursor.getColumnIndex(FILED_ID)));
        dInfo.setReceiveUserId(cursor.getString(cursor.getColumnIndex(FILED_RECEIVE_USER_ID)));
        dInfo.setContentId(cursor.getString(cursor.getColumnIndex(FILED_CONTENT_ID)));
        dInfo.setSendState(cursor.getInt(cursor.getColumnIndex(FILED_SEND_STATE)));
        dInfo.setSendUserId(cursor.getString(cursor.getColumnIndex(FILED_SEND_USER_ID)));
        dInfo.setTimestamp(cursor.getString(cursor.getColumnIndex(FILED_TIME_STAMP)));
        dInfo.setDeleteTag(cursor.getInt(cursor.getColumnIndex(FILED_DELETE_TAG)));
        return dInfo;
    }
}
