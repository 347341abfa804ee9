/*
 * Keeps one process-wide SQLite connection for the contact app and wraps insert, delete, update,
 * query, raw SQL and transaction calls on it. The first getInstance builds a DBUtil whose nested
 * open helper opens the writable database in its own constructor. That open runs either onCreate,
 * which builds every table from the schema arrays, or onUpgrade, which drops and rebuilds tables
 * and resets some stored preferences. The resulting connection sits in the static db field that
 * all instance methods share. The record, query and raw-SQL wrappers, apart from the one-argument
 * execSQL, catch SQLException and report it as false or a null Cursor. close and clearClientData
 * shut the connection but leave db non-null, so the next getInstance finds it closed and reopens
 * it through the helper.
 */
package com.evlevio.enterprisecontact.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evlevio.enterprisecontact.preference.SystemPreference;

/**
 * Only getInstance creates it, through the private constructor; the database and helper it uses
 * are static fields, so every instance method works on the same shared connection.
 */
public class DBUtil {
	/**
	 * Clears the saved preferences first, then closes and deletes the database file named by
	 * DBHelper.DATABASE_NAME; the next getInstance opens a new, empty one.
	 */
	public void clearClientData(Context context){
		SystemPreference.clearSavedPreferences(context);
		// Closing first releases this process's connection before the file is removed; db keeps
		// its reference to the closed database, which is the state getInstance checks in order to
		// reopen.
		close();
		context.deleteDatabase(DBHelper.DATABASE_NAME);
	}
	/**
	 * Column name concatenated into most create statements below; notice_info, notice_reply_info
	 * and useful_number_info spell "timestamp" literally, so changing this constant does not
	 * rename their columns.
	 */
	public static final String FILED_TIMESTAMP = "timestamp";
	public static final String FILED_DELETETAG = "deleteTag";
	private DBUtil(Context context) {
		// The helper's constructor opens the writable database and stores it in the static db
		// field, so schema creation or upgrade runs here, during the first getInstance call.
		dbHelper = new DBHelper(context);
		
	}
	/**
	 * Owns the schema: the arrays below hold the DDL that onCreate and onUpgrade run. The update
	 * arrays pick statements from CREATE_TABLES_V0 and DROP_TABLES_V0 by position, so inserting or
	 * reordering entries there changes what those upgrades execute.
	 */
	private static class DBHelper extends SQLiteOpenHelper {
		/**
		 * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, with the stored
		 * version as oldVer and this value as newVer.
		 */
		private static final int DATABASE_VERSION = 57;

		public static final String DATABASE_NAME = "enterprisecontact.db";

		/**
		 * dropTables runs every entry in order. Positions read elsewhere: 1 user_info, 5
		 * user_info_temp, 10 notice_info, and 17 to 20 the message and session tables.
		 */
		public static final String[] DROP_TABLES_V0 = {
				"drop table if exists [department_info]",
				"drop table if exists [user_info]",
				"drop table if exists [enterprise_info]",
				"drop index if exists userName_index",
				"drop table if exists [department_info_temp]",
				"drop table if exists [user_info_temp]",
				"drop table if exists [favorite_group_info]",
				"drop table if exists [favorite_user_info]",
				"drop table if exists [favorite_group_info_temp]",
				"drop table if exists [favorite_user_info_temp]",
				"drop table if exists [notice_info]",
				"drop table if exists [attachment_file]",
				"drop table if exists [notice_reply_info]",
				"drop table if exists [favorite_info]",
				"drop table if exists [favorite_info_temp]",
				"drop table if exists [sms_send_log]",
				"drop table if exists [sms_send_content]",
				"drop table if exists [msg_info]",
				"drop table if exists [msg_attachment_info]",
				"drop table if exists [" + MessageSessionUserInfoDao.getTableName() + "]",
				"drop table if exists [" + MessageSessionInfoDao.getTableName() + "]",
				"drop table if exists [useful_number_info]"

		};

		/**
		 * Declared before CREATE_TABLES_V0 because that array reads element 0 by simple name,
		 * which Java rejects as an illegal forward reference otherwise. The key (id, ownerId,
		 * inOrOut) uses ON CONFLICT REPLACE, so a second notice with the same id, owner and
		 * direction overwrites the first.
		 */
		private static final String [] CREATE_TABLES_V54 = { 
			"CREATE TABLE  if not exists  [notice_info] ( [id] CHAR(17) NOT NULL, [ownerId] CHAR(17) NOT NULL,[title] NTEXT NOT NULL,[content] NTEXT NOT NULL, [enterpriseId] CHAR(17), [senderName] CHAR(20) NOT NULL,   [senderId] CHAR(17) NOT NULL,[receiverUserId] CHAR(17) NOT NULL, [userType] TINYINT(1) DEFAULT (0) ,[createTime] CHAR(14),[readStat] TINYINT(1) DEFAULT (0),[timestamp] CHAR(14),[noticeFlag] TINYINT(1) DEFAULT (0),[inOrOut] TINYINT(1) DEFAULT (0) ,["
				+ FILED_DELETETAG + "] TINYINT(1) DEFAULT (0),  CONSTRAINT ["
				+ "]  PRIMARY KEY ([id],[ownerId], [inOrOut]) ON CONFLICT REPLACE);"
		};
		


