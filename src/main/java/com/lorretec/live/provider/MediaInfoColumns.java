/*
 * Holds the content URI of the mediaInfo path, alongside the BaseColumns id names.
 */
package com.lorretec.live.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public interface MediaInfoColumns extends BaseColumns {
    public static Uri MEDIA_INFO_URI = Uri.parse("content://com.otttogether.dbprovider/mediaInfo");
}
