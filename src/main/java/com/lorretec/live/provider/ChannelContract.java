/*
 * Holds the content URIs of one provider authority and the column lists used to read its channel
 * view. The three query methods chain together: queryChannels supplies the default channel
 * projection, queryChannelsWithColumns adds a channelId sort order, and queryChannelsWithSort gets
 * the context's ContentResolver and runs the query against channelUri.
 */
package com.lorretec.live.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class ChannelContract {
    public static Uri channelUri = Uri
            .parse("content://com.otttogether.dbprovider/channel_v");
    public static Uri channelUrlUri = Uri
            .parse("content://com.otttogether.dbprovider/channelurl_v");
    public static Uri categoryUri = Uri
            .parse("content://com.otttogether.dbprovider/category_v");
    public static Uri versionUri = Uri
            .parse("content://com.otttogether.dbprovider/version");
    public static Uri settingUri = Uri
            .parse("content://com.otttogether.dbprovider/setting");
    public static Uri  sourceUri = Uri.parse("content://com.otttogether.dbprovider/source");
    /**
     * Default projection used by queryChannels; each name must be a column of the channel_v view
     * or the query fails.
     */
    static final String[] channelColumns = new String[]{"channelId", "name",
            "province", "oid", "idx"};
    static final String[] categoryColumns = new String[]{"category", "name",
            "mode", "idx"};
    static final String[] channelUrlColumns = new String[]{"channelId", "url",
            "idx"};

    public static Cursor queryChannels(Context ctx, String where, String[] whereArgs) {
        return queryChannelsWithColumns(ctx, channelColumns, where, whereArgs);
    }

    public static Cursor queryChannelsWithColumns(Context ctx, String[] columns, String where, String[] whereArgs) {
        return queryChannelsWithSort(ctx, columns, where, whereArgs, "channelId");
    }

    public static Cursor queryChannelsWithSort(Context ctx, String[] columns, String where, String[] whereArgs, String sortOrder) {
        ContentResolver cr = ctx.getContentResolver();
        // Returns whatever the resolver returns, which can be null; the caller owns the cursor and
        // must close it.
        return cr.query(channelUri, columns, where, whereArgs, sortOrder);
    }

}
