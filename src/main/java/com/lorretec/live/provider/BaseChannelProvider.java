/*
 * Abstract ContentProvider that merges bulk row sets into the channel, channelurl, channelgroup
 * and category tables by updating stored rows that match, leaving unmatched rows in the array.
 * Each row can carry a from_src bit: bulkInsert first clears that bit from every stored row, then
 * the update pass sets it again on matched rows, stamps last_update and nulls those array entries.
 * The extra SET assignments are packed into a ContentValues key, because SQLiteDatabase.update
 * writes each key followed by "=?". After a pass, writeTimestamps records the current time per
 * source in the setting table, and subclasses supply the database and the names for other URI
 * codes.
 */
package com.lorretec.live.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.database.DatabaseUtilsCompat;
import android.text.TextUtils;
import android.util.Log;

import java.util.BitSet;
import java.util.Map;

public abstract class BaseChannelProvider extends ContentProvider {
    private static final String TAG = BaseChannelProvider.class.getSimpleName();
    /**
     * Formats to "last_update = strftime('%s','now')"; the doubled percent survives as one, so
     * SQLite writes the current Unix time in seconds.
     */
    static final String LAST_UPDATE_CLAUSE = String.format("%s = strftime('%%s','now')", "last_update");
    static final String FROM_SRC_CLAUSE = String.format("%s = %1$s | %%d", "from_src");
    /**
     * Formats to "UPDATE %s SET from_src = ( ~%d & from_src ) WHERE ( from_src & %2$d = %2$d ) ".
     * With table channel and 4, it clears bit 4 on every channel row that holds it and keeps the
     * other bits; SQLite binds & tighter than =.
     */
    static final String UPDATE_FROM_SRC_SQL = String.format("UPDATE %%s SET %s = ( ~%%d & %1$s ) WHERE ( %1$s & %%2$d = %%2$d ) ", "from_src");

    String caseTemplate = "case ifnull(%s,0) where %s then %s else %1$s end";

    /**
     * This matcher is shared with subclasses through registerUri, so their codes must stay
     * distinct; codes 1 to 4 are taken here.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static void log(Object msg) {
        Log.d(TAG, Thread.currentThread().getName() + " thread " + android.os.Process.myPid() + ":" + msg);
    }

    static {
        registerUri("channel", 1);
        registerUri("channelurl", 2);
        registerUri("channelgroup", 3);
        registerUri("category", 4);
    }

    static void registerUri(String path, int code) {
        URI_MATCHER.addURI("com.otttogether.dbprovider", path, code);
    }

    /**
     * Returns the stamp assignments for an update: last_update is set either to the row's own
     * value as a SQL literal or to now, then from_src is ORed with the bit. Source 2 without
     * last_update gives "last_update = strftime('%s','now') , from_src = from_src | 2".
     */
    private String buildUpdateClause(ContentValues values, int from_src) {
        String last_update_clause;
        String fromClause = String.format(FROM_SRC_CLAUSE, from_src);
        if (values.containsKey("last_update")) {
            last_update_clause = "last_update" + "=" + toSqlLiteral(values
                    .get("last_update")) + " , " + fromClause;
        } else {
            last_update_clause = LAST_UPDATE_CLAUSE + " , " + fromClause;
        }
        return last_update_clause;
    }

