/*
 * Keeps the text content of sent SMS messages in the sms_send_content table through DBUtil, using
 * one process-wide instance. Writes turn a SmsSendContent into ContentValues with setValues. Reads
 * turn the first matching cursor row back into an object with getValues. Records can be looked up
 * by id or by the exact pair of content and timestamp.
 */
package com.evlevio.enterprisecontact.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evlevio.enterprisecontact.model.SmsSendContent;

/**
 * @Description 短信发送内容表
 * 
 */
public class SmsSendContentDao {

    private Context context;

    private static final String TABLE_NAME = "sms_send_content";
    private static final String lock="";
    private static final String FILED_ID = "id";
    private static final String FILED_CONTENT = "content";
    private static final String FILED_TIME_STAMP = "timestamp";
    private static final String FILED_DELETE_TAG = "deleteTag";
    private static final String fileds[] = { FILED_ID, FILED_CONTENT, FILED_TIME_STAMP, FILED_DELETE_TAG };
    
    /**
     * volatile, together with the second check inside the lock in getInstance, means only one
     * instance is built. The Context from the first caller is the one kept.
     */
    private static volatile SmsSendContentDao instance = null;
    private SmsSendContentDao(Context context){
        this.context = context;
    }
    public static SmsSendContentDao getInstance(Context context) {
        if (instance == null){
            synchronized (lock) {
                if (instance == null){
                    instance = new SmsSendContentDao(context);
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
    public boolean addRecord(SmsSendContent dInfo) {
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
        // The int id is bound as text, so 7 becomes "7", whereas getRecordById takes the id as a
        // String.
        return db.deleteRecord(TABLE_NAME, "id=?", new String[] { "" + id });
    }

    /**
     * 更新一条记录
     * 
     * @param dInfo
     * @return
     */
    public boolean updateRecordById(SmsSendContent dInfo) {
        DBUtil db = DBUtil.getInstance(context);

        ContentValues values = setValues(dInfo);

        // Matches the row on dInfo's id and rewrites all four columns, id included.
        return db.updateRecord(TABLE_NAME, values, "id=?", new String[] { "" + dInfo.getId() });
    }

    /**
     * 根据ID读取一条记录
     * 
     * @param id
     * @return
     */
    public SmsSendContent getRecordById(String id) {
        DBUtil db = DBUtil.getInstance(context);

        Cursor cursor = db.queryRecord(TABLE_NAME, fileds, "id=?", new String[] { id });

        SmsSendContent dInfo = null;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                dInfo = getValues(cursor, false);
            }
            cursor.close();
        }

        return dInfo;
    }
    /**
     * 根据内容和时间戳取得记录
     * @param contect
     * @param timeStamp
     * @return
     */
    public SmsSendContent getRecordByContentAndTimeStamp(String contect,String timeStamp) {
        DBUtil db = DBUtil.getInstance(context);

        // Both values must match exactly. If several rows share them, only the first row returned
        // is used, and null means no row matched.
        Cursor cursor = db.queryRecord(TABLE_NAME, fileds, "content=? and timeStamp=?", new String[] { contect,timeStamp });

        SmsSendContent dInfo = null;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                dInfo = getValues(cursor, false);
            }
            cursor.close();
        }

        return dInfo;
    }

    /**
     * Keys are the same column names listed in fileds. Shared by addRecord and updateRecordById.
     */
    private ContentValues setValues(SmsSendContent dInfo) {
        ContentValues values = new ContentValues();
        values.put("id", dInfo.getId());
        values.put("content", dInfo.getContent());
        values.put("timestamp", dInfo.getTimestamp());
        values.put("deleteTag", dInfo.getDeleteTag());
        return values;
    }

    /**
     * The cursor must be positioned on a row whose projection includes all four columns, which are
     * found by name.
     */
    private SmsSendContent getValues(Cursor cursor, boolean isMin) {
        SmsSendContent dInfo = new SmsSendContent();

        dInfo.setId(cursor.getString(cursor.getColumnIndex("id")));
        dInfo.setContent(cursor.getString(cursor.getColumnIndex("content")));
        dInfo.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));
        dInfo.setDeleteTag(cursor.getInt(cursor.getColumnIndex("deleteTag")));
        return dInfo;
    }
}
