/*
 * Keeps two expiring text caches, the version list and the balance map (expiry arguments 300 and
 * 120), shared through one instance, and turns server-relative paths into full URLs. resolveUrl
 * leaves any URL with a scheme alone. For other paths, pickBalanceServer reads the cached map and
 * picks one entry of its "maps" array at random, then joinUrl prefixes the path with that server
 * plus "cloudlist". Any JSON problem gives an empty prefix, and the path is then returned
 * unchanged.
 */
package com.lorretec.live.core.cloud;

import android.text.TextUtils;
import android.util.Log;

import com.lorretec.live.cache.TextCache;
import com.lorretec.live.util.AppLog;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudConfig {
    static final String TAG = CloudConfig.class.getSimpleName();
    private TextCache versionFile = new VersionFile(this, 300L, BackupCloudUrls.getVersionUrl(), "version.dat");
    private TextCache balanceFile = new BalanceFile(this, 120L, BackupCloudUrls.getBalanceMapUrl(), "balance.dat");

    public static CloudConfig getInstance() {
        return CloudConfigHolder.instance;
    }

    public static String resolveUrl(String requestUrl) {
        // URI.create throws IllegalArgumentException for malformed text; it is not caught here and
        // reaches the caller.
        if (TextUtils.isEmpty(URI.create(requestUrl).getScheme())) {
            String prefix = getBalanceServer();
            log("http url prefix :" + prefix);
            requestUrl = joinUrl(prefix, requestUrl);
        }
        return requestUrl;
    }

    private static String joinUrl(String prefix, String requestUrl) {
        if (!TextUtils.isEmpty(prefix) && !TextUtils.isEmpty(requestUrl)) {
            if (!prefix.endsWith("/")) {
                prefix = prefix + "/";
            }
            String url = prefix + "cloudlist";
            if (!requestUrl.startsWith("/")) {
                url = url + "/";
            }
            return url + requestUrl;
        }
        return requestUrl;
    }

    static void log(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static String pickBalanceServer() throws JSONException {
        String maps = getInstance().loadBalanceMap();
        // An empty or missing cached map gives "", which makes resolveUrl leave the path as is.
        if (!TextUtils.isEmpty(maps)) {
            JSONObject json = new JSONObject(maps);
            if (!json.has("maps")) {
                return "";
            }
            JSONArray balanceList = json.getJSONArray("maps");
            // Math.random() is below 1, so the index always falls in 0..length-1; with three
            // servers, 0.7 gives 2.1, truncated to 2. An empty array makes getString(0) throw
            // JSONException, which getBalanceServer turns into "".
            int random = (int) (Math.random() * balanceList.length());
            String myBalance = balanceList.getString(random);
            AppLog.logInfo(TAG, "907635 balance http: " + myBalance + ",  index:" + random);
            return myBalance;
        }
        return "";
    }

    /**
     * Wraps pickBalanceServer and turns JSON and cast errors into "".
     */
    public static String getBalanceServer() {
        try {
            return pickBalanceServer();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        } catch (ClassCastException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String loadBalanceMap() {
        return this.balanceFile.get();
    }

    public String loadVersions() {
        return this.versionFile.get();
    }
}