    /**
     * null becomes NULL and numbers are written as they are. Anything else is quoted by
     * sqlEscapeString, so it's becomes 'it''s'.
     */
    private static String toSqlLiteral(Object value) {
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Number) {
            return String.valueOf(value);
        }
        return DatabaseUtils.sqlEscapeString(value.toString());
    }

    int getFromSrc(ContentValues values, int def) {
        Integer from_src = values.getAsInteger("from_src");
        return from_src != null ? from_src : def;
    }

    /**
     * Rewrites each per-source column of the row in place via mergeSuffixedColumn and returns the
     * source. With a missing or zero from_src, the row is left untouched.
     */
    int updateFromSrcColumns(ContentValues values, String[] fromSrcColumns) {
        int from_src = getFromSrc(values, 0);
        if (from_src != 0) {
            for (String key : fromSrcColumns) {
                mergeSuffixedColumn(values, from_src, key);
            }
        } else {
            log("def insert:" + from_src);
        }
        return from_src;
    }

    /**
     * Updates stored rows that equal this one in every column except from_src and last_update,
     * adding its source bit and a new last_update. Returns 0 when no column is left to compare.
     */
    int tryUpdateFromOnly(SQLiteDatabase database, ContentValues values, String table) {
        int from_src = getFromSrc(values, 0);
        String where = null, key = null;
        ContentValues valCopy = new ContentValues(values);
        valCopy.remove("from_src");
        valCopy.remove("last_update");
        String[] selectionArgs = null;
        int affected = 0;
        if (valCopy.size() >= 1) {
            int i = 0;
            selectionArgs = new String[valCopy.size()];
            for (Map.Entry<String, Object> entry : valCopy.valueSet()) {
                key = entry.getKey();
                where = DatabaseUtilsCompat.concatenateWhere(where, key + "=?");
                selectionArgs[i++] = valCopy.getAsString(key);
            }

            // SET needs a real column, so the last compared column gets its own value back, with
            // the stamp placed before it in the key; update then writes "last_update = ...,
            // from_src = from_src | 2 , k=?" for that last key k.
            String lastUpdateClause = buildUpdateClause(values, from_src);
            ContentValues updateValues = new ContentValues();
            updateValues.put(lastUpdateClause + " , " + key, selectionArgs[selectionArgs.length - 1]);
            affected = database.update(table, updateValues, where, selectionArgs);
        }
        return affected;
    }

    /**
     * Tries each row on all its columns, collects the source bits, and nulls every matched entry
     * so only unmatched rows remain; it then writes one setting timestamp per bit.
     */
    int tryUpdateAllFromOnly(SQLiteDatabase database, ContentValues[] valuesArray, String table) {
        BitSet bitFlag = new BitSet();
        int total = 0;
        int affected;
        for (int i = 0; i < valuesArray.length; i++) {
            Integer from_src = valuesArray[i].getAsInteger("from_src");
            // A negative from_src makes BitSet.set throw IndexOutOfBoundsException.
            if (from_src != null)
                bitFlag.set(from_src);
            affected = tryUpdateFromOnly(database, valuesArray[i], table);
            if (affected > 0) {
                total += affected;
                valuesArray[i] = null;
            }
        }
        log("total tryUpdateFromOnly column count:" + total);
        writeTimestamps(database, table, bitFlag);
        return total;
    }

    /**
     * A blank key, such as channelgroup's null conflict column, means rows are matched on all
     * their columns instead of one.
     */
    int dispatchBulkUpdate(SQLiteDatabase database, ContentValues[] valuesArray, String table, String key, String[] keys) {
        int total = 0;
        log("check count:" + valuesArray.length + "," + table);
        if (TextUtils.isEmpty(key)) {
            total = tryUpdateAllFromOnly(database, valuesArray, table);
        } else {
            total = bulkUpdateByKey(database, valuesArray, table, key, keys);
        }
        return total;
    }

    /**
     * Returns the SET values for an update by conflict column, or null if nothing else is left to
     * write. The caller's row is first converted to per-source columns. For example, channel row
     * {name, idx=3, from_src=2} becomes {name, idx2="3", from_src}; the copy keeps only idx2,
     * whose key gets the stamp: "last_update = strftime('%s','now') , from_src = from_src | 2 ,
     * idx2".
     */
    ContentValues prepareUpdateValues(ContentValues values, String conflictColumn, String[] fromSrcColumns) {
        int from_src = updateFromSrcColumns(values, fromSrcColumns);
        ContentValues valuesCopy = new ContentValues(values);
        valuesCopy.remove(conflictColumn);
        valuesCopy.remove("from_src");
        valuesCopy.remove("last_update");
        String firstKey = ContentValuesHelper.getFirstKey(valuesCopy);
        if (!TextUtils.isEmpty(firstKey)) {
            String last_update_clause = buildUpdateClause(values, from_src);
            String value = valuesCopy.getAsString(firstKey);
            valuesCopy.remove(firstKey);
            valuesCopy.put(last_update_clause + " , " + firstKey, value);
        } else {
            valuesCopy = null;
        }
        return valuesCopy;
    }

    protected abstract SQLiteDatabase getWritableDb();

    protected abstract String tableNameForId(int id);

    String getNameValue(ContentValues values) {
        return values.getAsString("name");
    }

    String putName(ContentValues values, String name) {
        values.put("name", name);
        return name;
    }

    public String getTableName(Uri uri) {
        String name = null;
        switch (URI_MATCHER.match(uri)) {
            case 1:
                name = "channel";
                break;
            case 2:
                name = "channelurl";
                break;
            case 3:
                name = "channelgroup";
                break;
            case 4:
                name = "category";
                break;
            case 5:
                name = "start_img";
                break;
            default:
                name = tableNameForId(URI_MATCHER.match(uri));
                break;
        }
        return name;
    }


    void writeSettingTimestamp(SQLiteDatabase database, String updateFromTable) {
        String sql = String.format("REPLACE INTO [%s]([%s],[%s]) VALUES('%s', strftime( '%%s', 'now' ) );", "setting", "key", "value", updateFromTable);
        database.execSQL(sql);
    }

    /**
     * Bit 0 stamps the table name and any other bit b stamps the name plus b, so bits {0, 4} on
     * channel write the keys channel and channel4. With no bits set, the plain name is stamped
     * once.
     */
    void writeTimestamps(SQLiteDatabase database, String table,
                         BitSet bitFlag) {
        int last = -1;
        String updateFromTable;
        while ((last = bitFlag.nextSetBit(last + 1)) >= 0) {
            updateFromTable = last == 0 ? table : table + last;
            log("bulkInsert updateFrom last:" + updateFromTable);
            writeSettingTimestamp(database, updateFromTable);
        }
        if (bitFlag.cardinality() <= 0) {
            log("bulkInsert updateFrom last:" + table);
            writeSettingTimestamp(database, table);
        }
    }

    /**
     * Moves a value between column key and its per-source twin key+from_src (idx with source 2
     * gives idx2). If only the twin is present, source 1 copies it to key. If only key is present,
     * it is copied to the twin and removed unless the source is 1, so source 1 keeps both. If both
     * or neither are present, nothing changes. Returns true only in the first case.
     */
    boolean mergeSuffixedColumn(ContentValues values, int from_src, String key) {
        String keySuffixed = key + from_src;
        String asString = values.getAsString(key);
        String suffixedStr = values.getAsString(keySuffixed);
        boolean hasKey = values.containsKey(key);
        boolean hasSuffixed = values.containsKey(keySuffixed);
        if (hasSuffixed && !hasKey) {
            if (from_src == 1) {
                values.put(key, suffixedStr);
            }
        } else if (!hasSuffixed && hasKey) {
            values.put(keySuffixed, asString);
            if (from_src != 1) {
                values.remove(key);
            }
        } else if (hasSuffixed || hasKey) {
            log("all exist.");
        }
        return hasSuffixed && !hasKey;
    }

    boolean isCategoryTable(String table) {
        return "category".equals(table);
    }

    int bulkUpdateByKey(SQLiteDatabase database, ContentValues[] valuesArray, String table, String conflictColumn, String[] fromSrcColumns) {
        String where;
        String[] selectionArgs;
        int affected;
        int total = 0;
        boolean categoryTable = isCategoryTable(table);

        BitSet bitFlag = new BitSet();
        for (int i = 0; i < valuesArray.length; i++) {
            ContentValues values = valuesArray[i];
            Integer from_src = values.getAsInteger("from_src");

            if (from_src != null)
                bitFlag.set(from_src);

            // resolveNameKey also rewrites name to the resolved value, which then serves as the
            // key. For such rows every category column, plain and per-source, is dropped, so the
            // stored values are kept.
            if (categoryTable) {
                if (!TextUtils.isEmpty(resolveNameKey(values))) {
                    removeSuffixedColumns(values, "category");
                    values.remove("category");
                }
            }
            ContentValues updateValues = prepareUpdateValues(values, conflictColumn, fromSrcColumns);
            if (updateValues == null) {
                continue;
            }
            where = conflictColumn + "=? ";
            selectionArgs = new String[]{values.getAsString(conflictColumn)};

            affected = database.update(table, updateValues, where, selectionArgs);


            if (affected > 0) {
                total += affected;
                valuesArray[i] = null;
                // Several stored rows shared the key and all of them were updated; every row
                // except the first rowid the subquery returns is deleted. The WHERE appears twice,
                // so the key is bound twice.
                if (affected > 1) {
                    String deleteWhere = where + " AND _rowid_<>(SELECT _rowid_ FROM " + table
                            + " WHERE " + where + " limit 0,1 )";
                    log("isDbLockedByCurrentThread:" + database.isDbLockedByCurrentThread());
                    int ret = database.delete(table, deleteWhere,
                            new String[]{selectionArgs[0], selectionArgs[0]});
                    log(" warn , has same data "
                            + " delete :" + deleteWhere + ", count:" + ret);
                }
            }

        }
        log("total update count:" + total);
        writeTimestamps(database, table, bitFlag);
        return total;
    }

    String resolveNameKey(ContentValues values) {
        String catName = getNameValue(values);
        if (!TextUtils.isEmpty(catName)) {
            catName = ChannelCategories.resolveChannelName(catName);
            if (!TextUtils.isEmpty(catName)) {
                catName = putName(values, catName);
                return catName;
            }
        }
        return null;
    }

    /**
     * i halves from 0x800 down to 1, so twelve names are removed: key2048, key1024 and so on down
     * to key1.
     */
    void removeSuffixedColumns(ContentValues values, String key) {
        for (int i = 0x800; i > 0; i >>= 1) {
            values.remove(key + i);
        }
    }

    /**
     * The URI picks the table, its conflict column and its per-source columns; unknown URIs and
     * empty arrays return 0 without touching the database. In one transaction, the first row's bit
     * is cleared across the table, then matching rows are updated, which sets the bit on them
     * again, so stored rows missing from the batch lose it. An SQLException skips
     * setTransactionSuccessful, and endTransaction then rolls back. The result is always 0;
     * matches show up as null entries in the array.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] valuesArray) {
        int flag = URI_MATCHER.match(uri);
        int total = 0;
        String table = null;
        String conflictColumn = null;
        String queryParameter = uri.getQueryParameter("dropOld");
        String[] fromSrcColumns = null;
        switch (flag) {
            case 1:
                table = "channel";
                conflictColumn = "name";
                fromSrcColumns = new String[]{"channelId", "idx"};
                break;
            case 2:
                table = "channelurl";
                conflictColumn = "url";
                fromSrcColumns = new String[]{"channelId"};
                break;
            case 3:
                table = "channelgroup";
                fromSrcColumns = new String[]{};
                break;
            case 4:
                table = "category";
                conflictColumn = "name";
                fromSrcColumns = new String[]{"category", "idx"};
                break;
            default:
                return total;
        }
        if (valuesArray.length < 1)
            return total;
        SQLiteDatabase database = getWritableDb();
        try {
            database.beginTransaction();
            String sql;
            // Only the first row's from_src is checked; all rows are assumed to come from the same
            // source.
            Integer from_src = valuesArray[0].getAsInteger("from_src");
            if (from_src != null && from_src > 0) {
                sql = String.format(UPDATE_FROM_SRC_SQL, table, from_src);
                // category rows with the maximal source flag are left untouched
                if (isCategoryTable(table)) {
                    sql += " and from_src <> " + Integer.MAX_VALUE;
                }
                log("isDbLockedByCurrentThread:" + database.isDbLockedByCurrentThread());
                database.execSQL(sql);
            }
            dispatchBulkUpdate(database, valuesArray, table, conflictColumn, fromSrcColumns);
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return 0;
    }

    /**
     * Readies a row for updating a stored category row. category, name and from_src are dropped,
     * and for a non-zero source " from_src = from_src | N , " is prepended to the getFirstKey key,
     * so the update ORs the bit in. The row is changed in place.
     */
    ContentValues encodeFromSrcKey(ContentValues values) {
        Integer from_src = values.getAsInteger("from_src");
        values.remove("category");
        values.remove("name");
        values.remove("from_src");
        // fix from_src key
        if (from_src != null) {
            if (from_src != 0) {
                String firstKey = ContentValuesHelper.getFirstKey(values);
                if (!TextUtils.isEmpty(firstKey)) {
                    log("temp key:" + firstKey);
                    Object value = values.get(firstKey);
                    values.remove(firstKey);
                    values.put(String.format(" %s = %s | %d , ", "from_src", "from_src", from_src) + firstKey,
                            String.valueOf(value));
                }
            }
        }
        return values;
    }
}
