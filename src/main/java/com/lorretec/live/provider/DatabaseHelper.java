/*
 * Builds an in-memory SQLite database, because a null name is passed to SQLiteOpenHelper and the
 * name argument goes unused. It holds four working tables, and on every open it attaches the app's
 * persistent dbprovider.db as schema dbprovider so one connection can read both. Since the tables
 * live only in memory, onCreate runs again each time a new helper first opens its database.
 */
package com.lorretec.live.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

	static final String logTag=DatabaseHelper.class.getSimpleName();
	private String appDataDir;
	public DatabaseHelper(Context context,String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, null, factory, version);
		// The parent of the files directory, i.e. the app's data directory, under which
		// databases/dbprovider.db is expected.
		appDataDir=context.getFilesDir().getParent();
	}
	/**
	 * 手机常驻的非channel,category数据表
	 */
	private static String createMediaInfoSql="CREATE TABLE IF NOT EXISTS mediaInfo ("
			+"channel_id INTEGER NOT NULL,"
			+"url TEXT DEFAULT '' NOT NULL,"
			+"oid INTEGER NOT NULL "
			+");";
	
	/**
	 * One row per date, oid and serviceid; inserting a duplicate triple fails the UNIQUE
	 * constraint unless a conflict clause is given.
	 */
	private static String createEpgSql="CREATE TABLE IF NOT EXISTS epg ("
				+"[epg_date] DATE NOT NULL DEFAULT (date('now') ) ,"	
				+"oid INTEGER NOT NULL DEFAULT 0,"
				+"serviceid INTEGER NOT NULL DEFAULT 0,"
				+"info TEXT NOT NULL DEFAULT '',"
			   	+"  UNIQUE(epg_date, oid, serviceid) "
				+" );";
				

	
	private static String createUrlDecodeSql = "CREATE TABLE IF NOT EXISTS url_decode ("
			+"url TEXT NOT NULL,"
			+"decodeurl TEXT DEFAULT '' NOT NULL,"
			+"update_time Long NOT NULL DEFAULT (strftime('%s','now')) )";
	private static String createCurrentPlaySql="CREATE TABLE IF NOT EXISTS current_play (category_id INTEGER NOT NULL DEFAULT 0,"
				+"channel_id INTEGER NOT NULL DEFAULT 0,"
			   	+"url_id INTEGER NOT NULL DEFAULT 0"
				+");";

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(logTag, "create mem tables.");
		db.execSQL(createMediaInfoSql);
		db.execSQL(createEpgSql);
		db.execSQL(createUrlDecodeSql);
		db.execSQL(createCurrentPlaySql);
	}
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// attach the persistent provider database to this in-memory database
		db.execSQL("ATTACH DATABASE '"+appDataDir+"/databases/dbprovider.db' AS dbprovider "); 	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