		/**
		 * Full schema built by createTables, one statement per entry. Positions read elsewhere: 1
		 * user_info, 5 user_info_temp, 10 notice_info, 12 notice_reply_info, 13 to 16 the message
		 * and session tables. Most keys use ON CONFLICT REPLACE, so addRecord with an existing id
		 * replaces the row and returns true. The session table's plain PRIMARY KEY makes such an
		 * insert fail instead, and addRecord returns false.
		 */
		private static final String[] CREATE_TABLES_V0 = {
				"CREATE TABLE  if not exists  [department_info] ( [id] CHAR(17),   [departmentName] VARCHAR2(40),   [firstChar] VARCHAR2(200),   [parentId] CHAR(17),   [enterpriseId] CHAR(17),  ["
						+ FILED_TIMESTAMP + "] CHAR(14),   [idx] VARCHAR2(100),  ["
						+ FILED_DELETETAG
						+ "] TINYINT(1) DEFAULT (0), CONSTRAINT ["
						+ "] PRIMARY KEY ([id]) ON CONFLICT REPLACE);",
				"CREATE TABLE  if not exists  [user_info] (  [id] CHAR(17) NOT NULL,   [userName] VARCHAR2(20),   [firstChar] VARCHAR2(200),   [password] CHAR(32),   [cellPhone] VARCHAR2(11),   [cellPhone2] VARCHAR2(11),   [telePhone] VARCHAR2(20),   [email] VARCHAR2(30),   [qq] VARCHAR2(11),   [sex] TINYINT(1),   [duty] VARCHAR2(50),   [departmentId] CHAR(17),   [enterpriseId] CHAR(17),"
						+ "[shortPhone] VARCHAR2(20),"
						+ "[mailingAddress] VARCHAR2(200),"
						+ "[postCode] VARCHAR2(20) ," + "[fax] VARCHAR2(20),"
						+ "  [signature] VARCHAR2(400),"
						+ "  [picture] VARCHAR2(400),"
						+ " [firstcharlist] VARCHAR2(200),"
						+ "  [T9Inputlist] VARCHAR2(200),"
						+ "  [telePhone1] VARCHAR2(11),"
						+ "  [shortPhone1] VARCHAR2(11),"
						+ "  [shortPhone2] VARCHAR2(11),"
						+ "  [shortPhone3] VARCHAR2(11),"
						+ "  [plate_number] VARCHAR2(200),"
						+ "[office_location] VARCHAR2(200),"
						+ "[job_number] VARCHAR2(200),"
						+ "[reserved1] VARCHAR2(200)," + "[reserved2] VARCHAR2(200)," + "[reserved3] VARCHAR2(200),"
						+ " ["
						+ FILED_TIMESTAMP
						+ "] CHAR(14),"
						+ "  [canLogin] TINYINT(1) DEFAULT (1) ,[idx] VARCHAR2(5),[used] TINYINT(1) DEFAULT (0), ["
						+ FILED_DELETETAG
						+ "] TINYINT(1) DEFAULT (0), CONSTRAINT [" + "] PRIMARY KEY ([id]) ON CONFLICT REPLACE);",
				"CREATE TABLE  if not exists  [enterprise_info] (  [id] CHAR(17) NOT NULL ON CONFLICT FAIL,   [enterpriceName] VARCHAR(100) NOT NULL,   [regTime] VARCHAR(14),   ["
						+ FILED_DELETETAG
						+ "] TINYINT(1) DEFAULT (0), CONSTRAINT ["
						+ "] PRIMARY KEY ([id]) ON CONFLICT REPLACE);",
				"CREATE INDEX  if not exists  ["
						+ "userName_index"
						+ "] ON [user_info] ([userName]);",
				"CREATE TABLE  if not exists  [department_info_temp] ( [id] CHAR(17),   [departmentName] VARCHAR2(40),   [firstChar] VARCHAR2(30),   [parentId] CHAR(17),   [enterpriseId] CHAR(17),  ["
						+ FILED_TIMESTAMP + "] CHAR(14),   [idx] VARCHAR2(100),  ["
						+ FILED_DELETETAG
						+ "] TINYINT(1) DEFAULT (0), CONSTRAINT ["
						+ "] PRIMARY KEY ([id]) ON CONFLICT REPLACE);",
				"CREATE TABLE  if not exists  [user_info_temp] (  [id] CHAR(17) NOT NULL,   [userName] VARCHAR2(20),   [firstChar] VARCHAR2(20),   [password] CHAR(32),   [cellPhone] VARCHAR2(11),   [cellPhone2] VARCHAR2(11),   [telePhone] VARCHAR2(11),   [email] VARCHAR2(30),   [qq] VARCHAR2(11),   [sex] TINYINT(1),   [duty] VARCHAR2(50),   [departmentId] CHAR(17),   [enterpriseId] CHAR(17),"
						+ "[shortPhone] VARCHAR2(20),"
						+ "[mailingAddress] VARCHAR2(200),"
						+ "[postCode] VARCHAR2(20) ," + "[fax] VARCHAR2(20),"
						+ "  [signature] VARCHAR2(400),"
						+ "  [picture] VARCHAR2(400), "
						+ "  [firstcharlist] VARCHAR2(200),"
						+ "  [T9Inputlist] VARCHAR2(200),"
						+ "  [telePhone1] VARCHAR2(11),"
						+ "  [shortPhone1] VARCHAR2(11),"
						+ "  [shortPhone2] VARCHAR2(11),"
						+ "  [shortPhone3] VARCHAR2(11),"
						+ "  [plate_number] VARCHAR2(200),"
						+ "[office_location] VARCHAR2(200),"
						+ "[job_number] VARCHAR2(200)," + "[reserved1] VARCHAR2(200)," + "[reserved2] VARCHAR2(200),"
						+ "[reserved3] VARCHAR2(200)," + " ["
						+ FILED_TIMESTAMP
						+ "] CHAR(14),"
						+ "  [canLogin] TINYINT(1) DEFAULT (1) ,[idx] VARCHAR2(5),[used] TINYINT(1) DEFAULT (0),  ["
						+ FILED_DELETETAG
						+ "] TINYINT(1) DEFAULT (0), CONSTRAINT [" + "] PRIMARY KEY ([id]) ON CONFLICT REPLACE);",
				// create favorite table
				"CREATE TABLE  if not exists  [favorite_group_info] ( [id] CHAR(17) NOT NULL,"
						+ "[userId] CHAR(17) NOT NULL,"
						+ " [groupName] VARCHAR(20) NOT NULL,"
						+ " [enterpriseId] VARCHAR(20) NOT NULL,"
						+ "["
						+ FILED_TIMESTAMP
						+ "] CHAR(14),["
						+ FILED_DELETETAG
						+ "] TINYINT(1) DEFAULT (0), "
						+ "[syncTag] TINYINT(1) DEFAULT (0), "
						+ "CONSTRAINT [" + "] PRIMARY KEY ([id]) ON CONFLICT REPLACE);",
				"CREATE TABLE  if not exists  [favorite_user_info] ( [groupId] CHAR(17) NOT NULL,"
						+ " [favoriteUserId] CHAR(17) NOT NULL,"
						+ "["
						+ FILED_TIMESTAMP
						+ "] CHAR(14),["
						+ FILED_DELETETAG
						+ "] TINYINT(1) DEFAULT (0), "
						+ "[syncTag] TINYINT(1) DEFAULT (0), "
						+ "  CONSTRAINT [fupk] UNIQUE([groupId], [favoriteUserId]) ON CONFLICT REPLACE);",
				"CREATE TABLE  if not exists  [favorite_group_info_temp] ( [id] CHAR(17) NOT NULL,"
						+ "[userId] CHAR(17) NOT NULL,"
						+ " [groupName] VARCHAR(20) NOT NULL,"
						+ " [enterpriseId] VARCHAR(20) NOT NULL,"
						+ "["
						+ FILED_TIMESTAMP
						+ "] CHAR(14),["
						+ FILED_DELETETAG
						+ "] TINYINT(1) DEFAULT (0), "
						+ "[syncTag] TINYINT(1) DEFAULT (0), "
						+ "CONSTRAINT [" + "] PRIMARY KEY ([id]) ON CONFLICT REPLACE);",
				"CREATE TABLE  if not exists  [favorite_user_info_temp] ( [groupId] CHAR(17) NOT NULL,"
						+ " [favoriteUserId] CHAR(17) NOT NULL,"
						+ "["
						+ FILED_TIMESTAMP
						+ "] CHAR(14),["
						+ FILED_DELETETAG
						+ "] TINYINT(1) DEFAULT (0), "
						+ "[syncTag] TINYINT(1) DEFAULT (0), "
						+ "  CONSTRAINT [fupkt] UNIQUE([groupId], [favoriteUserId]) ON CONFLICT REPLACE);",
						CREATE_TABLES_V54[0],
				"CREATE TABLE  if not exists  [attachment_file] ( [id] CHAR(17) NOT NULL,"
						+ "[noticeId] CHAR(17) NOT NULL,"
						+ " [saveName] VARCHAR2(200) NOT NULL,"
						+ "[realName] VARCHAR2(200) NOT NULL,"
						+ " [description] VARCHAR2(200) NOT NULL,"
						+ "[fileSize] BIGINT,"
						+ " [downloadTimes] INT,"
						+ " [uploadTime] CHAR(14),"
						+ "[deleteTime] CHAR(14),"
						+ "[enterpriseId] CHAR(17),"
						+ "[" + FILED_TIMESTAMP + "] CHAR(14),"
						+ "["
						+ FILED_DELETETAG
						+ "] TINYINT(1) DEFAULT (0),"
						+ "  CONSTRAINT []  PRIMARY KEY ([id]) ON CONFLICT REPLACE);",
				"CREATE TABLE  if not exists  [notice_reply_info] ( [id] CHAR(17) NOT NULL,"
						+ " [noticeId] CHAR(17) NOT NULL,"
						+ " [replyUserId] CHAR(17) NOT NULL,"
						+ " [replyContent] VARCHAR2(500) NOT NULL,"
						+ " [replyTime] CHAR(14) NOT NULL ,"
						+ " [referReplyId] CHAR(17) ,"
						+ " [viewScope] TINYINT(1) NOT NULL , [timestamp]"
						+ " CHAR(14) NOT NULL , [deleteTag]"
						+ " TINYINT(1) NOT NULL, [readStat]"
						+ " TINYINT(1)  DEFAULT (0) , [receiveUserId]"
						+ " CHAR(17) NOT NULL,  CONSTRAINT [" + "]  PRIMARY KEY ([id]) ON CONFLICT REPLACE);",
				"CREATE TABLE  if not exists  [msg_info] ( [id] CHAR(17) NOT NULL,"
						+ " [sessionId] CHAR(17) NOT NULL,"
						+ " [userId] CHAR(17) NOT NULL,"
						+ " [receiverId] CHAR(17) NOT NULL,  [sendTime] CHAR(14) NOT NULL ,"
						+ " [smsContent] VARCHAR2(500) NOT NULL,"
						+ "[smsSize] BIGINT,"
						+ " [smsLength] BIGINT, " + " [smsType] TINYINT(1) NOT NULL ,["
						+ FILED_TIMESTAMP
						+ "] CHAR(14) NOT NULL , ["
						+ FILED_DELETETAG
						+ "]"
						+ " TINYINT(1) NOT NULL, [sendStatus]"
						+ " TINYINT(1)  DEFAULT (0)," + "[readStatus]"
						+ " TINYINT(1)  DEFAULT (0),  CONSTRAINT [" + "]  PRIMARY KEY ([id]) ON CONFLICT REPLACE);",
				"CREATE TABLE  if not exists  [msg_attachment_info] ( [id] CHAR(17) NOT NULL,"
						+ " [saveName] VARCHAR2(200) NOT NULL,"
						+ "[fileSize] BIGINT," + " [downloadTimes] INT,"
						+ " [uploadTime] CHAR(14),"
						+ "[deleteTime] CHAR(14)," + "[" + FILED_DELETETAG + "] TINYINT(1) DEFAULT (0),  CONSTRAINT []  PRIMARY KEY ([id]) ON CONFLICT REPLACE);",
				"CREATE TABLE  if not exists  ["
						+ MessageSessionInfoDao.getTableName() + "] ( [id] CHAR(17) PRIMARY KEY, [createUserId] CHAR(17) NOT NULL, [createTime] CHAR(14) NOT NULL, [sessionName] VARCHAR2(100) NOT NULL, [sessionType]  TINYINT(1)   DEFAULT (1) , [sessionKey] VARCHAR2(50) ,["
						+ FILED_TIMESTAMP + "] CHAR(14) NOT NULL , [" + FILED_DELETETAG
						+ "] TINYINT(1) DEFAULT (0) );",
				"CREATE TABLE  if not exists  ["
						+ MessageSessionUserInfoDao.getTableName()
						+ "] ( [sessionId] CHAR(17) NOT NULL, [userId] CHAR(17) NOT NULL, [joinTime] CHAR(14) NOT NULL, [inviteUserId] CHAR(17) NOT NULL, [quitTime] CHAR(14) NOT NULL , [quiteTag] TINYINT(1)  DEFAULT (0),["
						+ FILED_TIMESTAMP + "] CHAR(14) NOT NULL , ["
						+ FILED_DELETETAG
						+ "] TINYINT(1)  DEFAULT (0), CONSTRAINT [mspk] UNIQUE([sessionId], [userId]) ON CONFLICT REPLACE);",
				"CREATE TABLE  if not exists  [useful_number_info] (  [id] CHAR(17) NOT NULL,   [name] VARCHAR2(200),   [number] VARCHAR2(50),   [subNumber] VARCHAR2(50),   [areaCode] VARCHAR2(30),   [areaName] VARCHAR2(200),   [groupId] VARCHAR2(20),   [groupName] VARCHAR2(100),   [timestamp] CHAR(14), CONSTRAINT ["
						+ "] PRIMARY KEY ([id]) ON CONFLICT REPLACE);"
		};
		/*
		 * proceed short message
		 */
		private static final String[] CREATE_TABLES_V8 = {
				// short message send log
				"CREATE TABLE  if not exists  [sms_send_log] (  [id] CHAR(32),    [receiveUserId] CHAR(17),   [contentId]  CHAR(17),   [sendState] INT DEFAULT (0)"
						+ ",   [sendUserId] CHAR(17), [enterpriseId] CHAR(17),  ["
						+ FILED_TIMESTAMP + "] CHAR(14),   ["
						+ FILED_DELETETAG
						+ "] TINYINT(1) DEFAULT (0), CONSTRAINT ["
						+ "] PRIMARY KEY ([id]) ON CONFLICT REPLACE" + ");",
				"CREATE TABLE  if not exists  [sms_send_content] (  [id] CHAR(17),    [content] VARCHAR(1000),   ["
						+ FILED_TIMESTAMP + "] CHAR(14),   ["
						+ FILED_DELETETAG + "] TINYINT(1) DEFAULT (0), CONSTRAINT ["
						+ "] PRIMARY KEY ([id]) ON CONFLICT REPLACE" + ");" };

