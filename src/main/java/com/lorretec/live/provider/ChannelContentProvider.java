/*
 * Serves the mediaInfo, epg, url_decode and current_play SQLite tables through a ContentProvider,
 * mapping each URI path to a numeric code and from there to a table name. query reads with
 * optional limit, distinct, groupby and having URI parameters. When an epg lookup finds no rows,
 * query starts a background load, and for url_decode lookups it may swap in a decoder cursor.
 * current_play reads are built separately by comma-joining the category, channel and channelurl
 * tables. Writes notify observers of the URI when rows change, and deferred loads notify them
 * through NotifyUriRunnable.
 */
package com.lorretec.live.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.database.DatabaseUtilsCompat;
import android.text.TextUtils;
import android.util.Log;
import com.lorretec.live.appliction.AppPrefs;
import com.lorretec.live.data.ChannelQueryBase;

public class ChannelContentProvider extends ContentProvider {

	final static String TAG = ChannelContentProvider.class.getSimpleName();
	SQLiteOpenHelper dbHelper;
	/**
	 * Paths without /# name whole tables, and the /# forms carry a row id. Codes that getTableName
	 * or getTableForQuery leave unmapped produce a null table, which insert, update, delete and
	 * query then ignore.
	 */
	public static final UriMatcher uriMatcher;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.otttogether.dbprovider", "mediaInfo", 101);
		uriMatcher.addURI("com.otttogether.dbprovider", "mediaInfo/#", 102);
		uriMatcher.addURI("com.otttogether.dbprovider", "channel_url_join", 103);
		uriMatcher.addURI("com.otttogether.dbprovider", "channel_url_join/#", 104);
		uriMatcher.addURI("com.otttogether.dbprovider", "epg", 105);
		uriMatcher.addURI("com.otttogether.dbprovider", "epg/#", 106);
		uriMatcher.addURI("com.otttogether.dbprovider", "url_info_channel_url_join", 107);
		uriMatcher.addURI("com.otttogether.dbprovider", "url_info_channel_url_join/#", 108);
		// url decode
		uriMatcher.addURI("com.otttogether.dbprovider", "url_decode", 111);
		uriMatcher.addURI("com.otttogether.dbprovider", "url_decode/#", 112);

