package com.evlevio.enterprisecontact.util.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.evlevio.enterprisecontact.chatting.ChatMsgEntity;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.util.DateFormatUtil;
import com.evlevio.enterprisecontact.util.FileUtil;
import com.evlevio.enterprisecontact.util.GlobalUtil;

import java.util.ArrayList;
import java.util.List;

/***
 * 消息数据库处理类
 */
public class MessageInfoDao extends ContentProvider {

    public static final String AOTHORITY = "com.evlevio.enterprisecontact.providers.messageinfodbprovider";
    private static final String TABLE_NAME = "msg_info";
    private static final String lock = "";
    // 对应表字段

    private static final String sqlStr = "select timestamp from " + getTableName() + " where userId<>receiverId" + " order by timestamp desc limit 0,1";

    private static final String FILED_ID = "id";
    public static final String FIELD_RECEIVER_ID = "receiverId";
    private static final String FIELD_SEND_STATUS = "sendStatus";
    private static final String FIELD_READ_STATUS = "readStatus";//0未读  1已读
    private static final String FILED_USER_ID = "userId";
    private static final String FILED_SESSION_ID = "sessionId";
    private static final String FILED_SEND_TIME = "sendTime";
    private static final String FILED_SMS_TYPE = "smsType";
    private static final String FILED_SMS_CONTENT = "smsContent";
    private static final String FILED_SMS_SIZE = "smsSize";
    private static final String FILED_SMS_LENGTH = "smsLength";
    private static final String FILED_TIME_STAMP = "timestamp";
    private static final String FILED_DELETE_TAG = "deleteTag";
    //一页数量
    public static int pageSize = 18;
    public static final Uri CONTENT_URI = Uri.parse("content://" + AOTHORITY + "/" + getTableName());
    /**
     * 单例模式
     */
    private static volatile MessageInfoDao instance = null;

    private Context context;

    /**
     * ContentProvider subclasses need a public no-arg constructor for the platform to create them.
     * An instance made this way has a null context, so the DAO methods need the one from
     * getInstance.
     */
    public MessageInfoDao() {
        super();
    }

    public MessageInfoDao(Context context) {
        this.context = context;
    }