		/**
		 * Rebuilds notice_info from CREATE_TABLES_V0[10], the same text as CREATE_TABLES_V54[0];
		 * existing notice rows are dropped, not migrated.
		 */
		private static final String[] UPDATE_TABLES_V25 = {
				"drop table if exists [notice_info]",
				CREATE_TABLES_V0[10]};

		/**
		 * Rebuilds notice_reply_info from CREATE_TABLES_V0[12]; its rows are discarded.
		 */
		private static final String[] UPDATE_TABLES_V27 = {
				"drop table if exists [notice_reply_info]",
				CREATE_TABLES_V0[12] };
		
		/**
		 * Drops the four message and session tables (DROP_TABLES_V0 17 to 20), then recreates them
		 * (CREATE_TABLES_V0 13 to 16). All drops run before the creates, so the "if not exists"
		 * guard cannot keep an old layout.
		 */
		private static final String[] UPDATE_TABLES_V48 = {
			DROP_TABLES_V0[17],DROP_TABLES_V0[18],DROP_TABLES_V0[19],DROP_TABLES_V0[20],
			CREATE_TABLES_V0[13],CREATE_TABLES_V0[14],CREATE_TABLES_V0[15],CREATE_TABLES_V0[16]
		};
		
		/**
		 * Same statement as the last entry of CREATE_TABLES_V0, so a table built by
		 * updateTablesV55 matches one built by createTables.
		 */
		private static final String CREATE_USEFUL_NUMBER_TABLE = "CREATE TABLE  if not exists  [useful_number_info] (  [id] CHAR(17) NOT NULL,   [name] VARCHAR2(200),   [number] VARCHAR2(50),   [subNumber] VARCHAR2(50),   [areaCode] VARCHAR2(30),   [areaName] VARCHAR2(200),   [groupId] VARCHAR2(20),   [groupName] VARCHAR2(100),   [timestamp] CHAR(14), CONSTRAINT ["
				+ "] PRIMARY KEY ([id]) ON CONFLICT REPLACE);";

