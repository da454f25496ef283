/*
 * Looks up the start-image row of the given type and returns its description column, or null when
 * there is no cursor or no row. The cursor is closed before the result is logged and returned.
 */
package com.lorretec.live.data;

import android.content.Context;
import android.database.Cursor;

import com.lorretec.live.provider.DBProvider;
import com.lorretec.live.util.AppLog;
import com.lorretec.live.util.CursorUtils;

/**
 *
 * Ad Image data access components.
 *
 */
public class AdQuery extends ChannelQueryBase {
    static final String TAG = AdQuery.class.getSimpleName();

    public static String getAdImgUrl(Context context, String type) {
        Cursor cursor = context.getContentResolver().query(DBProvider.START_IMG_URI,
              new String[] {"description"}, "type=?",
              new String[] { type}, null);

        String urls = null;
        try {
            if (cursor != null && cursor.getCount() > 0) {
                // Rewinds to before the first row, so moveToNext lands on row 0 even if the cursor
                // was already moved.
                cursor.moveToPosition(-1);
                if (cursor.moveToNext()) {
                    urls = cursor.getString(cursor.getColumnIndex("description"));
                }
            }
        } finally {
            CursorUtils.closeCursor(cursor);
        }
        AppLog.logDebug(TAG, "getAdImgUrl() type:" + type + ", urls:" + urls);
        return urls;
    }
}
