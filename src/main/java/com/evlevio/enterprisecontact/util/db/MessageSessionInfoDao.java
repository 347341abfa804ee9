package com.evlevio.enterprisecontact.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.evlevio.enterprisecontact.chatting.ChatMsgEntity;
import com.evlevio.enterprisecontact.model.MessageSessionInfo;

import java.util.ArrayList;
import java.util.List;

/***
 * 会话数据库处理类
 */
public class MessageSessionInfoDao {

    private static final int PAGE_SIZE = 1000;
    private static final String TABLE_NAME = "msg_session_info";
    private static final String lock = "";

    public static final String FIELD_ID = "id";
    public static final String FIELD_CREATE_USER_ID = "createUserId";
    public static final String FIELD_CREATE_TIME = "createTime";
    public static final String FIELD_SESSION_NAME = "sessionName";
    public static final String FIELD_SESSION_TYPE = "sessionType";
    public static final String FIELD_SESSION_KEY = "sessionKey";

    /**
     * replace into removes any row whose unique key conflicts with the new one and then inserts.
     * Columns not listed get their defaults. The placeholder order must match getStringArgs.
     */
    private static final String update_sql = "replace into " + getTableName()
            + "( id,createUserId,createTime,sessionName,sessionType,sessionKey,timestamp,deleteTag"
            + ") values (?,?,?,?,?,?,?,?)";

    private static final String sqlStr = "select timestamp from " + getTableName() + " order by timestamp desc limit 0,1";

    /**
     * 单例模式
     */
    private static volatile MessageSessionInfoDao instance = null;
    private Context context;

    private MessageSessionInfoDao(Context context) {
        this.context = context;
    }