		private static final String DROP_USEFUL_NUMBER_TABLE = "drop table if exists [useful_number_info]";
		
		
		/**
		 * onCreate sets this to the userInfo preferences; onUpgrade falls back to systemSetting
		 * only while it is still null, and passes the result to clearTimeStamps.
		 */
		private SharedPreferences sp;
		private Context context ;
		public DBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			// Set before getWritableDatabase below, because that call may run onCreate or
			// onUpgrade at once, and both read context.
			this.context = context;
			// Assigns the outer class's static db. A missing file leads to onCreate; a stored
			// version below DATABASE_VERSION leads to onUpgrade.
			db = getWritableDatabase();
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.d("初始化数据库",".....");
			sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			createTables(db);
		}

		/**
		 * Every table statement says "if not exists", so running this over a database that still
		 * holds a table keeps that table's old layout.
		 */
		private void createTables(SQLiteDatabase db) {
			int i;
			for (i = 0; i < CREATE_TABLES_V0.length; ++i) {
				Log.d("建表", CREATE_TABLES_V0[i]);
				db.execSQL(CREATE_TABLES_V0[i]);
			}
			// The sms_send_log and sms_send_content tables come only from CREATE_TABLES_V8, so
			// this second loop is what creates them on a fresh install and after dropTables.
			for (i = 0; i < CREATE_TABLES_V8.length; i++) {
				Log.d("建表v7", CREATE_TABLES_V8[i]);
				db
						.execSQL(CREATE_TABLES_V8[i]);
			}
		}

