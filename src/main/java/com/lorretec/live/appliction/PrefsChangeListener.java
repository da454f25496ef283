/*
 * Keeps static fields in step with the preference file AppPrefs registers it on. When one of five
 * keys changes, the new value is reread through AppPrefs' read helpers and copied into CloudUrls,
 * ApkUpdater, WebServerManager or AppPrefs.debug. Any other key is ignored.
 */
package com.lorretec.live.appliction;

import android.content.SharedPreferences;

import com.lorretec.live.core.cloud.CloudUrls;
import com.lorretec.live.server.ApkUpdater;
import com.lorretec.live.server.WebServerManager;

final class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Each key string must match the one its AppPrefs setter writes; for example, setPort
        // stores "awport", which leads to the WebServerManager.port branch.
        if ("aclist".equals(key)) { CloudUrls.channelListUrl = AppPrefs.readAcList(sharedPreferences) ; }
        else if ("actype".equals(key)) { CloudUrls.channelCategoriesUrl = AppPrefs.readAcType(sharedPreferences) ; }
        else if ("aupapi".equals(key)) { ApkUpdater.versionUrl = AppPrefs.readUpApi(sharedPreferences); }
        else if ("awport".equals(key)) { WebServerManager.port = AppPrefs.readPort(sharedPreferences); }
        else if ("acdebug".equals(key)) { AppPrefs.debug = AppPrefs.readDebug(sharedPreferences) ; }
    }
}
