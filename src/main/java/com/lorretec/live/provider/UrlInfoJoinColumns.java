/*
 * Contract for the url_info_channel_url_join URI with table-qualified column names.
 * CHANNEL_URL_ROWID formats to "channelurl._rowid_ as _id", which exposes channelurl's rowid under
 * the _id name that CursorAdapter requires.
 */
package com.lorretec.live.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public interface UrlInfoJoinColumns extends BaseColumns, EpgColumns2, CategoryColumns {

    public static Uri URL_INFO_JOIN_URI = Uri.parse("content://com.otttogether.dbprovider/url_info_channel_url_join");
    public static String CHANNEL_URL_ROWID = String.format("%s.%s", "channelurl", "_rowid_ as _id");
    public static String CHANNEL_URL_UPDATE = String.format("%s.%s", "channelurl", "last_update");
    public static String CHANNEL_URL_INFO_UPDATE = String.format("%s.%s", "channel_url_info", "last_update");

}
