/*
 * Concrete provider over the DbProviderHelper database: it resolves each URI to a table, runs the
 * SQL and sends change notifications, and forwards any URI without a table to the
 * ChannelContentProvider singleton. bulkInsert first runs the inherited bulk pass, then inserts
 * the entries left non-null in one transaction. Category inserts become updates when a row with
 * the resolved name exists, and category deletes spare the categories listed by ChannelCategories.
 * applyBatch wraps the batch in one transaction, and update leaves its notification to applyBatch
 * while a transaction is open.
 */
package com.lorretec.live.provider;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.database.DatabaseUtilsCompat;
import android.text.TextUtils;
import android.util.Log;

import com.lorretec.live.util.CursorUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class DBProvider extends ChannelQueryProvider {

    private static final String TAG = DBProvider.class.getSimpleName();
    private DbProviderHelper databaseHelper;

    static void logDebug(Object msg) {
        Log.d(TAG, Thread.currentThread().getName() + " thread " + android.os.Process.myPid() + ":" + msg);
    }

    /**
     * Fallback for every URI that getTableName cannot name; it also receives this provider's
     * attachInfo and onCreate calls.
     */
    ChannelContentProvider viewTableProvider;

    public static Uri CHANNEL_URI = Uri.parse("content://com.otttogether.dbprovider/channel");
    public static Uri CHANNEL_URL_URI = Uri
            .parse("content://com.otttogether.dbprovider/channelurl");
    public static Uri CHANNEL_URL_INFO_URI = Uri
            .parse("content://com.otttogether.dbprovider/channel_url_info");
    public static Uri CHANNEL_GROUP_URI = Uri
            .parse("content://com.otttogether.dbprovider/channelgroup");
    public static Uri CATEGORY_URI = Uri
            .parse("content://com.otttogether.dbprovider/category");
    public static Uri VERSION_URI = Uri
            .parse("content://com.otttogether.dbprovider/version");
    public static Uri SETTING_URI = Uri
            .parse("content://com.otttogether.dbprovider/setting");
    public static Uri SOURCE_URI = Uri
            .parse("content://com.otttogether.dbprovider/source");
    public static Uri START_IMG_URI = Uri
            .parse("content://com.otttogether.dbprovider/start_img");

    /**
     * These match the conflict query parameter read by getConflictMode: 0 is CONFLICT_NONE and 5
     * is CONFLICT_REPLACE.
     */
    public static int MODE_DEFAULT = SQLiteDatabase.CONFLICT_NONE;
    public static int MODE_REPLACE = SQLiteDatabase.CONFLICT_REPLACE;
    public static int STATE_DEFAULT = 0;
    public static int STATE_ACTIVE = 1;


    static final int ENTITY_CHANNEL_URL_INFO = 17;
    static final int ENTITY_VERSION = 15;
    static final int ENTITY_SETTING = 16;
    static final int ENTITY_SOURCE = 18;
    static final int ENTITY_START_IMG = 19;


    static {
        // Codes 15 to 19 go into the base class's shared matcher; getTableName falls through to
        // tableNameForId for them.
        registerUri("channel_url_info", ENTITY_CHANNEL_URL_INFO);
        registerUri("version", ENTITY_VERSION);
        registerUri("setting", ENTITY_SETTING);
        registerUri("source", ENTITY_SOURCE);
        registerUri("start_img", ENTITY_START_IMG);
    }

    public DBProvider() {
        super();
        viewTableProvider = ChannelContentProvider.getInstance();
    }

    /**
     * Returns the _rowid_ of the category row matching where, with -1 passed to
     * CursorUtils.readLong as the default.
     */
    long findCategoryRowid(String name, String where,
                           SQLiteDatabase database) {
        Cursor c = database.query("category", new String[]{
                        "_rowid_"}, where, null,
                null, null, null);
        return CursorUtils.readLong(c, -1);
    }

    @Override
    protected SQLiteDatabase getWritableDb() {
        return databaseHelper.getWritableDatabase();
    }

    @Override
    protected String tableNameForId(int id) {
        String tableName = null;
        switch (id) {
            case ENTITY_CHANNEL_URL_INFO:
                tableName = "channel_url_info";
                break;
            case ENTITY_VERSION:
                tableName = "version";
                break;
            case ENTITY_SETTING:
                tableName = "setting";
                break;
            case ENTITY_SOURCE:
                tableName = "source";
                break;
            case ENTITY_START_IMG:
                tableName = "start_img";
                break;
            default:
                Log.w(TAG, "UNKNOW URI : " + id);
                break;
        }
        return tableName;
    }

    /**
     * All operations run in one transaction, so an exception rolls the whole batch back and skips
     * the notifications. Results are read in the same order as operations.
     */
    @Override
    public ContentProviderResult[] applyBatch(
            ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        logDebug("applyBatch , count: " + (operations != null ? operations.size() : 0));
        ContentProviderResult[] result = null;
        SQLiteDatabase database = getWritableDb();
        try {
            database.beginTransaction();
            result = super.applyBatch(operations);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        // update sends no change inside the transaction, so each operation that changed rows sends it here
        for (int i = 0; i < result.length; i++) {
            if (result[i].count != null && result[i].count > 0) {
                getContext().getContentResolver().notifyChange(operations.get(i).getUri(), null);
            }
        }
        return result;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        viewTableProvider.attachInfo(context, info);
        super.attachInfo(context, info);
    }

    /**
     * Reads the conflict query parameter as an SQLiteDatabase conflict algorithm, for example
     * ?conflict=5 for replace. A missing or non-numeric value gives 0, CONFLICT_NONE.
     */
    int getConflictMode(Uri uri) {
        String conflict = uri.getQueryParameter("conflict");
        int mode = 0;
        if (!TextUtils.isEmpty(conflict)) {
            try {
                mode = Integer.parseInt(conflict);
            } catch (NumberFormatException e) {
            }
        }
        return mode;
    }

    @Override
    protected SQLiteDatabase getDatabase() {
        return databaseHelper.getReadableDatabase();
    }


    /**
     * After the inherited pass, null and empty rows are skipped and the rest are inserted in one
     * transaction. Each insert failure is caught for its own row, so one bad row does not stop the
     * others, and affected counts every row tried, whether inserted or not. One notification
     * covers the whole URI. An unknown table sends the batch to the fallback provider, and a null
     * or empty array returns 0.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] valuesArray) {
        logDebug("-bulkInsert-" + uri + ",count:" + (valuesArray != null ? valuesArray.length : 0));
        int affected = 0;
        if (valuesArray != null && valuesArray.length >= 1) {
            super.bulkInsert(uri, valuesArray);
            String name = getTableName(uri);
            if (name != null && !TextUtils.isEmpty(name)) {
                SQLiteDatabase database = getWritableDb();

                try {
                    database.beginTransaction();


                    ContentValues cv;
                    int len = valuesArray.length;
                    long rowId;
                    for (int i = 0; i < len; i++) {
                        cv = valuesArray[i];
                        if (cv == null || cv.size() < 1)
                            continue;
                        rowId = -1;
                        try {
                            rowId = database.insertOrThrow(name, null, cv);
                        } catch (Exception e) {
                        }
                        affected++;
                    }

                    database.setTransactionSuccessful();
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    database.endTransaction();
                }
                logDebug("bulkInsert total insert:" + affected);
                Context c = getContext();
                c.getContentResolver().notifyChange(uri, null);
            } else {
                Log.w(TAG, "UNKNOW URI while bulkInsert, " + uri);
                affected = viewTableProvider.bulkInsert(uri, valuesArray);
            }
        }
        return affected;
    }


    /**
     * For category, the filter "category not in (<ChannelCategories.getChannelIdList()>)" is ANDed
     * with the caller's where, so from_src=0 becomes "(from_src=0) AND (category not in (...))",
     * and a null where leaves the filter alone. Listed categories are therefore never deleted
     * here. Observers are notified only if rows were removed.
     */
    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        String name = getTableName(uri);
        int affected = 0;
        if (name != null && !TextUtils.isEmpty(name)) {
            if (isCategoryTable(name)) {
                String filter = String.format("  %s not in (%s)  ", "category", ChannelCategories.getChannelIdList());
                where = DatabaseUtilsCompat.concatenateWhere(where, filter);
            }
            Log.w(TAG, "delete -- " + name + ",selection:" + where);
            SQLiteDatabase database = getWritableDb();
            affected = database.delete(name, where, selectionArgs);
            if (affected > 0) {
                Context c = getContext();
                c.getContentResolver().notifyChange(uri, null);
            }
        } else {
            Log.e(TAG, "ERROR URI while delete, " + uri);
            affected = viewTableProvider.delete(uri, where, selectionArgs);
        }
        return affected;
    }

    @Override
    public String getType(Uri uri) {
        return viewTableProvider.getType(uri);
    }

    /**
     * Inserts with the conflict mode taken from the URI. For category, a resolvable name is looked
     * up first: if a row exists, encodeFromSrcKey turns the values into a stamping update, that
     * row is updated, and its rowid is used instead of inserting. The result URI has the rowid
     * appended when it is positive; when insertWithOnConflict returns -1, the bare URI is
     * returned. Observers of the result URI are notified either way.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        String name = getTableName(uri);
        Uri insertedUri = null;
        if (name != null && !TextUtils.isEmpty(name)) {

            long rowId = -1;

            int mode = getConflictMode(uri);

            SQLiteDatabase database = getWritableDb();

            if (isCategoryTable(name)) {
                String catName = resolveNameKey(values);
                if (!TextUtils.isEmpty(catName)) {
                    String where = String.format("(%s = %s)",
                            "name", DatabaseUtils.sqlEscapeString(catName));
                    rowId = findCategoryRowid(name, where, database);
                    logDebug("---insert to update---" + where
                            + "," + rowId);
                    if (rowId > 0) {
                        // fix from_src key
                        encodeFromSrcKey(values);
                        database.update(name, values, where, null);
                    }
                }

            }

            if (rowId < 0) {
                rowId = database.insertWithOnConflict(name, null,
                        values, mode);
            }
            if (rowId > 0) {
                insertedUri = ContentUris.withAppendedId(uri, rowId);
            } else {
                insertedUri = uri;
            }

            if (insertedUri != null) {
                Context c = getContext();
                c.getContentResolver().notifyChange(insertedUri, null);
            }
        } else {
            Log.e(TAG, "ERROR URI while insert, " + uri);
            insertedUri = viewTableProvider.insert(uri, values);
        }
        return insertedUri;
    }

    /**
     * Builds the database helper, then fetches the fallback singleton again and calls its
     * onCreate; returns true.
     */
    @Override
    public boolean onCreate() {
        logDebug("-onCreate-");
        // databases are persistent data storage
        databaseHelper = new DbProviderHelper(getContext());

        viewTableProvider = ChannelContentProvider.getInstance();
        viewTableProvider.onCreate();

        return true;
    }

    /**
     * The inherited query is asked first, and only a null result falls back. A URI without a table
     * name is tried as a join through ChannelContentProvider.getJoinClause, whose clause is passed
     * to db.query as the table. If that is null too, the fallback provider answers. Results from
     * this path are set to watch the URI for changes.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor rs = super.query(uri, projection, selection, selectionArgs,
                sortOrder);
        if (rs == null) {
            String tableName = getTableName(uri);
            if (TextUtils.isEmpty(tableName)) {
                tableName = ChannelContentProvider.getJoinClause(uri);
                if (tableName == null) {
                    rs = viewTableProvider.query(uri, projection, selection,
                            selectionArgs, sortOrder);
                    return rs;
                } else {
                    Log.w(TAG, "uri is ViewTable. name:" + tableName + "|"
                            + Arrays.toString(projection) + "|" + sortOrder);
                }
            }

            SQLiteDatabase db = getDatabase();
            rs = db.query(tableName, projection, selection, selectionArgs,
                    null, null, sortOrder);
            if (rs != null)
                rs.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return rs;
    }

    /**
     * Updates with the conflict mode taken from the URI; unknown URIs go to the fallback provider.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where,
                      String[] selectionArgs) {
        int mode = getConflictMode(uri);
        String name = getTableName(uri);
        int affected = 0;

        if (name != null && !TextUtils.isEmpty(name)) {
            SQLiteDatabase database = getWritableDb();
            affected = database.updateWithOnConflict(name, values, where, selectionArgs,
                    mode);
            Log.w(TAG, "update -- " + name + ",affected count:" + affected
                    + ",selection:" + where + ",selectionArgs:"
                    + Arrays.toString(selectionArgs));
            if (affected > 0) {
                // Inside a transaction no change is sent here; applyBatch sends it after the batch.
                if (!database.inTransaction()) {
                    Context c = getContext();
                    c.getContentResolver().notifyChange(uri, null);
                }
            }
        } else {
            Log.w(TAG, "UNKNOW URI while update, " + uri);
            affected = viewTableProvider.update(uri, values, where,
                    selectionArgs);
        }
        return affected;
    }

}
