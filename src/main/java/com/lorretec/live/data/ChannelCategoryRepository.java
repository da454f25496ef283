/*
 * Reads and writes category rows and stored-channel rows through the content provider, filtered by
 * the source bits in AppPrefs.level. loadCategories fills a CategoryHolder. setChannelStored and
 * isChannelStored share the category value -49999 to add, remove and test stored channels.
 */
package com.lorretec.live.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorretec.live.appliction.AppPrefs;
import com.lorretec.live.provider.DBProvider;
import com.lorretec.live.util.AppLog;
import com.lorretec.live.util.CursorUtils;

/**
 * The items of the category channels and favorite channels.
 *
 */
public class ChannelCategoryRepository extends ChannelQueryBase {
    static final String TAG = ChannelCategoryRepository.class.getSimpleName();
    /**
     * Yields "from_src & %d = %1$d", which becomes a bit test once formatted with a source. A
     * source of 4 gives "from_src & 4 = 4", while 0 gives "from_src & 0 = 0", which matches every
     * row.
     */
    public static final String SOURCE_FILTER_FORMAT = String.format("%s & %%d = %%1$d", "from_src");
    static String[] COUNT_COLUMNS = new String[] {
        String.format("count(_rowid_) as %s", "_count")
    };

    /**
     * Counts the category rows that pass the source bit test, passing the count(_rowid_) cursor to
     * CursorUtils.readLong together with 0.
     */
    public static long getCategoryCount(Context context, int source) {
        String where = String.format(SOURCE_FILTER_FORMAT, source);
        logDebug("getCategoryCount:" + where);
        return CursorUtils.readLong(context.getContentResolver().query(DBProvider.CATEGORY_URI,
              COUNT_COLUMNS, where, null, null),
              0);
    }

    static String[] CATEGORY_NAMES = {"自定义频道", "常用频道"};

    /**
     * Loads the current level's categories ordered by idx, skipping the two names in
     * CATEGORY_NAMES. Each row becomes a ChannelUrlItem whose url is the level's category column
     * and whose channelId is the name. A null cursor leaves holder unchanged.
     */
    public static void loadCategories(Context context, CategoryHolder holder) {
        String where = ChannelQueryBase.getCurrentSelection() + " and "
                + String.format("%s not in ('%s','%s')", "name", CATEGORY_NAMES[0], CATEGORY_NAMES[1]);
                 String[] projection = getCategoryColumns();

        AppLog.logInfo("Tag", "907635 getCategory() where:" + where);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DBProvider.CATEGORY_URI,
                   projection, where, null,  "idx");
            if (cursor == null) {
                return;
            }

            // Sized to the row count so that index stays in range. categoryIds keeps query order,
            // while categories is keyed by getUrlRowid cast to int.
            holder.categoryIds = new int[cursor.getCount()];

            int index = 0;
            while (cursor.moveToNext()) {
                final ChannelUrlItem categoryInfo = new ChannelUrlItem();
                categoryInfo.setUrl(cursor.getString(cursor.getColumnIndex("category")));
                categoryInfo.setChannelId(cursor.getString(cursor.getColumnIndex("name")));
                holder.categoryIds[index] = (int)categoryInfo.getUrlRowid();
                holder.categories.append((int)categoryInfo.getUrlRowid(), categoryInfo);
                index++;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * When follow is true, inserts a row tagged category -49999 with the source in from_src.
     * Otherwise, deletes every -49999 row for that channelId, whatever its from_src.
     */
    public static void setChannelStored(Context context, String channelId, boolean follow, int category) {
        if (follow) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("category", "-49999");
            contentValues.put("channelId", channelId);
            contentValues.put("from_src", category);
            context.getContentResolver().insert(DBProvider.CHANNEL_GROUP_URI, contentValues);
        } else {
            // delete follow channel
            context.getContentResolver().delete(DBProvider.CHANNEL_GROUP_URI, "channelId=" + channelId + " and category= -49999", null);
        }
    }

    private static void logDebug(Object message) {
        android.util.Log.d(TAG, String.valueOf(message));
    }

    public static boolean isChannelStored(Context context, String channelId) {
        String where = "channelId=" + channelId + " and category= -49999";
        where = where + " and " + ChannelRepository.getCurrentSelection();
        AppLog.logInfo(TAG, "907635 isChannelStore() ====> where:" + where);
        Cursor cursor =   context.getContentResolver().query(DBProvider.CHANNEL_GROUP_URI, null, where, null, null);
        if (cursor != null) {
            boolean stored = cursor.moveToNext();
            cursor.close();
            return stored;
        } else {
            return false;
        }

    }

    private static String[] getCategoryColumns() {
        return new String[] {
              "name",
              getCategoryColumn()
        };
    }

    /**
     * Aliased to category, so loadCategories reads one column name at any level; level 2 selects
     * "category2 as category".
     */
    private static String getCategoryColumn() {
        return "category" + AppPrefs.level + " as category";
    }

}
