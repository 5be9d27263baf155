/*
 * Keeps one SQLite database file in a fixed files folder. The file is seeded from a bundled copy
 * through CommonUtil.copySqlite2Rom and brought up to DATABASE_VERSION. Depending on the stored
 * version, that happens either by replacing the whole file or by stepwise ALTER/CREATE statements.
 * getdatabase returns the cached handle myDataBase or calls openDataBase. openDataBase first calls
 * getWritableDatabase so the framework runs onCreate or onUpgrade, then opens the file directly by
 * path into myDataBase. A corrupt file on open triggers delete-and-recopy, bounded by a static
 * counter shared by every instance. Upgrade helpers share myDataBase, so it must be open before
 * they run.
 */
package com.valmezo.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.column.AlarmTable;
import com.valmezo.netphone.column.NewFriendTable;
import com.valmezo.netphone.column.NoticesTable;
import com.valmezo.netphone.column.NumberCacheTable;
import com.valmezo.netphone.column.PublicNOCacheTable;
import com.valmezo.netphone.column.PublicNOHistoryTable;
import com.valmezo.netphone.column.ThreadsTable;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.shouyiwang.utils.NotificationUtil;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.valmezo.shouyiwang.utils.StringUtil;

import java.io.File;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Passed to SQLiteOpenHelper; the framework compares it with the version stored in the file
	 * and calls onUpgrade when the two differ.
	 */
	public static final int DATABASE_VERSION = 45;
	public String dbFileName = "";
	private Context mContext;

	private String dbFileFolder = "";
	private SQLiteDatabase myDataBase = null;
	// 低于此版本的数据库需要全量覆盖
	private final int POINT_VERSION = 37;

	private static final int MAX_COPY_COUNT = 3;
	/**
	 * Static, so recopies are counted across every DBHelper in the process; once it reaches 3, a
	 * corrupt open only logs and returns.
	 */
	private static int copyCount = 0;

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 *
	 * @param context
	 */
	public DBHelper(Context context, String dbName) {
		super(context, dbName, null, DATABASE_VERSION);
		LogUtil.begin("dbName:" + dbName);
		dbFileName = dbName;
		this.mContext = context;

		// All delete, exists and open calls build their path from this folder plus dbFileName.
		dbFileFolder = "data/data/com.valmezo.shouyiwang/files/";

	}

	/**
	 * Returns the cached handle if it is still open, otherwise reopens it. A SQLException is only
	 * logged, so callers may receive null.
	 */
	public SQLiteDatabase getdatabase() {
		try {
			if (null != myDataBase && myDataBase.isOpen()) {
				LogUtil.d("myDataBase打开的场景，直接返回db对象");
			} else {
				LogUtil.d("myDataBase == null 或者 myDataBase 的场景");
				openDataBase();
			}
		} catch (SQLException e) {
			LogUtil.e("SQLException", e);
		}
		LogUtil.d("getdatabase path:" + (myDataBase != null ? myDataBase.getPath() : "null"));
		return myDataBase;
	}

	/**
	 * 打开数据库
	 *
	 * @throws SQLException
	 */
	public void openDataBase() throws SQLException {
		LogUtil.d("打开数据库:" + dbFileFolder + dbFileName);

		// Must run in this order: folder exists, helper create/upgrade runs, a missing file is
		// recopied, and only then is the file opened by path.
		try {
			File filepath = new File(dbFileFolder);
			if (!filepath.exists()) {
				filepath.mkdirs();
			}
			//创建或更新数据库
			LogUtil.d("getWritableDatabase");
			// The returned handle is not kept; the call exists so the version check fires onCreate
			// or onUpgrade before the direct open.
			getWritableDatabase();//创建或升级数据库
			if (!StringUtil.isEmpty(dbFileFolder)) {
				File dbFile = new File(dbFileFolder + dbFileName);
				if (!dbFile.exists()) {
					createDB();
				}
				// Reopens only when there is no live handle, so an upgrade that already opened
				// myDataBase is reused.
				if ((null == myDataBase) || !myDataBase.isOpen()) {
					myDataBase = SQLiteDatabase.openDatabase(dbFileFolder + dbFileName, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				}
			}
			LogUtil.d("得到的数据库,myDataBase:" + (myDataBase != null ? myDataBase.getPath() : "null"));
		} catch (SQLiteDatabaseCorruptException e) {//sqlite数据库损坏，重新copy
			LogUtil.e("打开数据库异常1：", e);
			if (copyCount >= MAX_COPY_COUNT) {
				LogUtil.d("打开数据库SQLiteDatabaseCorruptException异常：拷贝数据库次数大于" + MAX_COPY_COUNT);
				return;
			}
			// When CommonUtil.isFastDoubleClick returns true, the corruption is swallowed with no
			// recopy and myDataBase is left as it was.
			if (!CommonUtil.isFastDoubleClick()) {
				LogUtil.d("打开数据库SQLiteDatabaseCorruptException异常：开始重新拷贝数据库:" + copyCount);
				if (null != myDataBase) {
					myDataBase.close();
					myDataBase = null;
				}
				// Incremented before the recursive call so each nested corruption moves closer to
				// MAX_COPY_COUNT and the recursion ends.
				copyCount++;
				copySqlite();
				openDataBase();
			}
		} catch (Exception e) {
			LogUtil.e("打开数据库异常2：", e);
		} finally {
			// Closes the helper's own connection opened by getWritableDatabase; myDataBase is a
			// separate handle and stays open.
			super.close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil.begin("");
		// The framework's db argument is ignored; the file in dbFileFolder is replaced with the
		// bundled copy instead.
		copySqlite();
		LogUtil.end("");
	}

	/**
	 * Deletes the first regular file named dbFileName in the folder, then copies a fresh one. Any
	 * existing rows are lost.
	 */
	private void copySqlite() {
		File file = new File(dbFileFolder);
		if (file.exists()) {
			File[] files = file.listFiles();
			for (File childFile : files) {
				String fileName = childFile.getName();
				LogUtil.d("fileName:" + fileName);
				if (childFile.isFile()) {
					if (fileName.equals(dbFileName)) {
						boolean boo = childFile.delete();
						LogUtil.d("数据库更新前,删除【" + dbFileFolder + dbFileName + "】是否成功:" + boo);
						break;
					}
				}
			}
		}
		createDB();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.begin("oldVersion=" + oldVersion + "|newVersion=" + newVersion);
		if (newVersion != oldVersion) {
			upGradeDB(oldVersion);
		}
		LogUtil.end("");
	}

	/**
	 * alter table中目前只能添加列，不能改，删除列。
	 * 低于POINT_VERSION的数据库做一次全量覆盖，其余版本逐级软升级。
	 *
	 * @param oldVersion
	 */
	private void upGradeDB(int oldVersion) {
		// Example: oldVersion 30 skips all ALTER steps; the handle is closed first so the file can
		// be deleted and recopied.
		if (POINT_VERSION > oldVersion) {//旧版本的数据库，需要进行全量覆盖。
			try {
				if (null != myDataBase) {
					myDataBase.close();
					myDataBase = null;
				}
				copySqlite();
			} catch (Exception e) {
				LogUtil.e("copySqlite出现异常", e);
			}
		} else {
			LogUtil.d("数据库软升级开始");
			try {
				// onUpgrade runs inside getWritableDatabase, before openDataBase assigns
				// myDataBase, so the file is opened here by path.
				if ((null == myDataBase) || !myDataBase.isOpen()) {
					myDataBase = SQLiteDatabase.openDatabase(dbFileFolder + dbFileName, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				}
				// Each block runs when current_version is at most its step and then raises it.
				// oldVersion 40 therefore runs the 40, 41, 42 and 43 blocks in order, and
				// oldVersion 43 runs only the last.
				int current_version = oldVersion;
				// Adds the same sex and reserve columns to three tables; addTableColumns skips any
				// name already found in the table's CREATE text.
				if(current_version <= 37){
					TableColumn tabColSex = new TableColumn();
					tabColSex.name = "sex";
					tabColSex.type = TableColumn.TYPE_INT;
					TableColumn tabColRs1 = new TableColumn();
					tabColRs1.name = "reserveStr1";
					tabColRs1.type = TableColumn.TYPE_TEXT;
					TableColumn tabColRs2 = new TableColumn();
					tabColRs2.name = "reserveStr2";
					tabColRs2.type = TableColumn.TYPE_TEXT;
					TableColumn tabColRs3 = new TableColumn();
					tabColRs3.name = "reserveStr3";
					tabColRs3.type = TableColumn.TYPE_TEXT;
					TableColumn tabColRs4 = new TableColumn();
					tabColRs4.name = "reserveStr4";
					tabColRs4.type = TableColumn.TYPE_TEXT;
					TableColumn tabColRs5 = new TableColumn();
					tabColRs5.name = "reserveStr5";
					tabColRs5.type = TableColumn.TYPE_TEXT;
					addTableColumns("t_nubefriend", tabColSex, tabColRs1, tabColRs2, tabColRs3, tabColRs4, tabColRs5);


					TableColumn tabNewColSex = new TableColumn();
					tabNewColSex.name = NewFriendTable.NEWFRIEND_COLUMN_SEX;
					tabNewColSex.type = TableColumn.TYPE_INT;
					TableColumn tabNewColRs1 = new TableColumn();
					tabNewColRs1.name = "reserveStr1";
					tabNewColRs1.type = TableColumn.TYPE_TEXT;
					TableColumn tabNewColRs2 = new TableColumn();
					tabNewColRs2.name = "reserveStr2";
					tabNewColRs2.type = TableColumn.TYPE_TEXT;
					TableColumn tabNewColRs3 = new TableColumn();
					tabNewColRs3.name = "reserveStr3";
					tabNewColRs3.type = TableColumn.TYPE_TEXT;
					TableColumn tabNewColRs4 = new TableColumn();
					tabNewColRs4.name = "reserveStr4";
					tabNewColRs4.type = TableColumn.TYPE_TEXT;
					TableColumn tabNewColRs5 = new TableColumn();
					tabNewColRs5.name = "reserveStr5";
					tabNewColRs5.type = TableColumn.TYPE_TEXT;
					addTableColumns(NewFriendTable.TABLENAME, tabNewColSex, tabNewColRs1, tabNewColRs2, tabNewColRs3,
							tabNewColRs4, tabNewColRs5);


					TableColumn tabColSex1 = new TableColumn();
					tabColSex1.name = "sex";
					tabColSex1.type = TableColumn.TYPE_INT;
					TableColumn tabColRs31 = new TableColumn();
					tabColRs31.name = "reserveStr3";
					tabColRs31.type = TableColumn.TYPE_TEXT;
					TableColumn tabColRs41 = new TableColumn();
					tabColRs41.name = "reserveStr4";
					tabColRs41.type = TableColumn.TYPE_TEXT;
					TableColumn tabColRs51 = new TableColumn();
					tabColRs51.name = "reserveStr5";
					tabColRs51.type = TableColumn.TYPE_TEXT;
					addTableColumns("t_family", tabColSex1, tabColRs31, tabColRs41, tabColRs51);
					current_version = 38;
				}
				if(current_version <= 38){
					TableColumn tabColTop = new TableColumn();
					tabColTop.name = "top";
					tabColTop.type = TableColumn.TYPE_INT;
					// With this default, rows that already exist read top as 0 after the ALTER.
					tabColTop.defaultVal = "0";
					addTableColumns(ThreadsTable.TABLENAME, tabColTop);

					//手动更新元focus微网信 置顶
					String galnefenPubNubeNum = NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.KEY_GALNEFEN_PUBLIC_NO, "");
					if(!TextUtils.isEmpty(galnefenPubNubeNum)){
						String sql = "update " + ThreadsTable.TABLENAME + " set " + "top" + " = " + 1 + " where " +
								"recipientIds" + " = ?";
						myDataBase.execSQL(sql, new Object[] { galnefenPubNubeNum });
					}


					current_version = 39;
				}
				if(current_version <= 39){
					String strSql = "";

					// Dropping before CREATE gives the table exactly this layout, whatever existed
					// before; any rows in it are discarded.
					if(existTable("t_device")) {
						myDataBase.execSQL("DROP TABLE t_device");
					}
					strSql = 	"CREATE TABLE t_device ("+
							"id INTEGER PRIMARY KEY AUTOINCREMENT, "+
							"nubeNum TEXT, "+
							"nickName TEXT, "+
							"headUrl TEXT, "+
							"sex INTEGER, "+
							"type TEXT, "+
							"status INTEGER, "+
							"receiveAlerts INTEGER, "+
							"autoDetect INTEGER, "+
							"relatedTime TIMESTAMP, "+
							"houseKeeping INTEGER, "+
							"reserveStr1 TEXT, "+
							"reserveStr2 TEXT);";
					myDataBase.execSQL(strSql);

					if(existTable(AlarmTable.TABLENAME)) {
						myDataBase.execSQL("DROP TABLE " + AlarmTable.TABLENAME);
					}
					strSql = "CREATE TABLE " + AlarmTable.TABLENAME + " ("+
							"id TEXT PRIMARY KEY, "+
							"type INTEGER, "+
							"isNews INTEGER, "+
							"body TEXT, "+
							"sender TEXT, "+
							"receivedTime TIMESTAMP, "+
							"extInfo TEXT);";
					myDataBase.execSQL(strSql);

					current_version = 40;
				}

				if(current_version <= 40){
					String strSql = "";

					if(existTable(NumberCacheTable.TABLENAME)){
						myDataBase.execSQL("DROP TABLE " + NumberCacheTable.TABLENAME);
					}
					strSql = 	"CREATE TABLE " + NumberCacheTable.TABLENAME  +" ("+
							NumberCacheTable.NUMBERCACHE_COLUMN_ID  +" INTEGER PRIMARY KEY AUTOINCREMENT, "+
							NumberCacheTable.NUMBERCACHE_COLUMN_PHONE  +" TEXT, "+
							NumberCacheTable.NUMBERCACHE_COLUMN_NEBU  +" TEXT);";
					myDataBase.execSQL(strSql);

					current_version = 41;
				}

				if (current_version <= 41){
					String strSql = "";

					if (existTable("t_multi_chat_groups")) {
						myDataBase.execSQL("DROP TABLE " + "t_multi_chat_groups");
					}
					//创建多会话对应关系
					strSql = "CREATE TABLE " + "t_multi_chat_groups" + " (" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT," +
							"gid TEXT," +
							"gName TEXT," +
							"headUrl TEXT," +
							"mgrNube TEXT," +
							"createTime TIMESTAMP," +
							"reserverStr1 TEXT" +
							");";
					myDataBase.execSQL(strSql);
					//创建多会话成员表
					if (existTable("t_multi_chat_users")) {
						myDataBase.execSQL("DROP TABLE " + "t_multi_chat_users");
					}
					strSql = "CREATE TABLE " + "t_multi_chat_users" + " (" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT," +
							"gid TEXT," +
							"mid TEXT," +
							"uid TEXT," +
							"nubeNumber TEXT," +
							"phoneNum TEXT," +
							"nickName TEXT," +
							"groupNick TEXT," +
							"showName TEXT," +
							"headUrl TEXT," +
							"removed INTEGER DEFAULT 0," +
							"gender INTEGER DEFAULT 1," +
							"reserverStr1 TEXT" +
							");";
					myDataBase.execSQL(strSql);

					//处理本地原有的多会话垃圾数据
					strSql = "delete from " + ThreadsTable.TABLENAME + " where recipientIds like '%;%'";
					myDataBase.execSQL(strSql);
					strSql = "delete from " + NoticesTable.TABLENAME + " where " + NoticesTable.NOTICE_COLUMN_RECIEVER + " like '%;%'";
					myDataBase.execSQL(strSql);

					//给会话表添加会话类型字段
					TableColumn tabColType = new TableColumn();
					tabColType.name = "type";
					tabColType.type = TableColumn.TYPE_INT;
					tabColType.defaultVal = "1";
					addTableColumns(ThreadsTable.TABLENAME, tabColType);

					// Sets type to 1 for every thread row, matching the column default given just
					// above.
					strSql = "update " + ThreadsTable.TABLENAME + " set " + "type" + " = " + 1 + " where 1=1";
					myDataBase.execSQL(strSql);

					current_version = 42;
				}
				if(current_version <= 42){
					String strSql = "";
					// Copies each notice's received time into its send time for every row.
					strSql = "update " + NoticesTable.TABLENAME + " set " + NoticesTable.NOTICE_COLUMN_SENDTIME + " = " + NoticesTable.NOTICE_COLUMN_RECEIVEDTIME + " where 1=1";
					myDataBase.execSQL(strSql);
					current_version = 43;
				}
				if(current_version <= 43){
					// The CREATE statements come from the table classes and are run as given, with
					// no existence check.
					myDataBase.execSQL(PublicNOCacheTable.CREATE_TABLE);
					myDataBase.execSQL(PublicNOHistoryTable.CREATE_TABLE);

					String strSql = "";
					strSql  = "CREATE TABLE " + "t_search_history" + " (" +
							"id INTEGER PRIMARY KEY AUTOINCREMENT,"+
							"type INTEGER NOT NULL DEFAULT 0," +
							"keyStr TEXT," +
							"inPublicNo INTEGER," +
							"createTime TIMESTAMP" +
							");";
					myDataBase.execSQL(strSql);
					current_version = 44;
				}
				LogUtil.d("数据库软升级成功");
			} catch (Exception e) {
				LogUtil.e("数据库软升级异常", e);
				if (null != myDataBase) {
					myDataBase.close();
					myDataBase = null;
				}
				copySqlite();
			}
		}
	}

	private void createDB() {
		LogUtil.begin("");
		try {
			// Copy failures are logged and a no-space notification is sent. The method still
			// returns normally, so openDataBase goes on to open whatever file exists.
			CommonUtil.copySqlite2Rom(mContext, dbFileName);
		} catch (Exception e) {
			LogUtil.e("内存空间不足，数据库拷贝失败", e);
			NotificationUtil.sendNoSpaceNotifacation();
		}
		LogUtil.end("");
	}

    /**
     * 表的字段描述
     */
    private class TableColumn{
        public static final String TYPE_INT       ="INTEGER";
        public static final String TYPE_TEXT      ="TEXT";
        public static final String TYPE_TIMESTAMP ="TIMESTAMP";
        public  String name       ="";
        public  String type       ="";
        /**
         * An empty default means addTableColumns appends no DEFAULT clause.
         */
        public  String defaultVal ="";
    }

	/**
	 * 向指定表中新增尚不存在的字段
	 * @param table
	 * @param columns
	 */
	private void addTableColumns(String table, TableColumn... columns){
		// Empty table name or no columns is a no-op. myDataBase must already be open, because it
		// is used without a check.
		if(TextUtils.isEmpty(table) || null==columns || columns.length == 0){
			LogUtil.d("参数不合法");
			return;
		}
		// Reads the table's CREATE statement from sqlite_master. If the table is absent, the
		// cursor is empty and nothing is added.
		String strSql  = "select sql from sqlite_master where type='table' AND name='" + table + "' ";
		Cursor cursorDDL = null;
		try {
			cursorDDL = myDataBase.rawQuery(strSql, null);
			if (cursorDDL != null &&  cursorDDL.getCount() > 0) {
				cursorDDL.moveToFirst();
				String strDDL = cursorDDL.getString(0);
				if (StringUtil.isEmpty(strDDL)) {
					return;
				}
				strDDL = strDDL.toLowerCase();
				for(TableColumn column : columns){
					// Presence is a substring test on the lowercased CREATE text. A name counts as
					// present if it appears anywhere in that text, not only as a column name.
					if (! strDDL.contains(column.name.toLowerCase()) ) {
						LogUtil.d("新增字段 :" + column.name);
						// Example: name "top", type INTEGER, default "0" on the threads table
						// builds ALTER TABLE [threads table] ADD COLUMN [top] INTEGER DEFAULT '0'.
						strSql = "ALTER TABLE [" + table + "] ADD COLUMN [" + column.name + "] " + column.type;
						if (! TextUtils.isEmpty(column.defaultVal)) {
							strSql += " DEFAULT '" + column.defaultVal + "'";
						}
						myDataBase.execSQL(strSql);
					}
				}
			}
		} catch (Exception e) {
			// Errors are logged, not rethrown, so the calling upgrade block continues and still
			// advances current_version.
			LogUtil.e("Exception", e);
		} finally{
			if (null != cursorDDL) {
				cursorDDL.close();
			}
		}
	}

	/**
	 * Counts sqlite_master rows of type table with this name. It returns false when the count is
	 * 0, the query fails or no row comes back.
	 */
	private boolean existTable(String tableName){
		String sqlTable = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='"+tableName+"'";
		Cursor cursorDDL = null;
		try {
			cursorDDL = myDataBase.rawQuery(sqlTable, null);
			if (null != cursorDDL && cursorDDL.moveToFirst()) {
				int count = cursorDDL.getInt(0);
				if(count>0){
					return true;
				}else{
					return false;
				}
			}
		} catch (Exception e) {
			LogUtil.e("isTableExist", e);
		} finally {
			if (null != cursorDDL) {
				cursorDDL.close();
			}
		}
		return  false;
	}

}
