/*
 * Creates and versions the SQLite database file that stores the locally saved user record.
 * getInstance lazily builds one process-wide helper that UserDAOImpl opens for every query.
 * onCreate builds the user table on first open. onUpgrade drops and rebuilds that table whenever
 * VERSION rises, so all stored rows are lost on an upgrade.
 */
package com.valmezo.shouyiwang.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper{
	
	/**
	 * SQL_CREATE repeats this name as a literal instead of using the constant, so a rename must
	 * change both places.
	 */
	public static final String TABLE_NAME = "USERIFNO";
	
	private static final int VERSION = 1;
	private static final String DB_NAME = "userinfo.db";
	
	/**
	 * Created on the first getInstance call and kept for the rest of the process.
	 */
	private static DBHelper sDbHelper = null;
	private DBHelper(Context context) 
	{
		super(context, DB_NAME, null, VERSION);
	}

	/**
	 * Only the context from the first call is used; later calls return the existing helper and
	 * ignore their argument.
	 */
	public static DBHelper getInstance(Context context) 
	{
		if (sDbHelper == null) {
			sDbHelper = new DBHelper(context);
		}
		return sDbHelper;
	}

    /**
     * The DAO reads every column back with getString, including the integer user_id.
     */
    private static final String SQL_CREATE = "create table USERIFNO(" +
			"_id integer primary key autoincrement," +
			"user_id integer," +
			"user_token varchar(128),"+
			"logo varchar(128),"+
			"user_name_spell varhcar(128), "+
			"name varchar(128)," +
			"sex varchar(4)," +
			"phone varchar(12)," +
			"password varchar(128)," +
			"video_num varhcar(32)," +
			"uid varchar(64)," +
			"appkey varchar(64)," +
			"isvip varchar(4)," +
			"email varchar(64)," +
			"area_name varchar(64)," +
			"open_file_account varchar(12)," +
			"address varchar(64)," +
			"scale varchar(32)," +
			"farm_name varchar(32), "+
			"vip_start_time varchar(128)," +
			"vip_last_time varchar(128)," +
			"vip_end_time varchar(128)," +
			"islogin varchar(4)," +
			"openfile_islogin varchar(8))" ;

	
	private static final String SQL_DROP = "drop table if exists "+TABLE_NAME;
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(SQL_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		// The drop must run before the create, because the create statement has no "if not exists"
		// guard.
		db.execSQL(SQL_DROP);
		db.execSQL(SQL_CREATE);
	}
	
}
