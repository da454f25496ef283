/*
 * Contract for the channel_url_join URI. For channelId, last_update and from_src, it gives a
 * table-qualified name in both channelurl and channel, so a join can tell them apart.
 */
package com.lorretec.live.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public interface ChannelUrlJoinColumns extends BaseColumns, FullChannelColumns,CategoryColumns {
    public static Uri CHANNEL_URL_JOIN_URI = Uri.parse("content://com.otttogether.dbprovider/channel_url_join");

    /**
     * Each constant formats to table.column, for example "channelurl.channelId".
     */
    public static String CHANNEL_URL_CHANNEL_ID = String.format("%s.%s","channelurl","channelId");
    public static String CHANNEL_URL_LAST_UPDATE = String.format("%s.%s","channelurl","last_update");
    public static String CHANNEL_URL_FROM_SRC = String.format("%s.%s","channelurl","from_src");

    public static String CHANNEL_ID = String.format("%s.%s","channel","channelId");
    public static String CHANNEL_LAST_UPDATE = String.format("%s.%s","channel","last_update");
    public static String CHANNEL_FROM_SRC = String.format("%s.%s","channel","from_src");
}
