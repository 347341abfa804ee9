/*
 * Stores and reads notice replies in the notice_reply_info table through the shared DBUtil helper,
 * using one process-wide instance built on first use. Writes turn a ReplyInfo into ContentValues
 * or into positional SQL arguments, and reads turn each cursor row back into a ReplyInfo by column
 * name. Replies whose referReplyId is empty are treated as top level, and the rows that point at
 * them are gathered into each parent's nested list. readStat and deleteTag drive the unread
 * counts, and setReplayReadedByNoticeId takes a notice's replies out of those counts. Saving a
 * reply addressed to the logged-in user notifies observers of that reply's content URI.
 */
package com.evlevio.enterprisecontact.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.evlevio.enterprisecontact.model.ReplyInfo;
import com.evlevio.enterprisecontact.util.GlobalUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 公告回复数据
 * 
 */
public class ReplyInfoDao {
    private static final String TABLE_NAME = "notice_reply_info";
    public static final String AOTHORITY = "com.evlevio.enterprisecontact.providers.noticeinfodbprovider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AOTHORITY + "/" + TABLE_NAME);
    private Context context;
    private static final String lock="";
    public static final String FIELD_ID = "id";
    public static final String FIELD_NOTICE_ID = "noticeId";
    public static final String FIELD_RECEIVER_USER_ID = "receiveUserId";
    public static final String FIELD_REPLYUSER_ID = "replyUserId";
    public static final String FIELD_REPLY_CONTENT = "replyContent";
    public static final String FIELD_VIEW_SCOPE = "viewScope";
    public static final String FIELD_REPLY_TIME = "replyTime";
    public static final String FIELD_TIMESTAMP = "timestamp";
    public static final String FIELD_DELETE_TAG = "deleteTag";
    public static final String FIELD_REFER_REPLYID = "referReplyId";
    public static final String FIELD_READ_STAT = "readStat";
    
    
    /**
     * TABLE_NAME is a compile-time constant, so getTableName() already returns it when this static
     * string is built. The eleven placeholders are filled by getStringArgs, whose array order must
     * match this column list exactly.
     */
    private static final String update_sql = "replace into "+getTableName() +"( " +
            "id,noticeId,receiveUserId,replyUserId,replyContent,replyTime,referReplyId,viewScope,timestamp,deleteTag,readStat) " +
            "values (?,?,?,?,?, ?,?,?,?,? ,?)";

    private static final int PAGE_SIZE = 1000;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance. The
     * Context from the first call is kept, and the Context passed on later calls is ignored.
     */
    private static volatile ReplyInfoDao instance = null;
    private ReplyInfoDao(Context context){
        this.context = context;
    }
    public static ReplyInfoDao getInstance(Context context) {
        if (instance == null){
            synchronized (lock) {
                if (instance == null){
                    instance = new ReplyInfoDao(context);
                }
            }
        }
        return instance;
    }
    public static String getTableName() {
        return TABLE_NAME;
    }
    /**
     * 加入一条记录
     * 
     * @param dInfo
     * @return
     */
    public boolean addRecord(ReplyInfo dInfo) {
        // Returns whatever DBUtil.addRecord reports. Unlike replaceOrInsertRecord, it sends no
        // change notification.
        DBUtil db = DBUtil.getInstance(context);

        ContentValues values = setValues(dInfo);

        return db.addRecord(getTableName(), values);
    }
    
    /**
     * Numeric fields are turned into text so that all eleven values can be bound as strings in
     * update_sql; for example, viewScope 2 becomes "2".
     */
    private String[] getStringArgs(ReplyInfo sInfo){
        String[] args = new String[] { 
                sInfo.getId(), sInfo.getNoticeId(), sInfo.getReceiveUserId(),
                sInfo.getReplyUserId(), sInfo.getReplyContent(), sInfo.getReplyTime(),
                sInfo.getReferReplyId(), 
                sInfo.getViewScope() +"", sInfo.getTimestamp(),
                sInfo.getDeleteTag() + "", sInfo.getReadStat() + "" };
        return args;
    }