		private void updateTablesV8(SQLiteDatabase db) {
			for (int i = 0; i < CREATE_TABLES_V8.length; i++) {
				Log.d("升级表v7", CREATE_TABLES_V8[i]);
				db
						.execSQL(CREATE_TABLES_V8[i]);
			}
		}

		private void updateTablesV25(SQLiteDatabase db) {
			Log.d("升级表v25",".....");
			for (int i = 0; i < UPDATE_TABLES_V25.length; i++) {
				Log.d("升级表v25", UPDATE_TABLES_V25[i]);
				db.execSQL(UPDATE_TABLES_V25[i]);
			}
		}

		private void updateTablesV27(SQLiteDatabase db) {
			Log.d("升级表v27",".....");
			for (int i = 0; i < UPDATE_TABLES_V27.length; i++) {
				Log.d("升级表v27", UPDATE_TABLES_V27[i]);
				db.execSQL(UPDATE_TABLES_V27[i]);
			}
		}
		
		private void updateTablesV48(SQLiteDatabase db) {
			Log.d("升级表v27",".....");
			for (int i = 0; i < UPDATE_TABLES_V48.length; i++) {
				Log.d("升级表v27", UPDATE_TABLES_V48[i]);
				db.execSQL(UPDATE_TABLES_V48[i]);
			}
		}
		
