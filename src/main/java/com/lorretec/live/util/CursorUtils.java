package com.lorretec.live.util;

import android.database.Cursor;

/**
 * Reads the first column of a query's first row, and closes the cursor.
 */
public class CursorUtils {

    public static void closeCursor(Cursor c) {
        if (c != null && !c.isClosed()) {
            c.close();
        }
    }

    /**
     * Returns defVal when the cursor is null, empty or the value is null.
     */
    public static long readLong(Cursor c, long defVal) {
        try {
            if (c != null && c.moveToFirst() && !c.isNull(0)) {
                return c.getLong(0);
            }
            return defVal;
        } finally {
            closeCursor(c);
        }
    }

    public static String readString(Cursor c, String defVal) {
        try {
            if (c != null && c.moveToFirst() && !c.isNull(0)) {
                return c.getString(0);
            }
            return defVal;
        } finally {
            closeCursor(c);
        }
    }
}
