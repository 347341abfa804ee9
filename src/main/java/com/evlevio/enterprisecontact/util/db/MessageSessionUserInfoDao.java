/*
 * Reads and writes session-membership rows in the msg_session_user table, one row per pair of
 * session id and user id, through the shared DBUtil helper. One instance is created lazily from
 * the first Context passed to getInstance and then reused, so contexts passed later are ignored.
 * Writes use either ContentValues built by setValues or the positional replace statement filled by
 * getStringArgs. Reads turn cursor rows back into MessageSessionUserInfo objects with getValues.
 * getRecordListByUserId combines these rows with MessageSessionInfoDao, UserInfoDao and
 * MessageInfoDao to build a user's session list.
 */
package com.evlevio.enterprisecontact.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.evlevio.enterprisecontact.chatting.ChatMsgEntity;
import com.evlevio.enterprisecontact.model.MessageSessionInfo;
import com.evlevio.enterprisecontact.model.MessageSessionUserInfo;
import com.evlevio.enterprisecontact.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageSessionUserInfoDao {

	/**
	 * Column names shared by setValues, getValues, the projection and the selections; the string
	 * values, not the constant names, must match the table's columns.
	 */
	public static final String FIELD_SESSION_ID = "sessionId";
    public static final String FIELD_USER_ID = "userId";
    public static final String FIELD_JOIN_TIME = "joinTime";
    public static final String FIELD_INVITE_USER_ID = "inviteUserId";
    public static final String FIELD_QUIT_TIME = "quitTime";
    public static final String FIELD_QUIT_TAG = "quiteTag";
    public static final String FIELD_TIMESTAMP = "timestamp";
    public static final String FIELD_HAS_NEW_MESSAGE = "newMessageCount";
    public static final String FIELD_DELETE_TAG = "deleteTag";
    
	private static final String TABLE_NAME = "msg_session_user";
	private static final int PAGE_SIZE = 1000;

	/**
	 * Volatile because getInstance reads this field outside the lock, so another thread must see a
	 * fully built object.
	 */
	private static volatile MessageSessionUserInfoDao instance = null;
	private static final String lock = "";
	private Context context;

	/**
	 * SQLite's replace removes any existing row that clashes on a unique or primary key and then
	 * inserts; the eight placeholders are bound in the order getStringArgs returns.
	 */
	private static final String update_sql = "replace into "+getTableName()+"( "+
			" sessionId,userId,joinTime,inviteUserId,quitTime,quiteTag,timestamp,deleteTag"+
			") values (?,?,?,?,?,?,? ,?)";
	
	/**
	 * Yields only the top timestamp: rows are sorted descending and limit 0,1 skips none and takes
	 * one.
	 */
	private static final String sqlStr = "select timestamp from "+getTableName()+" order by timestamp desc limit 0,1";
	
	/**
	 * Projection used by the queryRecord calls; it lists the same eight columns that setValues
	 * writes and has no newMessageCount.
	 */
	String[] fields = { FIELD_SESSION_ID, FIELD_USER_ID, FIELD_JOIN_TIME,
			FIELD_INVITE_USER_ID, FIELD_QUIT_TIME, FIELD_QUIT_TAG,
			FIELD_TIMESTAMP, FIELD_DELETE_TAG };
	
	/**
	 * Double-checked locking: the outer check skips the lock once the instance exists, and the
	 * inner check stops two threads that both passed the outer check from each building one.
	 */
	public static MessageSessionUserInfoDao getInstance(Context context) {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new MessageSessionUserInfoDao(context);
				}
			}
		}
		return instance;
	}

	private MessageSessionUserInfoDao(Context context)
	{
		this.context = context;
	}
	
	public boolean addRecord(MessageSessionUserInfo messageSessionInfo) {
		DBUtil db = DBUtil.getInstance(context);
        ContentValues values = setValues(messageSessionInfo);
        return db.addRecord(getTableName(), values);
	}
	
	public static String getTableName() {
		return TABLE_NAME;
	}

	
	/**
	 * The order must match update_sql's column list: sessionId, userId, joinTime, inviteUserId,
	 * quitTime, quiteTag, timestamp, deleteTag.
	 */
	private String[] getStringArgs(MessageSessionUserInfo messageSessionInfo) {
		String[] strings = {messageSessionInfo.getSessionId(), 
				messageSessionInfo.getUserId(), 
                messageSessionInfo.getJoinTime(), 
                messageSessionInfo.getInviteUserId(), 
                messageSessionInfo.getQuitTime(), 
                messageSessionInfo.getQuiteTag(),               
                messageSessionInfo.getTimeStamp(),
                messageSessionInfo.getDeleteTag()
           };
		return strings;
	}

	
	public void replaceOrInsertRecord(MessageSessionUserInfo messageSessionInfo) {
		DBUtil db = DBUtil.getInstance(context);
        db.execSQL(update_sql, getStringArgs(messageSessionInfo));
	}
	
	/**
	 * Runs one replace per element and logs each element first; an empty list runs nothing.
	 */
	public void replaceOrInsertRecord(List<MessageSessionUserInfo> messageSessionInfoList) {
		DBUtil db = DBUtil.getInstance(context);
		for (MessageSessionUserInfo messageSessionInfo : messageSessionInfoList)
		{
			Log.i("messageSessionUserInfo",messageSessionInfo.printObject(messageSessionInfo));
			db.execSQL(update_sql, getStringArgs(messageSessionInfo));
		}
	}

	public boolean deleteRecord(String sessionId, String userId) {
		DBUtil db = DBUtil.getInstance(context);
		return db.deleteRecord(this.getTableName(), FIELD_SESSION_ID
				+ "=? AND " + FIELD_USER_ID +" =? " , new String[]{sessionId,userId});
	}
	
	/**
	 * Deletes each pair by its own call and returns true without reading the per-row results.
	 */
	public boolean deleteRecord(List<MessageSessionUserInfo> messageSessionInfoList) {
		DBUtil db = DBUtil.getInstance(context);
		for (MessageSessionUserInfo messageSessionInfo : messageSessionInfoList)
		{
			Log.i("messageSessionUserInfo",messageSessionInfo.printObject(messageSessionInfo));
			db.deleteRecord(this.getTableName(), FIELD_SESSION_ID
					+ "=? AND " + FIELD_USER_ID +" =? " , new String[]{messageSessionInfo.getSessionId ( ),messageSessionInfo.getUserId()});
		}
		return true;
	}


	/**
	 * Splits a comma-separated list, so "s1,s2" deletes every member row of s1 and then of s2; an
	 * empty string gives one empty id. Returns false only when an exception escapes the loop.
	 */
	public boolean deleteRecordByIds(String sessionIds) 
	{
		boolean ret=false;

		DBUtil db = DBUtil.getInstance(context);
		String[] strList=sessionIds.split(",");
		try
		{
			int i=0;
			for(i=0; i<strList.length;i++)
			{
				db.deleteRecord(this.getTableName(), FIELD_SESSION_ID
						+ "=?" , new String[]{strList[i]});
			}
				ret=true;
		}
		catch(Exception e)
		{
			ret=false;

		}
		return ret;
		
	}

	/**
	 * Writes all eight columns onto the row matched by both key columns and returns DBUtil's
	 * result.
	 */
	public boolean updateRecordById(MessageSessionUserInfo messageSessionInfo) {

		DBUtil db = DBUtil.getInstance(context);
		ContentValues values = setValues(messageSessionInfo);
		
		return db.updateRecord(getTableName(), values," sessionId=? AND userId=?",new String[] { messageSessionInfo.getSessionId(),messageSessionInfo.getUserId()});
	}

	/**
	 * Returns the first matching row, or null when nothing matches or the cursor is null.
	 */
	public MessageSessionUserInfo getRecordById(String sessionId, String userId) {
		MessageSessionUserInfo messageSessionInfo = null;
		DBUtil db = DBUtil.getInstance(context);
		Cursor cursor = db.queryRecord(this.getTableName(), fields,  FIELD_SESSION_ID + "=? AND " + FIELD_USER_ID + " =?",new String[]{sessionId,userId});
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				messageSessionInfo = getValues(cursor);
			}
			cursor.close();
		}
		return messageSessionInfo;
	}
	
	/**
	 * Finds a member of the session other than userId; when several others exist, only the first
	 * row the cursor yields is used.
	 */
	public MessageSessionUserInfo getRecordByNotId(String sessionId, String userId) {
		MessageSessionUserInfo messageSessionInfo = null;
		DBUtil db = DBUtil.getInstance(context);
		Cursor cursor = db.queryRecord(this.getTableName(), fields,  FIELD_SESSION_ID + "=? AND " + FIELD_USER_ID + " <>?",new String[]{sessionId,userId});
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				messageSessionInfo = getValues(cursor);
			}
			cursor.close();
		}
		return messageSessionInfo;
	}

	
	/**
	 * Defaults to "0" when the table is empty; otherwise returns the largest stored timestamp as a
	 * string.
	 */
	public String getTimeStamp() {
		String timeStamp = "0";
		
		DBUtil db = DBUtil.getInstance(context);
		String sql = sqlStr;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				timeStamp = cursor.getString(cursor.getColumnIndex(MessageSessionUserInfoDao.FIELD_TIMESTAMP));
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
	 * Maps each member row of the session to UserInfoDao's record for that user and adds it
	 * without a null check.
	 */
	public List<UserInfo> getRecordUserListById(String sessionId) {
		List<UserInfo> dataList = new ArrayList<UserInfo>();
		
		DBUtil db = DBUtil.getInstance(context);
		Cursor cursor = db.queryRecord(this.getTableName(), fields, FIELD_SESSION_ID + "=?", new String[]{ sessionId }, "");
		if (cursor != null) {
			// On an empty cursor, moveToFirst leaves isAfterLast true, so the loop body never
			// runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				MessageSessionUserInfo messagesessionInfo = getValues(cursor);
				UserInfo userInfo =  UserInfoDao.getInstance(context).getRecordById(messagesessionInfo.getUserId());
				dataList.add(userInfo);
				cursor.moveToNext();
			}
			cursor.close();
		}
		
		return dataList;
	}
	
	/**
	 * The subquery keeps, per session, the latest sendTime among messages with deleteTag 0. The
	 * outer query keeps the user's own undeleted membership rows whose session has such a message,
	 * ordered newest first. Brackets quote identifiers in SQLite.
	 */
	final String qSql =" select a.* from msg_session_user a, ( select sessionId, deleteTag, max(sendTime) as sendTime from msg_info where deleteTag=0 group by sessionId ) b where a.userid=?  and a.deleteTag=0 and a.[sessionId] = b.[sessionId] and b.[deleteTag]=0 order by sendTime desc"; 
	
	// Builds the session list of a user: for each session the other member supplies name and picture
	public List<MessageSessionInfo> getRecordListByUserId(String userID) {
		List<MessageSessionInfo> dataList = new ArrayList<MessageSessionInfo>();
		List<MessageSessionUserInfo> messageSessionUserInfos = new ArrayList<MessageSessionUserInfo>();
		MessageInfoDao dao = MessageInfoDao.getInstance(context);
		
		DBUtil db = DBUtil.getInstance(context);
		// a.* returns every column of the membership row, so getValues finds all the columns it
		// reads.
		Cursor cursor = db.rawQuery(qSql,new String[]{userID} );
		
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				MessageSessionUserInfo messageSessionUserInfo = getValues(cursor);
				messageSessionUserInfos.add(messageSessionUserInfo);
				cursor.moveToNext();
			}
			cursor.close();
		}
		
		// For each of the user's own memberships, looks up another member of the same session to
		// act as the partner.
		for (int i = 0 ; i < messageSessionUserInfos.size(); i ++) {
			MessageSessionUserInfo messageSessionUserInfo = getRecordByNotId(messageSessionUserInfos.get(i).getSessionId(), messageSessionUserInfos.get(i).getUserId());
			if (messageSessionUserInfo != null) {
				MessageSessionInfo messageSessionInfo = MessageSessionInfoDao.getInstance(context).getRecordById(messageSessionUserInfo.getSessionId());
				UserInfo userInfo = UserInfoDao.getInstance(context).getRecordById(messageSessionUserInfo.getUserId());
				
				if (userInfo != null && messageSessionInfo != null) {
					// Only sessions of type "1" take their name and picture from the partner;
					// other types keep their stored values, though every session with a found
					// partner gets the partner's id.
					if (messageSessionInfo.getType() != null && messageSessionInfo.getType().equals("1")) {
						messageSessionInfo.setHeadImageFilePath(userInfo.getPicture());
						messageSessionInfo.setName(userInfo.getUserName());
					}
					messageSessionInfo.setObjectUserId(userInfo.getId());
				}
				// A session is added only when it has a last message, so a session whose lookup
				// returns no message is left out of the result.
				if (messageSessionInfo != null) {
					ChatMsgEntity message = dao.getLastRecordBySessionId(messageSessionInfo.getId());
					if (message != null) {
						UserInfo tempUserInfo = UserInfoDao.getInstance(context).getRecordById(message.getUserId());
						String userName = null;
						// Uses a fixed fallback name when the sender has no user record, so the
						// preview still reads as name, colon, then the formatted message text.
						if (tempUserInfo == null) {
							userName = "未知用户";
						} else {
							userName = tempUserInfo.getUserName();
						}
						messageSessionInfo.setLastMessage(userName + ":" + message.formatLastMessage(message));
						messageSessionInfo.setLastSendTime(message.getSendDate());
						// The unread count is taken for this session and the queried user, not for
						// the partner.
						messageSessionInfo.setNewMessageCount( MessageInfoDao.getInstance(context).getUnreadMessageCountByUserIdAndSessionId(messageSessionInfo.getId(), userID));
						
						dataList.add(messageSessionInfo);
					}
				}
			} 
		}
		return dataList;
	}

	/**
	 * Delegates to DBUtil.clearData for this table and returns its result.
	 */
	public boolean clearData() {

		DBUtil db = DBUtil.getInstance(context);
		return db.clearData(this.getTableName());
	}

	/**
	 * Maps the same eight columns as getStringArgs; newMessageCount is never written here.
	 */
	private ContentValues setValues(MessageSessionUserInfo messageSessionInfo) {
        ContentValues values = new ContentValues();

        values.put(FIELD_SESSION_ID, messageSessionInfo.getSessionId());
        values.put(FIELD_USER_ID, messageSessionInfo.getUserId());
        values.put(FIELD_JOIN_TIME, messageSessionInfo.getJoinTime());
        values.put(FIELD_INVITE_USER_ID, messageSessionInfo.getInviteUserId());
        values.put(FIELD_QUIT_TIME, messageSessionInfo.getQuitTime());
        values.put(FIELD_QUIT_TAG, messageSessionInfo.getQuiteTag());
        values.put(FIELD_TIMESTAMP, messageSessionInfo.getTimeStamp());
        values.put(FIELD_DELETE_TAG, messageSessionInfo.getDeleteTag());

        return values;
	}
	
	/**
	 * Each column is found by name, so the cursor must contain all eight columns or getColumnIndex
	 * returns -1.
	 */
	private MessageSessionUserInfo getValues(Cursor cursor) {
        MessageSessionUserInfo messageSessionInfo = new MessageSessionUserInfo();

        messageSessionInfo.setSessionId(cursor.getString(cursor.getColumnIndex(FIELD_SESSION_ID)));
        messageSessionInfo.setUserId(cursor.getString(cursor.getColumnIndex(FIELD_USER_ID)));
        messageSessionInfo.setJoinTime(cursor.getString(cursor.getColumnIndex(FIELD_JOIN_TIME)));
        messageSessionInfo.setInviteUserId(cursor.getString(cursor.getColumnIndex(FIELD_INVITE_USER_ID)));
        messageSessionInfo.setQuitTime(cursor.getString(cursor.getColumnIndex(FIELD_QUIT_TIME)));
        messageSessionInfo.setQuiteTag(cursor.getString(cursor.getColumnIndex(FIELD_QUIT_TAG)));
        messageSessionInfo.setTimeStamp(cursor.getString(cursor.getColumnIndex(FIELD_TIMESTAMP)));
        messageSessionInfo.setDeleteTag(cursor.getString(cursor.getColumnIndex(FIELD_DELETE_TAG)));
        
        return messageSessionInfo;
	}
}
