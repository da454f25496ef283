/*
 * Loads channel-list text. In cloud mode it reads the local file that EpgLoader unpacks; otherwise
 * it uses the fixed API URL. A failed fetch returns null.
 */
package com.lorretec.live.core.cloud;

import android.util.Log;

import com.lorretec.live.appliction.AppPrefs;

public class ChannelListLoader {
    public static String load() {
        String requestUrl;
        if (AppPrefs.cloudsEnabled) {
            requestUrl = BackupCloudUrls.getChannelListPath();
        } else {
            requestUrl = CloudUrls.getChannelListUrl();
        }
        Log.d("tag", "==>getChanels() requestUrl: " + requestUrl);
        return HttpFetcher.fetchSafe(requestUrl);
    }
}
