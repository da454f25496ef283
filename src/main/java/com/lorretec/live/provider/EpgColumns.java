/*
 * Holds the content URI of the epg path, alongside the BaseColumns id names.
 */
package com.lorretec.live.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public interface EpgColumns extends BaseColumns {
    public static Uri EPG_URI = Uri.parse("content://com.otttogether.dbprovider/epg");
}
