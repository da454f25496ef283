/*
 * Loads a missing programme guide row in the background when an epg query returns nothing.
 * queryEpgAsync picks the service key column, extracts the date and service values from the where
 * clause and, when both are present, queues an EpgRequest on EpgLoadTask. On the background
 * thread, prepareEpgLoad unquotes the keys and round-trips them through a SELECT. It then drops
 * the load if a matching epg row already exists. loadEpgIfMissing fetches the programme from
 * EpgManager and writes it with REPLACE INTO.
 */
package com.lorretec.live.provider;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import com.lorretec.live.core.EpgManager;
import com.lorretec.live.util.CursorUtils;

public class EpgHelper {

	 static final String TAG = EpgHelper.class.getSimpleName();

	/**
	 * Shared mutable key columns: index 0 is the date column. Index 1 is rewritten by
	 * selectServiceColumn before each queued load and is read later on the background thread.
	 */
	static final String[] epgKeyColumns = { "epg_date", "serviceid" };

	/**
	 * Builds comma-separated "col AS 'alias'" pairs; for example, {"?","?"} with the serviceid
	 * columns gives "? AS 'epg_date' ,? AS 'serviceid' ". Returns null when either array is null
	 * or asColumns is shorter than mapCols.
	 */
	private static String buildAliasClause(String[] asColumns, String[] mapCols) {
		StringBuilder builder;
		String epgQueryClause = null;
		if (asColumns != null && mapCols != null && asColumns.length >= mapCols.length) {
			builder = new StringBuilder();
			for (int index = 0; index < mapCols.length; index++) {
				builder.append(mapCols[index]).append(" AS '").append(asColumns[index]).append("' ,");
			}
			if (builder.length() > 0) {
				// Drops the trailing comma left by the last pair.
				builder.setLength(builder.length() - 1);
			}
			epgQueryClause = builder.toString();
		}
		return epgQueryClause;
	}

	static void selectServiceColumn() {
		// A providerType of 1 keys epg rows by serviceid; any other value keys them by oid.
		if (EpgManager.providerType == 1)
			epgKeyColumns[1] = "serviceid";
		else
			epgKeyColumns[1] = "oid";
	}

	static void logDebug(Object msg) {
		Log.d(TAG, Thread.currentThread().getName() + " thread " + android.os.Process.myPid() + ":" + msg);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void queryEpgAsync(SQLiteDatabase database, String whereClause, String[] whereArgs, final Runnable runNotify) {
		selectServiceColumn();
		final String[] selectKeys = selectEpgKeys(whereClause, whereArgs);

		// Nothing is queued unless both key values were found and are non-empty.
		if (allKeysNonEmpty(selectKeys)) {
			EpgRequest req = new EpgRequest();
			req.database = database;
			req.callback = runNotify;
			req.keys = selectKeys;
			// load the epg in the background
			new EpgLoadTask().execute(new EpgRequest[] { req });
		}

	}

	private static boolean isEpgMissing(SQLiteDatabase db, String clause, String[] clauseArgs) {
		Cursor cursor = null;
		boolean missing = false;
		try {
			// no rows for the clause means the epg is missing
			cursor = db.query("epg", null, clause, clauseArgs, null, null, null, null);
			if (cursor == null || cursor.getCount() < 1) {
				missing = true;
			}
		}

		finally {
			if (cursor != null)
				cursor.close();
		}
		return missing;
	}

	public static boolean isEpgTable(String tableName) {
		return "epg".equals(tableName);
	}

	public static boolean shouldLoadEpg(String table, String where, Cursor cursor) {
		// Only an empty result for a non-empty where clause on the epg table triggers loading; a
		// null cursor does not.
		return isEpgTable(table) && !TextUtils.isEmpty(where) && cursor != null && cursor.getCount() < 1;
	}

	/**
	 * A null array fails, while an empty array passes because the loop never runs.
	 */
	private static boolean allKeysNonEmpty(String[] targetKeys) {
		boolean nonEmpty = false;
		if (targetKeys != null) {
			nonEmpty = true;
			for (int i = 0; i < targetKeys.length; i++) {
				if (TextUtils.isEmpty(targetKeys[i])) {
					nonEmpty = false;
					break;
				}
			}
		}
		return nonEmpty;
	}

	private static String[] selectEpgKeys(String clause, String[] clauseArgs) {
		return WhereClauseParser.parseClauseValues(clause, clauseArgs, epgKeyColumns);

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	static boolean loadEpgIfMissing(SQLiteDatabase database, String[] targetKeys) {
		String sql;
		// A null sql means the keys were incomplete or the row already exists.
		if ((sql = prepareEpgLoad(database, targetKeys)) != null) {
			String prog = EpgManager.getInstance().fetchProgram(targetKeys[0], targetKeys[1]);
			// save epg
			if (!TextUtils.isEmpty(prog)) {
				logDebug("isDbLockedByCurrentThread:" + database.isDbLockedByCurrentThread() + ",yield count:" + 0);
				try {
					// targetKeys now hold the values written back by prepareEpgLoad.
					database.execSQL(sql, new Object[] { targetKeys[0], targetKeys[1], prog });
					return true;
				}
				catch (SQLiteException ex) {
					ex.printStackTrace();
				}
				return false;
			}
			else {
				logDebug("load epg from net  prog is:" + prog);
			}
		}
		return false;
	}

	private static String prepareEpgLoad(SQLiteDatabase database, String[] targetKeys) {
		String sql = null;
		if (allKeysNonEmpty(targetKeys)) {
			// replace whole epg info
			sql = "REPLACE INTO epg ('" + epgKeyColumns[0] + "','" + epgKeyColumns[1] + "','info') VALUES(?" // date
			+ ",?," + // servicecode
			"?)";
			// Selects the two unquoted keys back as epg_date and the service column, then stores
			// the returned strings in targetKeys, which changes the caller's array.
			String query = "SELECT " + buildAliasClause(epgKeyColumns, new String[] { "?", "?" });
			Cursor cursor = null;
			try {
				cursor = database.rawQuery(query, new String[] { toLiteralValue(targetKeys[0]), toLiteralValue(targetKeys[1]) });
				if (cursor != null && cursor.moveToFirst()) {
					targetKeys[0] = cursor.getString(0);
					targetKeys[1] = cursor.getString(1);

				}
			}
			finally {
				CursorUtils.closeCursor(cursor);
			}
			// only load when the epg is still missing
			if (!isEpgMissing(database, targetKeys)) {
				sql = null;
			}
		}
		return sql;
	}

	/**
	 * Strips one pair of enclosing single quotes and turns doubled quotes into single ones, so
	 * 'ab''c' becomes ab'c; anything else, null included, is returned unchanged.
	 */
	private static String toLiteralValue(String key) {
		if (key != null && key.length() >= 2 && key.startsWith("'") && key.endsWith("'")) {
			return key.substring(1, key.length() - 1).replace("''", "'");
		}
		return key;
	}

	/**
	 * Checks whether a row exists for one date and service pair, using the current epgKeyColumns
	 * names.
	 */
	static boolean isEpgMissing(SQLiteDatabase database, String[] targetKeys) {
		return isEpgMissing(database, epgKeyColumns[0] + "=? and " + epgKeyColumns[1] + "=? ", targetKeys);
	}

}