    /**
     * 取代或加入一条记录
     * 
     * @param dInfo
     */
    public void replaceOrInsertRecord(ReplyInfo dInfo) {
        DBUtil db = DBUtil.getInstance(context);
        
        Log.d("replyInfo",ReplyInfo.printObject(dInfo));
        
        // With REPLACE, SQLite removes any existing row that conflicts on a unique or primary key
        // and then inserts this one, so saving the same reply again does not fail on that key.
        db.execSQL(
                update_sql,
                getStringArgs(dInfo));
        // Observers are told only about replies addressed to the logged-in user. receiveUserId
        // must be non-null here, because equals is called on it.
        if(dInfo.getReceiveUserId().equals(GlobalUtil.getUserInfo(context).getId())){
            Uri curUri = Uri.withAppendedPath(CONTENT_URI, dInfo.getId());
            context.getContentResolver().notifyChange(curUri, null);
        }
    }

    /**
     * 根据信息ID删除一条记录
     * 
     * @param id
     * @return
     */
    public boolean deleteRecordById(String id) {
        DBUtil db = DBUtil.getInstance(context);
        return db.deleteRecord(getTableName(), "id=?", new String[] { id });
    }
    
    /**
     * 根据信息ID删除多条记录,ids为用英文逗号分开
     * 
     * @param ids
     * @return
     */
    public boolean deleteRecordByIds(String ids) {
        
        // A result of true means no exception was thrown, not that any rows existed, because each
        // delete's own result is ignored. Ids deleted before an exception stay deleted.
        boolean ret = true;
        DBUtil db = DBUtil.getInstance(context);
        // For example, "a,b" deletes a and then b. split drops trailing empty pieces, so "a,b,"
        // gives the same two ids.
        String[] idArr = ids.split(",");
        try{
	        for (int i = 0; i < idArr.length; i++) {
	            db.deleteRecord(getTableName(), "id=?", new String[] { idArr[i] });
	        }
        }
        catch(Exception e){
            ret = false;
        }
        return ret;
    }

    /**
     * 根据指定信息ID，删除多条对应的评论
     * 
     * @param noticeId
     * @return
     */
    public boolean deleteRecordsByNoticeId(String noticeId) {
        DBUtil db = DBUtil.getInstance(context);
        // Removes every row carrying this noticeId, whatever its referReplyId.
        return db.deleteRecord(getTableName(), "noticeId=?", new String[] { noticeId });
    }

    /**
     * 更新一条记录
     * 
     * @param dInfo
     * @return
     */
    public boolean updateRecordById(ReplyInfo dInfo) {
        DBUtil db = DBUtil.getInstance(context);

        ContentValues values = setValues(dInfo);

        // Rewrites all eleven columns from dInfo, id included, for the row whose id matches
        // dInfo.getId().
        return db.updateRecord(getTableName(), values, "id=?", new String[] { dInfo.getId() });
    }

    /**
     * 根据信息ID，将此信息的所有评论标记为已读
     * 
     * @param NoticeId
     * @return
     */
    public boolean setReplayReadedByNoticeId(String NoticeId) {
        DBUtil db = DBUtil.getInstance(context);
        ContentValues values = new ContentValues();
        // Rows set to readStat 1 no longer match the "readStat=0 or readStat is null" test used by
        // the unread queries below.
        values.put(FIELD_READ_STAT, 1);
        return db.updateRecord(getTableName(), values, "noticeId=?", new String[] { NoticeId });
    }

    /**
     * Column list shared by the queryRecord calls. getValues looks columns up by name, so this
     * order does not need to match any other list.
     */
    String fields[] = { FIELD_ID, FIELD_NOTICE_ID, FIELD_RECEIVER_USER_ID, FIELD_REPLYUSER_ID, FIELD_REPLY_CONTENT, FIELD_REPLY_TIME, FIELD_REFER_REPLYID,FIELD_VIEW_SCOPE,
            FIELD_TIMESTAMP, FIELD_DELETE_TAG, FIELD_READ_STAT };

    /**
     * 根据ID读取一条记录
     * 
     * @param id
     * @return
     */
    public ReplyInfo getRecordById(String id) {

        DBUtil db = DBUtil.getInstance(context);

        Cursor cursor = db.queryRecord(getTableName(), fields, "id=?", new String[] { id });

        ReplyInfo dInfo = null;

        if (cursor != null) {
            // Only the first matching row is used. The method returns null when nothing matches or
            // when no cursor comes back.
            if (cursor.moveToFirst()) {
                dInfo = getValues(cursor);
            }

            cursor.close();
        }

        return dInfo;
    }
    
