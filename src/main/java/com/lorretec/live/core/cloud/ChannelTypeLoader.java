/*
 * Loads channel-category text. In cloud mode it reads the local file that EpgLoader unpacks;
 * otherwise it uses the fixed categories URL. A failed fetch through HttpFetcher yields null.
 */
package com.lorretec.live.core.cloud;

import android.util.Log;

import com.lorretec.live.appliction.AppPrefs;

public class ChannelTypeLoader {
    public static String load() {
        String requestUrl;
        if (AppPrefs.cloudsEnabled) {
            requestUrl = BackupCloudUrls.getCategoriesPath();
        } else {
            requestUrl = CloudUrls.getChannelCategoriesUrl();
        }
        Log.d("tag", "==>getChanelType() requestUrl: " + requestUrl);
        return HttpFetcher.fetchSafe(requestUrl);
    }
}