		/**
		 * update the table notice info 
		 * 
		 * */
		private void updateTablesV54(SQLiteDatabase db){
			Log.d("升级表v54",".....");
			//删除原有的表
			db.execSQL(DROP_TABLES_V0[10]);
			//创建初始化的表
			for (int i = 0; i < CREATE_TABLES_V54.length; i++) {
				Log.d("升级表v54", CREATE_TABLES_V54[i]);
				db.execSQL(CREATE_TABLES_V54[i]);
			}
		}

		
		/**
		 * Discards useful_number_info rows; onUpgrade calls this on every upgrade, even after its
		 * branch has already recreated the table.
		 */
		private void updateTablesV55(SQLiteDatabase db){
			Log.d("升级表v55", ".....");
			db.execSQL(DROP_USEFUL_NUMBER_TABLE);
			db.execSQL(CREATE_USEFUL_NUMBER_TABLE);
		}
		
		/**
		 * Drops and recreates user_info (position 1) and user_info_temp (position 5), losing their
		 * rows; onUpgrade runs this on every upgrade.
		 */
		private void updateTablesV56(SQLiteDatabase db){
			Log.d("升级表v55", ".....");
			db.execSQL(DROP_TABLES_V0[1]);
			db.execSQL(DROP_TABLES_V0[5]);
			db.execSQL(CREATE_TABLES_V0[1]);
			db.execSQL(CREATE_TABLES_V0[5]);
		}