    /**
     * Sorting by timestamp in descending order and taking one row yields the newest timestamp
     * stored in the table.
     */
    private static final String sqlStr = "select timestamp from " + getTableName() + " order by timestamp desc limit 0,1";
    /**
     * 取得回复表时间戳
     * @return
     */
    public String getTimeStamp() {

        DBUtil db = DBUtil.getInstance(context);
        // Stays "0" when the table is empty or when the query returns no cursor.
        String timeStamp="0";
        String sql = sqlStr;
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("timestamp");
                timeStamp = cursor.getString(index);
            } else
                Log.d("timeStamp", "timeStamp no data");
            cursor.close();
        } else
            Log.d("timeStamp", "cursor is null");
         Log.d("timeStamp","udao " + timeStamp);
        return timeStamp;
    }
    
    /**
     * A reply counts as unread when readStat is 0 or NULL and deleteTag is 0. The single count
     * column is read below with getInt(0), and the count stays 0 when there is no cursor.
     */
    private static final String sqlStrUnread = "select count(id) as unreadcount from " + getTableName() + " where (readStat=0 or readStat is null) and deleteTag=0" 
                    + " and noticeId=? ";

    /**
     * 取得未读评论数
     * @return
     */
    public int getUnreadReplyCountByNoticeId(String noticeId) {
        DBUtil db = DBUtil.getInstance(context);
        int unreadCount=0;
        String sql = sqlStrUnread;
        Cursor cursor = db.rawQuery(sql,new String[] {noticeId} );
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                unreadCount = cursor.getInt(0);
            } else
                Log.d("unreadcount", "unreadcount no data");
            cursor.close();
        } else
            Log.d("unreadcount", "cursor is null");
        
        return unreadCount;
    }
    
    /**
     * Works like sqlStrUnread but filters by receiver instead of notice. It also counts only
     * replies whose noticeId names a notice_info row with deleteTag 0.
     */
    private static final String sqlStrUnreadUser = "select count(id) as unreadcount from " + getTableName() + " where (readStat=0 or readStat is null) and deleteTag=0" 
            + " and receiveUserId=? and (noticeId in (select id from notice_info where deleteTag=0))";

    /**
     * 取得某个用户的所有未读评论数
     * @return
     */
    public int getUnreadReplyCountByReceiverId(String userId) {
        DBUtil db = DBUtil.getInstance(context);
        int unreadCount=0;
        String sql = sqlStrUnreadUser;
        Cursor cursor = db.rawQuery(sql,new String[] {userId} );
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                unreadCount = cursor.getInt(0);
            } else
                Log.d("unreadcount", "unreadcount no data");
            cursor.close();
        } else
            Log.d("unreadcount", "cursor is null");
       
        return unreadCount;
    }
    
    /**
     * Selects every column so that getValues can find each FIELD_ name. Replies with the newest
     * replyTime come first.
     */
    private static final String sqlStrUnreadUser2 = "select * from " + getTableName() + " where (readStat=0 or readStat is null) and deleteTag=0" 
            + " and receiveUserId=?  order by replyTime desc";