    /**
     * Lazily created once. The first context passed is kept for all later callers.
     */
    public static MessageSessionInfoDao getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null)
                    instance = new MessageSessionInfoDao(context);
            }
        }
        return instance;
    }

    public boolean addRecord1(MessageSessionInfo sessionInfo) {
        DBUtil db = DBUtil.getInstance(context);
        ContentValues values = setValues(sessionInfo);
        boolean res = db.addRecord(getTableName(), values);
        return res;
    }

    public static String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Order must match the column list in update_sql. Every value is bound as a string.
     */
    private String[] getStringArgs(MessageSessionInfo sessionInfo) {
        String[] args = new String[]{
                sessionInfo.getId(),
                sessionInfo.getCreateUserId(),
                sessionInfo.getCreateTime(),
                sessionInfo.getName(),
                sessionInfo.getType(),
                sessionInfo.getKey(),
                sessionInfo.getTimeStamp(),
                sessionInfo.getDeleteTag(),};
        return args;
    }

    public void replaceOrInsertRecord(MessageSessionInfo sessionInfo) {
        DBUtil db = DBUtil.getInstance(context);
        Log.d("sessionInfo", MessageSessionInfo.printObject(sessionInfo));
        db.execSQL(update_sql, getStringArgs(sessionInfo));
    }

    public boolean deleteRecordById(String sessionId) {
        DBUtil db = DBUtil.getInstance(context);
        boolean res = db.deleteRecord(getTableName(), FIELD_ID + "=?", new String[]{sessionId});
        return res;
    }

    /**
     * Takes comma-separated ids, for example "a,b", and runs one delete per id. Per-delete results
     * are ignored. The result is false only if an exception occurs, and ids deleted before it stay
     * deleted.
     */
    public boolean deleteRecordByIds(String sessionIds) {
        boolean result = true;
        DBUtil db = DBUtil.getInstance(context);
        String[] ids = sessionIds.split("\\,");
        try {
            for (int i = 0; i < ids.length; i++) {
                db.deleteRecord(getTableName(), FIELD_ID + "=?", new String[]{ids[i]});
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * setValues writes all columns, so fields left null in sessionInfo overwrite stored values.
     */
    public boolean updateRecordById(MessageSessionInfo sessionInfo) {
        DBUtil db = DBUtil.getInstance(context);
        ContentValues values = setValues(sessionInfo);
        boolean res = db.updateRecord(getTableName(), values,
                FIELD_ID + "=?", new String[]{sessionInfo.getId()});
        return res;
    }

    /**
     * A null id returns null without querying, and a missing row also gives null.
     */
    public MessageSessionInfo getRecordById(String id) {
        if (id == null)
            return null;
        MessageSessionInfo info = null;
        DBUtil db = DBUtil.getInstance(context);
        Cursor cursor = db.queryRecord(getTableName(), fields, FIELD_ID + "=?",
                new String[]{id});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                info = getValues(cursor);
            }
            cursor.close();
        }
        return info;
    }

    // 表字段名称
    String[] fields = new String[]{
            FIELD_ID,
            FIELD_CREATE_USER_ID,
            FIELD_CREATE_TIME,
            FIELD_SESSION_NAME,
            FIELD_SESSION_TYPE,
            FIELD_SESSION_KEY,
            "timestamp",
            "deleteTag",};

    /**
     * Newest session timestamp as stored, or "0" when the table is empty or the cursor is null.
     */
    public String getTimeStamp() {
        DBUtil db = DBUtil.getInstance(context);
        String timeStamp = "0";
        String sql = sqlStr;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                timeStamp = cursor
                        .getString(cursor.getColumnIndex("timestamp"));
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
     * Sessions created by userId, ordered by id ascending.
     */
    public List<MessageSessionInfo> getRecordListByUserId11111111(String userId) {
        List<MessageSessionInfo> list = new ArrayList<MessageSessionInfo>();
        DBUtil db = DBUtil.getInstance(context);
        Cursor cursor = db.queryRecord(getTableName(), fields,
                FIELD_CREATE_USER_ID + "=? ", new String[]{userId}, " " + FIELD_ID + " asc");
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                MessageSessionInfo sessionInfo = getValues(cursor);
                list.add(sessionInfo);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

    public List<ChatMsgEntity> getMessageEntityListBySessionId(String sessionId) {
        List<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();

        getRecordById(sessionId);

        return list;
    }


    /***
     * 清除所有的数据
     */
    public boolean clearData() {
        DBUtil db = DBUtil.getInstance(context);
        boolean res = db.clearData(getTableName());
        return res;
    }

    /**
     * 映射contentvalues对象
     */
    private ContentValues setValues(MessageSessionInfo sessionInfo) {
        ContentValues values = new ContentValues();
        values.put(FIELD_ID, sessionInfo.getId());

        values.put(FIELD_CREATE_USER_ID, sessionInfo.getCreateUserId());
        values.put(FIELD_CREATE_TIME, sessionInfo.getCreateTime());
        values.put(FIELD_SESSION_NAME, sessionInfo.getName());
        values.put(FIELD_SESSION_TYPE, sessionInfo.getType());
        values.put(FIELD_SESSION_KEY, sessionInfo.getKey());
        values.put("timestamp", sessionInfo.getTimeStamp());
        values.put("deleteTag", sessionInfo.getDeleteTag());
        return values;
    }

    /**
     * The cursor must contain every column in fields. A missing column gives index -1, and the
     * read throws.
     */
    public MessageSessionInfo getValues(Cursor cursor) {
        MessageSessionInfo sessionInfo = new MessageSessionInfo();
        sessionInfo.setId(cursor.getString(cursor.getColumnIndex(FIELD_ID)));
        sessionInfo.setCreateUserId(cursor.getString(cursor.getColumnIndex(FIELD_CREATE_USER_ID)));
        sessionInfo.setCreateTime(cursor.getString(cursor.getColumnIndex(FIELD_CREATE_TIME)));
        sessionInfo.setName(cursor.getString(cursor.getColumnIndex(FIELD_SESSION_NAME)));
        sessionInfo.setType(cursor.getString(cursor.getColumnIndex(FIELD_SESSION_TYPE)));
        sessionInfo.setKey(cursor.getString(cursor.getColumnIndex(FIELD_SESSION_KEY)));
        sessionInfo.setTimeStamp(cursor.getString(cursor.getColumnIndex("timestamp")));
        sessionInfo.setDeleteTag(cursor.getString(cursor.getColumnIndex("deleteTag")));
        return sessionInfo;
    }
}