		/**
		 * "if exists" lets this run over a database missing some of the tables. createTables must
		 * follow, as it does in onUpgrade, or no schema is left.
		 */
		public void dropTables(SQLiteDatabase db) {
			for (int i = 0; i < DROP_TABLES_V0.length; ++i) {
				Log.d("删除", DROP_TABLES_V0[i]);
				db.execSQL(DROP_TABLES_V0[i]);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
			Log.d("数据库版本",db.getVersion()+"_oldVer"+oldVer+"_newVer"+newVer);
			Log.d("更新数据库", oldVer + ">>" + newVer);
			if(sp == null){
				sp = context.getSharedPreferences("systemSetting", Context.MODE_PRIVATE);
			}
			// Runs before the version check on every upgrade, whatever oldVer is.
			updateTablesV48(db);
			  updateTablesV54(db);
			// Only these exact oldVer and newVer pairs take a targeted path. newVer is the
			// helper's DATABASE_VERSION, 57, so an upgrade from 56 gives the pair 56 to 57,
			// matches none of them and lands in the else branch.
			if (oldVer == 7 && newVer == 8) {
				updateTablesV8(db);
			} else if (oldVer == 24 && newVer == 25) {
				updateTablesV25(db);
			} else if (oldVer == 25 && newVer == 27) {
				updateTablesV27(db);
			} else if (oldVer == 24 && newVer == 27) {
				updateTablesV25(db);
				updateTablesV27(db);
			} else {
				// Full reset: stored timestamps are cleared through sp, then every table is
				// dropped and rebuilt, so all local rows are lost.
				Log.d("更重置初始化时间", "...");
				SystemPreference.clearTimeStamps(sp);
				dropTables(db);
				createTables(db);
			}
			// These run after the branch, so even after a full rebuild useful_number_info,
			// user_info and user_info_temp are dropped and created once more.
			updateTablesV55(db);
			updateTablesV56(db);
			// Half-open range: stored versions 53, 54 and 55 reset the last logged-in users and
			// token to empty strings, while 56 keeps them.
			if(oldVer >= 53 &&  oldVer < 56){
				SystemPreference.setLastLoginedUsers(context, "");
				SystemPreference.setLastLoginUserToken(context, "");
			}
		}
	}

	/**
	 * Shared connection used by almost every instance method; DBHelper's constructor sets it, and
	 * getInstance replaces it when it finds it closed.
	 */
	private static SQLiteDatabase db = null;
	/**
	 * Set by the private constructor; getInstance's reopen, close and the four-argument
	 * queryRecord go through it.
	 */
	private static DBHelper dbHelper;

	private static final String lock = "";
	/**
	 * volatile, so a thread that sees a non-null instance outside the lock also sees it fully
	 * constructed; getInstance's first check relies on that.
	 */
	private static volatile DBUtil instance = null;