/**
 * 取得某个用户的所有未读评论
 * @return
 */
    public List<ReplyInfo> getUnreadReplyByReceiverId(String userId) {
        List<ReplyInfo> replyList = new ArrayList<ReplyInfo>();
        DBUtil db = DBUtil.getInstance(context);
        ReplyInfo dinfo;
        String sql = sqlStrUnreadUser2;
        Cursor cursor = db.rawQuery(sql,new String[] {userId} );
        if (cursor != null) {
            // On an empty result, isAfterLast is already true after moveToFirst, so the loop does
            // not run and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                dinfo = getValues(cursor);

                replyList.add(dinfo);

                cursor.moveToNext();
            }
            
            cursor.close();
        } else
            Log.d("unreadcount", "cursor is null");
       
        return replyList;
    }
    
    
    /**
     * 针对指定noticeId的comment进行查询，获得所有记录
     *
     * @return
     */
    public List<ReplyInfo> getRecordListByNoticeId(String noticeId) {

        List<ReplyInfo> replyList = new ArrayList<ReplyInfo>();
        DBUtil db = DBUtil.getInstance(context);
        ReplyInfo dinfo;

        // Top-level replies are those whose referReplyId equals the empty string, returned in
        // ascending id order.
        Cursor cursor = db.queryRecord(getTableName(), fields, "noticeId=? AND referReplyId=?", new String[] { noticeId,"" },FIELD_ID + " asc");

        if (cursor != null) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
            	dinfo = getValues(cursor);
            	// Replies to this reply are kept with it, oldest first.
            	Cursor refer = db.queryRecord(getTableName(), fields, "referReplyId=?", new String[] { dinfo.getId() }, FIELD_ID + " asc");
            	if (refer != null) {
            		refer.moveToFirst();
            		while (!refer.isAfterLast()) {
            			// Each nested reply is added to the list the parent returns from
            			// getReferReplyList. Only one level is gathered, because nested rows are
            			// not searched for replies of their own.
            			dinfo.getReferReplyList().add(getValues(refer));
            			refer.moveToNext();
            		}
            		refer.close();
            	}

            	replyList.add(dinfo);

                cursor.moveToNext();
            }
            cursor.close();
        }
        return replyList;
    }

    

    /**
     * 清空表数据
     * 
     * @return
     */
    public boolean clearData() {
        DBUtil db = DBUtil.getInstance(context);

        return db.clearData(getTableName());
    }

    /**
     * Shared by addRecord and updateRecordById. Keys are the column names, and numeric fields stay
     * numbers here, unlike in getStringArgs.
     */
    private ContentValues setValues(ReplyInfo dInfo) {
        ContentValues values = new ContentValues();
        values.put(FIELD_ID, dInfo.getId());
        values.put(FIELD_NOTICE_ID, dInfo.getNoticeId());
        values.put(FIELD_RECEIVER_USER_ID, dInfo.getReceiveUserId());
        values.put(FIELD_REPLYUSER_ID, dInfo.getReplyUserId());
        values.put(FIELD_REPLY_CONTENT, dInfo.getReplyContent());
        values.put(FIELD_REPLY_TIME, dInfo.getReplyTime());
        values.put(FIELD_REFER_REPLYID, dInfo.getReferReplyId());
        values.put(FIELD_VIEW_SCOPE, dInfo.getViewScope() );
        values.put(FIELD_TIMESTAMP, dInfo.getTimestamp());
        values.put(FIELD_DELETE_TAG, dInfo.getDeleteTag());
        values.put(FIELD_READ_STAT, dInfo.getReadStat());
        return values;
    }

    /**
     * Expects the cursor to be already on a row, with every FIELD_ column in its projection.
     * viewScope, deleteTag and readStat are read as ints and the rest as strings.
     */
    private ReplyInfo getValues(Cursor cursor) {
    	ReplyInfo dInfo = new ReplyInfo();

        dInfo.setId(cursor.getString(cursor.getColumnIndex(FIELD_ID)));
        dInfo.setNoticeId(cursor.getString(cursor.getColumnIndex(FIELD_NOTICE_ID)));
        dInfo.setReceiveUserId(cursor.getString(cursor.getColumnIndex(FIELD_RECEIVER_USER_ID)));
        dInfo.setReplyUserId(cursor.getString(cursor.getColumnIndex(FIELD_REPLYUSER_ID)));
        dInfo.setReplyContent(cursor.getString(cursor.getColumnIndex(FIELD_REPLY_CONTENT)));
        dInfo.setReplyTime(cursor.getString(cursor.getColumnIndex(FIELD_REPLY_TIME)));
        dInfo.setReferReplyId(cursor.getString(cursor.getColumnIndex(FIELD_REFER_REPLYID)));
        dInfo.setViewScope(cursor.getInt(cursor.getColumnIndex(FIELD_VIEW_SCOPE)));
        dInfo.setTimestamp(cursor.getString(cursor.getColumnIndex(FIELD_TIMESTAMP)));
        dInfo.setDeleteTag(cursor.getInt(cursor.getColumnIndex(FIELD_DELETE_TAG)));
        dInfo.setReadStat(cursor.getInt(cursor.getColumnIndex(FIELD_READ_STAT)));
        
        return dInfo;
    }
}