		uriMatcher.addURI("com.otttogether.dbprovider", "current_play", 113);
		uriMatcher.addURI("com.otttogether.dbprovider", "current_play/#", 114);
	}

	static Handler mainHandler = new Handler();

	/**
	 * Returns the instance held by ProviderHolder, which is created when that holder class is
	 * first initialized.
	 */
	public static ChannelContentProvider getInstance() {
		return ProviderHolder.instance;
	}

	/**
	 * Codes 103 and 104 join channelurl to channel on oid, and codes 107 and 108 join channelurl
	 * to channel_url_info by row id; any other code yields null.
	 */
	public static String getJoinClause(Uri uri) {
		String joinClause = null;
		switch (uriMatcher.match(uri)) {
			case 103:
			case 104:
				joinClause = String.format(" [%s]  LEFT OUTER JOIN [%s] on ( %s=%s ) ", "channelurl", "channel", "oid", ChannelUrlJoinColumns.CHANNEL_ID);
				break;
			case 107:
			case 108:
				joinClause = String.format(" [%s]  LEFT OUTER JOIN [%s] on ( %s=%s ) ", "channelurl", "channel_url_info", "channelurl._rowid_", "url_rowid");
				break;
			default:
				break;
		}
		return joinClause;
	}

	static void logDebug(Object msg) {
		Log.d(TAG, Thread.currentThread() + "| ,pid " + android.os.Process.myPid() + ":" + msg);
	}

	/**
	 * Runs the url decoder for the url in the clause when it is needed.
	 * 
	 * @return the decoder's cursor, or null when no decoding was needed
	 */
	public Cursor queryWithNotify(Uri uri, SQLiteDatabase db, Cursor cursor, String where, String[] whereArgs) {
		Cursor decodeCursor = null;
		// The url is taken from the where clause and its arguments. needsRefresh judges from the
		// original cursor whether decoding must run, and the NotifyUriRunnable passed along
		// notifies observers of uri when it is run.
		String url = UrlDecodeCache.extractUrl(where, whereArgs);

		if (UrlDecodeCache.needsRefresh(cursor, db, url)) {
			decodeCursor = UrlDecodeCache.queryDecodeUrl(getContext(), db, url, new NotifyUriRunnable(this, uri));
		}
		return decodeCursor;
	}

	public Cursor queryCurrentPlay(String tableName, String[] projection, String where, String[] whereArgs, SQLiteDatabase db) {
		int from_src = AppPrefs.level;
		String selection = "1=1 ";

		// mapped_id[i] is a current_play column, and to_select[i] is the column it must equal in
		// the i-th joined table: category, channel, channelurl.
		String[] mapped_id = new String[] { "category_id", "channel_id", "url_id" };
		String[] to_select = new String[] { "category", "channelId", "rowid" };

		// appends[i] records whether findKeys reported mapped_id[i] in the where clause; the loop
		// stops at the first true.
		boolean[] appends = WhereClauseParser.findKeys(where, mapped_id);
		boolean contains = false;
		for (int i = 0; !contains && i < appends.length; i++) {
			contains = appends[i];
		}
		// When none of the three keys is mentioned, all three tables are joined.
		if (!contains) {
			for (int i = 0; i < appends.length; i++) {
				appends[i] = true;

			}
		}

		// For example, if findKeys marks only channel_id and level is 2, the tables become
		// "current_play , channel" and the selection "1=1  AND current_play.channel_id =
		// channel.channelId AND channel.FROM_SRC = 2".
		for (int index = 0; index < appends.length; index++) {
			if (appends[index]) {
				if (index == 0) {
					tableName = joinTables(tableName, "category");
					selection = appendCurrentPlayJoin(selection, index, mapped_id, "category", to_select, from_src);
				}
				else if (index == 1) {
					tableName = joinTables(tableName, "channel");
					selection = appendCurrentPlayJoin(selection, index, mapped_id, "channel", to_select, from_src);
				}
				else if (index == 2) {
					tableName = joinTables(tableName, "channelurl");
					selection = appendCurrentPlayJoin(selection, index, mapped_id, "channelurl", to_select, from_src);

				}
			}
		}
		// whereArgs still line up with the combined clause, because the join text adds no ?
		// placeholders.
		String selectCombined = ChannelQueryBase.combineSelections(selection, where);
		return db.query(tableName, projection, selectCombined, whereArgs, null, null, null);
	}

	/**
	 * Index 0 (category) gets only the equality. The other indexes also require table.FROM_SRC to
	 * equal from_src, which is concatenated in as a number rather than bound.
	 */
	public String appendCurrentPlayJoin(String selection, int index, String[] mapped_id, String table, String[] to_select, int from_src) {
		if (index != 0) {
			selection = selection + " AND current_play." + mapped_id[index] + " = " + table + "." + to_select[index] + " AND " + table + ".FROM_SRC = " + from_src;
		}
		else {
			selection = selection + " AND current_play." + mapped_id[index] + " = " + table + "." + to_select[index];

		}
		return selection;

	}

	public String joinTables(String first, String second) {
		return first + " , " + second;
	}

	/**
	 * Maps URIs to tables for writes: 101 and 102 share mediaInfo, 105 is epg, 111 is url_decode
	 * and 113 is current_play. Join codes and the /# forms of epg, url_decode and current_play
	 * give null.
	 */
	public String getTableName(Uri uri) {
		String tableName = null;
		switch (uriMatcher.match(uri)) {
			case 101:
			case 102:
				tableName = "mediaInfo";
				break;
			case 105:
				tableName = "epg";
				break;
			case 111:
				tableName = "url_decode";
				break;
			case 113:
				tableName = "current_play";
				break;
			default:
				break;
		}
		return tableName;
	}

	/**
	 * Reads additionally accept 106 as epg; every other code falls back to getTableName.
	 */
	public String getTableForQuery(Uri uri) {
		String tableName = null;
		switch (uriMatcher.match(uri)) {
			case 105:
			case 106:
				tableName = "epg";
				break;
			case 111:
				tableName = "url_decode";
				break;
			case 113:
				tableName = "current_play";
				break;
			default:
				tableName = getTableName(uri);
				break;
		}
		return tableName;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int retCode = 0;
		String tableName = getTableName(uri);
		if (tableName != null && !TextUtils.isEmpty(tableName)) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// For a single mediaInfo row, the id segment is ANDed on as a bound argument, so
			// mediaInfo/7 adds "_rowid_ = ?" with 7.
			if (uriMatcher.match(uri) == 102) {
				selection = DatabaseUtilsCompat.concatenateWhere(selection, "_rowid_ = ?");
				selectionArgs = DatabaseUtilsCompat.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
			}
			retCode = db.delete(tableName, selection, selectionArgs);
			if (retCode > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
		}
		return retCode;
	}

	@Override
	public String getType(Uri uri) {
		String mimeType = null;
		// Only mediaInfo URIs have MIME types; every other code returns null.
		switch (uriMatcher.match(uri)) {
			case 101:
				mimeType = "vnd.android.cursor.dir/vnd.galtedex.vod.info";
				break;
			case 102:
				mimeType = "vnd.android.cursor.item/vnd.galtedex.vod.info";
				break;
		}
		return mimeType;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri insertUri = null;
		logDebug("--insert--" + uri + ",values:" + values);
		String tableName = getTableName(uri);
		if (tableName != null && !TextUtils.isEmpty(tableName)) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// db.insert returns -1 on failure, so only a positive row id yields a result uri such
			// as mediaInfo/12.
			long affectedRow = db.insert(tableName, "", values);
			if (affectedRow > 0) {
				insertUri = ContentUris.withAppendedId(uri, affectedRow);
			}

			// notify db is changed
			if (insertUri != null) {
				// Observers of the collection uri are notified, not observers of the new row's
				// uri.
				getContext().getContentResolver().notifyChange(uri, null);
			}
		}
		return insertUri;
	}

	@Override
	public boolean onCreate() {
		// dbHelper is non-null after construction, so this returns true unless the constructor
		// throws.
		dbHelper = new DatabaseHelper(getContext(), null, null, 1);
		return dbHelper != null;
	}

	/**
	 * Queries the table for the uri. A missing epg is loaded in the
	 * background, and the url decoder is run when the clause needs it.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		String tableName = getTableForQuery(uri);
		if (tableName != null && !TextUtils.isEmpty(tableName)) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			if (db == null) return null;
			// query clauses
			String limit = uri.getQueryParameter("limit");
			// distinct is switched on by the parameter's presence alone, whatever its value.
			boolean distinct = uri.getQueryParameter("distinct") != null;
			String groupBy = uri.getQueryParameter("groupby");
			String having = uri.getQueryParameter("having");
			// current_play reads ignore sortOrder and the uri parameters, and their cursor gets no
			// notification uri.
			if ("current_play".equals(tableName)) {
				cursor = queryCurrentPlay(tableName, projection, selection, selectionArgs, db);
			}
			else {
				cursor = db.query(distinct, tableName, projection, selection, selectionArgs, groupBy, having, sortOrder, limit);
				// check whether we need to load the epg
				if (EpgHelper.shouldLoadEpg(tableName, selection, cursor)) {
					EpgHelper.queryEpgAsync(dbHelper.getWritableDatabase(), selection, selectionArgs, new NotifyUriRunnable(this, uri));
				}
				// check whether we need to run the decoder
				else if (UrlDecodeCache.isUrlDecodeEntry(tableName, selection)) {
					Cursor decodeCursor = queryWithNotify(uri, dbHelper.getWritableDatabase(), cursor, selection, selectionArgs);
					// The original cursor is closed before the decoder cursor replaces it, so it
					// is not left open.
					if (decodeCursor != null) {
						cursor.close();
						cursor = decodeCursor;
					}
				}
				if (cursor != null) {
					// Tell the cursor what uri to watch, so it knows when its
					// source data changes
					cursor.setNotificationUri(getContext().getContentResolver(), uri);
				}
			}
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int retCode = 0;

		String tableName = getTableName(uri);
		if (tableName != null && !TextUtils.isEmpty(tableName)) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Narrows to a single mediaInfo row the same way delete does.
			if (uriMatcher.match(uri) == 102) {
				selection = DatabaseUtilsCompat.concatenateWhere(selection, "_rowid_ = ?");
				selectionArgs = DatabaseUtilsCompat.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
			}
			retCode = db.update(tableName, values, selection, selectionArgs);
			// Updates made while the connection is inside a transaction send no notification.
			if (retCode > 0 && !db.inTransaction()) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
		}
		return retCode;
	}
}