	/**
	 * The context is used only on the first call and ignored later. The second null check inside
	 * the lock stops two threads that both saw null from building two helpers.
	 */
	public static DBUtil getInstance(Context context) {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null)
					instance = new DBUtil(context);
			}
		}
		// Covers the state after close or clearClientData: db is non-null but closed.
		// getWritableDatabase opens the file again, running onCreate if clearClientData deleted
		// it.
		if((db != null) && (!db.isOpen())){
			Log.d("dbHelperwwwwww","new dbHelper");
			db = dbHelper.getWritableDatabase();
		}
		return instance;
	}

	/**
	 * Returns false when the row was not inserted. The row id from insert is not returned.
	 */
	public boolean addRecord(String tableName, ContentValues values) {
		boolean ret = false;
		try {
			ret = addRecord(db, tableName, values);
		} catch (SQLException e) {
		}
		return ret;
	}
	
	/**
	 * autoFileds is passed as insert's nullColumnHack: with empty values, insert writes NULL into
	 * that column so the statement is still valid. With empty values and null here, the insert
	 * fails and false is returned.
	 */
	public boolean addRecord(String tableName, String autoFileds, ContentValues values) {
		boolean ret = false;
		try {
			ret = addRecord(db, tableName, autoFileds, values);
		} catch (SQLException e) {
		}
		return ret;
	}
	

	public boolean addRecord(SQLiteDatabase db, String tableName,
			ContentValues values) {
		boolean ret = false;
		try {
			// insert catches SQLException itself and returns -1, so a failed insert usually ends
			// here as false rather than in the catch.
			ret = db.insert(tableName, null, values) != -1;
		} catch (SQLException e) {
		
		}
		return ret;
	}
	
	public boolean addRecord(SQLiteDatabase db, String tableName, String autoFileds,
			ContentValues values) {
		boolean ret = false;
		try {
			ret = db.insert(tableName, autoFileds, values) != -1;
		} catch (SQLException e) {
		
		}
		return ret;
	}

	/**
	 * true only means no SQLException was thrown, even when zero rows matched.
	 */
	public boolean deleteRecord(String tableName, String whereClause,
			String[] whereArgs) {
		boolean ret = false;
		try {
			ret = deleteRecord(db, tableName, whereClause, whereArgs);
		} catch (SQLException e) {
		}
		return ret;

	}

	/**
	 * The row count from delete is only logged; a null whereClause deletes every row in the table.
	 */
	public boolean deleteRecord(SQLiteDatabase db, String tableName,
			String whereClause, String[] whereArgs) {
		boolean ret = false;
		try {
			long rows = db.delete(tableName, whereClause, whereArgs);
			Log.d("成功删除", "共" + rows + "条记录");
			ret = true;
		} catch (SQLException e) {
		}
		return ret;

	}

	/**
	 * As with deleteRecord, true means no SQLException was thrown. An update that matches nothing
	 * changes 0 rows and still returns true.
	 */
	public boolean updateRecord(String tableName, ContentValues values,
			String whereClause, String[] whereArgs) {
		boolean ret = false;
		try {
			ret = updateRecord(db, tableName, values, whereClause, whereArgs);
		} catch (SQLException e) {
		}
		return ret;
	}

	public boolean updateRecord(SQLiteDatabase db, String tableName,
			ContentValues values, String whereClause, String[] whereArgs) {
		boolean ret = false;
		try {
			long rows = db.update(tableName, values, whereClause, whereArgs);
			Log.d("修改", "共修改" + rows + "条记录" + values.toString());
			ret = true;
		} catch (SQLException e) {
		}
		return ret;
	}

	/**
	 * Unlike the other two overloads, this goes through dbHelper.getReadableDatabase() rather than
	 * db and leaves the cursor before the first row, so callers step with moveToNext. Null means
	 * the query threw.
	 */
	public Cursor queryRecord(String tableName,
			String[] column, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = dbHelper.getReadableDatabase().query(tableName, column, selection,
					selectionArgs, null, null, null);
		} catch (SQLException ex) {

		}
		return cursor;
	}

	/**
	 * The cursor comes back already on its first row, or past the end when empty. A loop that
	 * starts with moveToNext would skip that first row, so callers read the current row before
	 * advancing.
	 */
	public Cursor queryRecord(String tableName, String[] column,
			String selection, String[] selectionArgs, String orderBy) {
		Cursor cursor = null;
		try {
			cursor = db.query(tableName, column,
					selection, selectionArgs, null, null, orderBy);
			if (cursor != null) {
				cursor.moveToFirst();
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return cursor;
	}
	
	/**
	 * limited is the LIMIT clause text, such as "20" for at most 20 rows; null means no limit. The
	 * cursor is positioned on the first row as in the overload above.
	 */
	public Cursor queryRecord(String tableName, String[] column,
			String selection, String[] selectionArgs, String orderBy ,String limited) {
		Cursor cursor = null;
		try {
			cursor = db.query(tableName, column,
					selection, selectionArgs, null, null, orderBy, limited);
			if (cursor != null) {
				cursor.moveToFirst();
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return cursor;
	}

	/**
	 * Deletes every row but keeps the table; true only reports that no SQLException was thrown.
	 */
	public boolean clearData(String tableName) {
		boolean ret = false;
		try {
			db.delete(tableName, null, null);
			ret = true;
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	/**
	 * Only SQLException is caught; any other runtime exception from execSQL reaches the caller.
	 */
	public void execSQL(String sql, String[] bindArgs) {
		try {
			db.execSQL(sql, bindArgs);
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The cursor comes back unmoved, or null if the query threw; the caller must close it.
	 */
	public Cursor rawQuery(String sql, String[] bindArgs) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, bindArgs);
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return cursor;
	}

	/**
	 * Closes the connection shared by every caller of the singleton; the instance stays, and
	 * getInstance reopens db on its next call.
	 */
	public void close() {
		db.close();
		dbHelper.close();
	}

	/**
	 * Call begin, do the work, call setTransactionSuccessful, then endTransaction, all on the same
	 * thread. Ending without the success call rolls the work back. Each call is skipped when db is
	 * null.
	 */
	public void beginTransaction() {
		if (db != null) {
			db.beginTransaction();
		}
	}

	public void setTransactionSuccessful() {
		if (db != null) {
			db.setTransactionSuccessful();
		}
	}

	public void endTransaction() {
		if (db != null) {
			db.endTransaction();
		}
	}

	public DBHelper getDbHelper() {
		return dbHelper;
	}

	/**
	 * Replaces the helper used by getInstance's reopen, close and the four-argument queryRecord;
	 * db still points at the connection the previous helper opened.
	 */
	public void setDbHelper(DBHelper dbHelper) {
		DBUtil.dbHelper = dbHelper;
	}

	/**
	 * Unlike the two-argument execSQL, a SQLException here reaches the caller, and nothing runs
	 * when db is null.
	 */
	public void execSQL(String sql) {
		if (db != null) {
			db.execSQL(sql);
		}
	}
	/**
	 * Forces the singleton, and with it schema creation or upgrade, to happen now, then runs a
	 * trivial select on the connection.
	 */
	public static void initial(Context context){
		DBUtil db = getInstance(context);
		Log.d("初始化","测试数据库begin");
	    // rawQuery returns null when the statement throws, so the cursor is closed only when one
	    // came back.
	    Cursor cursor = db.rawQuery("select CURRENT_TIMESTAMP;", null);
	    if (cursor != null) {
	    	cursor.close();
	    }
	    Log.d("初始化","测试数据库end");
	}
}
