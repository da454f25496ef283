/*
 * Key/value settings store backed by the provider's setting table. putValue first updates the row
 * whose key matches and inserts only when no row changed. It returns either the changed-row count
 * or the new row id; a constraint failure is printed and yields 0. Reads select the value column
 * by exact key.
 */
package com.lorretec.live.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.util.Log;

import com.lorretec.live.provider.DBProvider;
import com.lorretec.live.util.CursorUtils;

public class SettingStore extends ChannelQueryBase {
    final static String tag = SettingStore.class.getSimpleName();

    static Uri settingUri = Uri.parse("content://com.otttogether.dbprovider/setting?conflict=5");

    static String[] projection = {"value"};
    /**
     * Brackets quote the column name, giving "[key]=?".
     */
    static String keyWhere = String.format(
            "[%s]=?", "key");

    /**
     * Expands to " [key]=?  and [value]<>? ", matching a key's row only when its stored value
     * differs from the second argument.
     */
    static String valueChangedWhere = String.format(
            " %s and [%s]<>? ", keyWhere, "value");

    public static long putValue(Context context, String key, String value) {
        long id=0;
        try {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);
            logMessage("updateValue:" + key + "=" + value);
            id = context.getContentResolver().update(DBProvider.SETTING_URI, values, keyWhere, new String[]{key});
            if (id<1){
               id= ContentUris.parseId(context.getContentResolver().insert(DBProvider.SETTING_URI,values));
            }
        }catch (SQLiteConstraintException e){
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Returns an open cursor that the caller must close.
     */
    public static Cursor queryValue(Context context, String key) {
        return queryColumns(context, key, projection);
    }

    public static Cursor queryColumns(Context c, String key, String[] cols) {
        return c.getContentResolver().query(
                DBProvider.SETTING_URI,
                cols,
                keyWhere,
                new String[]{key}, null);
    }

    private static void logMessage(Object msg) {
        Log.d(tag,String.valueOf(msg));
    }

    /**
     * Reads the value column of the key's row, with null passed as the default.
     */
    public static String getValue(Context context, String key){
        return CursorUtils.readString(queryColumns(context,key,projection),null);
    }
}
