/*
 * Holds the content URI of the url_decode path, alongside the BaseColumns id names.
 */
package com.lorretec.live.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public interface UrlDecodeColumns extends BaseColumns {
    public static Uri URL_DECODE_URI = Uri
            .parse("content://com.otttogether.dbprovider/url_decode");
}