    /**
     * Lazily created once. The context passed on the first call is kept and used by every later
     * caller.
     */
    public static MessageInfoDao getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null)
                    instance = new MessageInfoDao(context);
            }
        }
        return instance;
    }

    private static String getTableName() {
        return TABLE_NAME;
    }

    public boolean addRecord(ChatMsgEntity entity) {
        DBUtil db = DBUtil.getInstance(context);
        ContentValues values = setValues(entity);
        boolean res = db.addRecord(getTableName(), values);
        //判断如果不是自己发的消息，则通知变更
        if (!GlobalUtil.getUserInfo(context).getId().equals(entity.getUserId())) {
            Uri curUri = Uri.withAppendedPath(CONTENT_URI, entity.getId());
            context.getContentResolver().notifyChange(curUri, null);
        }
        return res;
    }

    public boolean deleteRecordById(String messageId) {
        DBUtil db = DBUtil.getInstance(context);
        boolean res = db.deleteRecord(getTableName(), FILED_ID + "=?", new String[]{messageId});
        return res;
    }


    public boolean updateRecordById(ChatMsgEntity entity) {
        DBUtil db = DBUtil.getInstance(context);
        ContentValues values = setValues(entity);
        boolean res = db.updateRecord(getTableName(), values, FILED_ID + "=?", new String[]{entity.getId()});
        return res;
    }

    /**
     * Returns null when no row has this id.
     */
    public ChatMsgEntity getRecordById(String id) {
        ChatMsgEntity f = null;
        DBUtil db = DBUtil.getInstance(context);
        Cursor cursor = db.queryRecord(getTableName(), fields, FILED_ID + "=?", new String[]{id});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                f = getValues(cursor);
            }
            cursor.close();
        }
        return f;
    }

    public ChatMsgEntity getLastRecordBySessionId(String id) {
        ChatMsgEntity f = null;
        DBUtil db = DBUtil.getInstance(context);
        // Newest message by sendTime, or null when the session has none.
        Cursor cursor = db.queryRecord(getTableName(), fields, FILED_SESSION_ID + "=?", new String[]{id}, FILED_SEND_TIME + " desc");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                f = getValues(cursor);
            }
            cursor.close();
        }
        return f;
    }

    public List<ChatMsgEntity> getRecordListBySessionId(String sessionId) {
        List<ChatMsgEntity> messageList = new ArrayList<ChatMsgEntity>();
        DBUtil db = DBUtil.getInstance(context);
        try {
            // Whole session in ascending sendTime order.
            Cursor cursor = db.queryRecord(getTableName(), fields,
                    FILED_SESSION_ID + "=? ", new String[]{sessionId}, FILED_SEND_TIME);
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        ChatMsgEntity chatMsgEntity = getValues(cursor);
                        messageList.add(chatMsgEntity);
                        cursor.moveToNext();
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            messageList.clear();
        }
        return messageList;
    }


    /**
     * Pages are counted back from the newest message while rows come back oldest first. For
     * example, with 40 messages and pageSize 18: page 1 gives "22,18" (rows 22–39), page 2 gives
     * "4,18" (rows 4–21), and page 3 clamps to "0,4" (40 % 18 = 4).
     */
    public List<ChatMsgEntity> getRecordListBySessionId(String sessionId, int currentPage, int totalPage) {
        List<ChatMsgEntity> messageList = new ArrayList<ChatMsgEntity>();
        DBUtil db = DBUtil.getInstance(context);
        int totalCount = getTotalCount(sessionId);
        // Offset into the ascending sendTime list: totalCount minus the messages on pages
        // 1..currentPage.
        int index = totalCount - pageSize * currentPage;
        String limit = "";
        if (index < 0) {
            index = 0;
            limit = index + "," + totalCount % pageSize;
        } else {
            limit = index + "," + pageSize;
        }
        Log.i("limit", limit);
        try {
            Cursor cursor = db.queryRecord(getTableName(), fields,
                    FILED_SESSION_ID + "=? ", new String[]{sessionId}, FILED_SEND_TIME, limit);
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        ChatMsgEntity chatMsgEntity = getValues(cursor);
                        messageList.add(chatMsgEntity);
                        cursor.moveToNext();
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // Any query or mapping failure yields an empty list, never a partial one.
            messageList.clear();
        }
        return messageList;
    }

    // 表字段名称
    String[] fields = new String[]{FILED_ID, FILED_USER_ID, FILED_SESSION_ID, FILED_SEND_TIME,
            FILED_SMS_TYPE, FILED_SMS_CONTENT, FILED_SMS_SIZE, FILED_SMS_LENGTH, FILED_TIME_STAMP, FILED_DELETE_TAG,
            FIELD_SEND_STATUS,
            FIELD_READ_STATUS,//0未读  1已读
            FIELD_RECEIVER_ID
    };

    public boolean setMessageReadedByMessageId(String messageId) {
        boolean result = false;
        try {
            DBUtil db = DBUtil.getInstance(context);
            ContentValues values = new ContentValues();
            values.put(FIELD_READ_STATUS, 1);
            // Exceptions are swallowed, and false is returned.
            result = db.updateRecord(getTableName(), values, FILED_ID + "=?", new String[]{messageId});
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * The argument is matched against sessionId, so every message in that session is marked read.
     */
    public boolean setMessageReadedBySessionId(String sessionId) {
        boolean result = false;
        try {
            DBUtil db = DBUtil.getInstance(context);
            ContentValues values = new ContentValues();
            values.put(FIELD_READ_STATUS, 1);
            result = db.updateRecord(getTableName(), values, FILED_SESSION_ID + "=?", new String[]{sessionId});
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * A null session returns 0 without querying.
     */
    public int getTotalCount(String sessionId) {
        // sessionId = NULL never matches
        if (sessionId == null) {
            return 0;
        }
        DBUtil db = DBUtil.getInstance(context);
        String sql = "SELECT COUNT(id) FROM " + getTableName() + " WHERE sessionId = ?";
        Cursor c = db.rawQuery(sql, new String[]{sessionId});
        c.moveToFirst();
        int length = c.getInt(0);
        c.close();
        return length;
    }

    /**
     * Rounds up. For example, 40 messages give 2 full pages plus 1 = 3, and 36 give exactly 2.
     */
    public int getTotalPage(String sessionId) {
        int totalCount = getTotalCount(sessionId);
        int totalPage = totalCount / pageSize;
        if (totalCount % pageSize > 0) {
            totalPage = totalPage + 1;
        }
        return totalPage;
    }

    /**
     * 映射contentvalues对象
     */
    private ContentValues setValues(ChatMsgEntity entity) {
        ContentValues values = new ContentValues();
        values.put(FILED_ID, entity.getId());
        values.put(FILED_USER_ID, entity.getUserId());
        values.put(FILED_SESSION_ID, entity.getSessionId());
        // The same send date is stored in both sendTime and timestamp.
        values.put(FILED_SEND_TIME, entity.getSendDate());
        values.put(FILED_SMS_TYPE, entity.getMessageType());
        // getText() must not be null.
        values.put(FILED_SMS_CONTENT, entity.getText().toString());
        values.put(FILED_SMS_SIZE, entity.getFileTotalSize());
        values.put(FILED_SMS_LENGTH, entity.getDuringTime());
        // This is the column getTimeStamp reads, so it tracks the send date.
        values.put(FILED_TIME_STAMP, entity.getSendDate());
        values.put(FILED_DELETE_TAG, entity.getDeleteTag());
        values.put(FIELD_SEND_STATUS, entity.getSendStatus());
        values.put(FIELD_READ_STATUS, entity.getReadStatus());
        values.put(FIELD_RECEIVER_ID, entity.getReceiverId());
        return values;
    }

    /**
     * The cursor must contain every column in fields. getColumnIndex returns -1 for a missing one,
     * and the read then throws.
     */
    private ChatMsgEntity getValues(Cursor cursor) {
        ChatMsgEntity f = new ChatMsgEntity();

        //映射到对应到chatMsgEntity中
        f.setId(cursor.getString(cursor.getColumnIndex(FILED_ID)));
        f.setUserId(cursor.getString(cursor.getColumnIndex(FILED_USER_ID)));
        // One UserInfoDao lookup per row. Unknown senders get the name "未知".
        UserInfo u = UserInfoDao.getInstance(context)
                .getRecordById(f.getUserId());
        if (u != null) {
            f.setName(u.getUserName());
        } else {
            f.setName("未知");
        }

        // The direction flag is relative to the user currently logged in, not the stored
        // receiverId.
        if (!GlobalUtil.getUserInfo(context).getId().equals(f.getUserId())) {
            f.setCommingMessage(true);
        } else {
            f.setCommingMessage(false);
        }

        f.setSessionId(cursor.getString(cursor.getColumnIndex(FILED_SESSION_ID)));
        // sendTime is read back through DateFormatUtil.toRead. An entity loaded here and passed to
        // updateRecordById writes that converted value into both sendTime and timestamp.
        f.setSendDate(DateFormatUtil.toRead(cursor.getString(cursor.getColumnIndex(FILED_SEND_TIME))));
        f.setMessageType(cursor.getInt(cursor.getColumnIndex(FILED_SMS_TYPE)));
        f.setText(cursor.getString(cursor.getColumnIndex(FILED_SMS_CONTENT)));
        f.setFileTotalSize(cursor.getInt(cursor.getColumnIndex(FILED_SMS_SIZE)));
        f.setDuringTime(cursor.getInt(cursor.getColumnIndex(FILED_SMS_LENGTH)));
        f.setDeleteTag(cursor.getInt(cursor.getColumnIndex(FILED_DELETE_TAG)));
        f.setSendStatus(cursor.getInt(cursor.getColumnIndex(FIELD_SEND_STATUS)));
        f.setReadStatus(cursor.getInt(cursor.getColumnIndex(FIELD_READ_STATUS)));
        f.setReceiverId(cursor.getString(cursor.getColumnIndex(FIELD_RECEIVER_ID)));
        // Both file paths are built from the message text, which therefore holds the file name for
        // file messages.
        f.setFilePath(FileUtil.getChattingFileSaveDir() + f.getText());
        f.setShotCutFilePath(FileUtil.getChattingFileSaveDir() + "cut_" + f.getText());
        return f;
    }

    /**
     * Newest timestamp among rows whose userId differs from receiverId, returned as stored.
     * Returns "0" when no row matches or the cursor is null.
     */
    public String getTimeStamp() {
        DBUtil db = DBUtil.getInstance(context);
        String timeStamp = "0";
        String sql = sqlStr;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                timeStamp = cursor
                        .getString(cursor.getColumnIndex(FILED_TIME_STAMP));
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
     * page is 1-based. With pageSize 18, page 1 gives offset 0 and page 3 gives offset 36. Unread
     * means not deleted, readStatus 0, sent by someone else and addressed to userId, newest first.
     */
    public List<ChatMsgEntity> getUnreadMessageListByUserId(int page, int pageSize, String userId) {
        String sql = "select * from " + getTableName() + " where deleteTag=0 and readStatus=0 and userId != ? and receiverId = ? " + " order by timestamp desc " + "  limit ?,?";
        int firstResult = (page - 1) * pageSize;
        int maxResult = pageSize;
        List<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();
        DBUtil db = DBUtil.getInstance(context);
        Cursor cursor = db.rawQuery(sql, new String[]{userId, userId, String.valueOf(firstResult), String.valueOf(maxResult)});
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ChatMsgEntity u = getValues(cursor);
                list.add(u);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Same unread filter as getUnreadMessageListByUserId, without paging.
     */
    public int getUnreadMessageCountByUserId(String userId) {
        String sql = "select count(id) from " + getTableName() + " where deleteTag=0 and readStatus=0 " + "and userId != ?" + " and receiverId = ?";
        DBUtil db = DBUtil.getInstance(context);
        Cursor c = db.rawQuery(sql, new String[]{userId, userId});
        c.moveToFirst();
        int length = c.getInt(0);
        c.close();
        return length;
    }

    /**
     * Same unread filter, further limited to one session.
     */
    public int getUnreadMessageCountByUserIdAndSessionId(String sessionId, String userId) {
        String sql = "select count(id) from " + getTableName() + " where deleteTag=0 and readStatus=0 and userId != ? and receiverId = ? and sessionId = ?";
        DBUtil db = DBUtil.getInstance(context);
        Cursor c = db.rawQuery(sql, new String[]{userId, userId, sessionId});
        c.moveToFirst();
        int length = c.getInt(0);
        c.close();
        return length;
    }

    /**
     * The provider operations return false, null or 0. Data goes through the DAO methods and
     * DBUtil, while CONTENT_URI serves only for change notifications.
     */
    @Override
    public boolean onCreate() {
        return false;
    }


    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
