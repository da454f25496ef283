/*
 * Creates base and mapping tables and their indexes from String.format templates. Each template is
 * formatted twice: the first pass fills in table and column names and turns %% escapes into
 * placeholders, and the second pass fills in default values. onCreate runs the fully formatted
 * insertDefaultSqls statements and then the index statements inside one transaction, so any
 * failure rolls back all of them. onUpgrade drops the views and tables by name and reruns
 * onCreate.
 */
package com.lorretec.live.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ProviderDatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG = ProviderDatabaseHelper.class.getSimpleName();
	private Context context;

	/**
	 * The first pass gives base_category (name TEXT NOT NULL UNIQUE, mode TEXT NOT NULL DEFAULT
	 * '%2$s'); formatting that with (0, "") sets the default to ''.
	 */
	static String baseTableTemplate = "CREATE TABLE IF NOT EXISTS %s \n(%s TEXT NOT NULL UNIQUE\n,%s TEXT NOT NULL DEFAULT '%%2$s' );";
	static String baseCategorySql = String.format(baseTableTemplate, "base_category", "name", "mode");

	static String baseCategoryDefaultSql = String.format(baseCategorySql, 0, "");

	/**
	 * Every column defaults to %1$d, so formatting with 0 gives five INTEGER NOT NULL DEFAULT 0
	 * columns.
	 */
	static String mappingTableTemplate = "CREATE TABLE IF NOT EXISTS %s \n(%s INTEGER NOT NULL DEFAULT %%1$d\n,%s INTEGER NOT NULL DEFAULT %%1$d\n,%s INTEGER NOT NULL DEFAULT %%1$d\n,%s INTEGER NOT NULL DEFAULT %%1$d\n,%s INTEGER NOT NULL DEFAULT %%1$d );";
	static String mappingCategorySql = String.format(mappingTableTemplate, "mapping_category", "base_rowid", "category", "idx", "from_src", "last_update");
	static String mappingCategoryDefaultSql = String.format(mappingCategorySql, 0);

	static String baseChannelTemplate = "CREATE TABLE IF NOT EXISTS %s \n(%s TEXT NOT NULL UNIQUE\n,%s TEXT NOT NULL DEFAULT '%%2$s'\n,%s TEXT NOT NULL DEFAULT '%%2$s' );";
	static String baseChannelSql = String.format(baseChannelTemplate, "base_channel", "name", "oid", "province");
	static String baseChannelDefaultSql = String.format(baseChannelSql, 0, "");

	static String mappingChannelTemplate = "CREATE TABLE IF NOT EXISTS %s \n(%s INTEGER NOT NULL DEFAULT %%1$d\n,%s INTEGER NOT NULL DEFAULT %%1$d\n,%s INTEGER NOT NULL DEFAULT %%1$d\n,%s INTEGER NOT NULL DEFAULT %%1$d\n,%s INTEGER NOT NULL DEFAULT %%1$d );";
	static String mappingChannelSql = String.format(mappingChannelTemplate, "mapping_channel", "base_rowid", "channelId", "idx", "from_src", "last_update");
	/**
	 * The extra "" argument is ignored, because the template only references %1$d.
	 */
	static String mappingChannelDefaultSql = String.format(mappingChannelSql, 0, "");

	static String baseUrlTemplate = "CREATE TABLE IF NOT EXISTS %s \n(%s TEXT NOT NULL UNIQUE\n,%s INTEGER NOT NULL DEFAULT %%1$d );";
	/**
	 * url is unique text, and url_md5 is an integer that defaults to 0 after the second pass.
	 */
	static String baseUrlSql = String.format(baseUrlTemplate, "base_channelurl", "url", "url_md5");
	static String baseUrlDefaultSql = String.format(baseUrlSql, 0, "");

	static String mappingUrlTemplate = "CREATE TABLE IF NOT EXISTS %s \n(%s INTEGER NOT NULL DEFAULT %%1$d\n,%s INTEGER NOT NULL DEFAULT %%1$d\n,%s INTEGER NOT NULL DEFAULT %%1$d\n,%s INTEGER NOT NULL DEFAULT %%1$d\n,%s INTEGER NOT NULL DEFAULT %%1$d );";
	static String mappingUrlSql = String.format(mappingUrlTemplate, "mapping_channelurl", "base_rowid", "channelId", "idx", "from_src", "last_update");
	static String mappingUrlDefaultSql = String.format(mappingUrlSql, 0, "");

	private static String[] createTableSqls = { baseCategorySql, mappingCategorySql, baseChannelTemplate, mappingChannelTemplate, baseUrlTemplate, mappingUrlTemplate };
	/**
	 * These are the statements onCreate executes; each is a complete CREATE TABLE IF NOT EXISTS
	 * with its defaults filled in.
	 */
	private static String[] insertDefaultSqls = { baseCategoryDefaultSql, mappingCategoryDefaultSql, baseChannelDefaultSql, mappingChannelDefaultSql, baseUrlDefaultSql, mappingUrlDefaultSql };
	/**
	 * Table names that onUpgrade drops, mapping tables first.
	 */
	private static String tableNames[] = { "mapping_channelurl", "mapping_channel", "mapping_category", "base_channelurl", "base_channel", "base_category" };

	private static String[] indexNames = new String[] { "idx_category", "idx_channel", "idx_channelurl" };
	/**
	 * Mixing %s with %1$s gives, for example, CREATE INDEX [idx_mapping_category] ON
	 * [mapping_category] ([category],[base_rowid],[from_src],[idx]). Without IF NOT EXISTS, these
	 * fail when the index already exists, so onCreate must run where the tables were just created
	 * or dropped.
	 */
	private static String[] createIndexSqls = new String[] {
	// category
			String.format("CREATE INDEX [idx_%s] ON [%1$s]  ([%s],[%s],[%s],[%s]);", "mapping_category", "category", "base_rowid", "from_src", "idx"),
			// channel id
			String.format("CREATE INDEX [idx_%s] ON [%1$s]  ([%s],[%s],[%s],[%s]);", "mapping_channel", "channelId", "base_rowid", "from_src", "idx"),
			// channel url id
			String.format("CREATE INDEX [idx_%s] ON [%1$s]  ([%s],[%s],[%s],[%s]);", "mapping_channelurl", "channelId", "base_rowid", "from_src", "idx") };

	/**
	 * %2$s and %3$s reuse the table arguments, giving, for example, SELECT * FROM
	 * mapping_category,base_category WHERE mapping_category.base_rowid=base_category._rowid_.
	 */
	static String viewTemplate = "CREATE VIEW IF NOT EXISTS %s AS \nSELECT * FROM %s,%s WHERE %2$s.%s=%3$s.%s ;";
	static String viewCategorySql = String.format(viewTemplate, "view_category", "mapping_category", "base_category", "base_rowid", "_rowid_");

	static String channelViewTemplate = "CREATE VIEW IF NOT EXISTS %s AS \nSELECT * FROM %s,%s WHERE %2$s.%s=%3$s.%s ;";
	static String viewChannelSql = String.format(channelViewTemplate, "view_channel", "mapping_channel", "base_channel", "base_rowid", "_rowid_");

	static String urlViewTemplate = "CREATE VIEW IF NOT EXISTS %s AS \nSELECT * FROM %s,%s WHERE %2$s.%s=%3$s.%s ;";
	static String viewUrlSql = String.format(urlViewTemplate, "channelurlview_", "mapping_channelurl", "base_channelurl", "base_rowid", "_rowid_");

	private static String[] viewTemplates = new String[] { viewTemplate, channelViewTemplate, urlViewTemplate };
	private static String[] viewSqls = new String[] { viewCategorySql, viewChannelSql, viewUrlSql };
	/**
	 * View names that onUpgrade drops before the tables.
	 */
	private static String[] viewNames = new String[] { "view_category", "view_channel", "channelurlview_" };

	/**
	 * The context is kept for getContext; name, factory and version go straight to
	 * SQLiteOpenHelper.
	 */
	public ProviderDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);

		this.context = context;

	}

	static void logDebug(Object msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	protected Context getContext() {
		return context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.beginTransaction();

			// Each statement is a CREATE TABLE IF NOT EXISTS, so rerunning leaves existing tables
			// in place.
			for (String sql : insertDefaultSqls) {
				db.execSQL(sql);
			}

			// Indexes are created after the tables, which the statements above must have made.
			for (String sql : createIndexSqls) {
				db.execSQL(sql);
			}

			logDebug("create tables and index complete.");
			db.setTransactionSuccessful();
		}
		finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Views are dropped, then tables, and then onCreate rebuilds the tables and indexes
		// whatever oldVersion and newVersion are, so stored rows are lost.
		for (String name : viewNames) {
			db.execSQL(String.format("DROP VIEW IF EXISTS %s ;", name));
		}
		for (String name : tableNames) {
			db.execSQL(String.format("DROP TABLE IF EXISTS %s ;", name));
		}
		onCreate(db);
	}

}
