package com.lorretec.live.host;

import android.content.Context;

import com.galtedex.GamePackageOperation.GameApkRequestData;
import com.lorretec.live.appliction.AppPrefs;
import com.lorretec.live.core.cloud.BackupCloudUrls;
import com.lorretec.live.core.cloud.CloudUrls;
import com.lorretec.live.data.IpLookupTask;
import com.lorretec.live.js.player.GaltedexUrlUtils;
import com.lorretec.live.provider.UpdateChecker;
import com.lorretec.live.server.ApkUpdater;

/**
 * Points every server address setting of the app at one base URL (the stand-in server), keeping
 * each address's path: through the AppPrefs setters that the config screen uses, and for the
 * addresses that only AppPrefs.loadSettings reads, by writing their settings and loading them.
 */
public class Servers {
    /**
     * The setters come first; the values that only loadSettings reads are committed before it
     * runs, so it reads the new ones.
     */
    public static void use(Context ctx, String base) {
        AppPrefs.setAcList(ctx, rehost(CloudUrls.channelListUrl, base));
        AppPrefs.setAcType(ctx, rehost(CloudUrls.channelCategoriesUrl, base));
        AppPrefs.setVersion(ctx, rehost(BackupCloudUrls.versionUrl, base));
        AppPrefs.setBalance(ctx, rehost(BackupCloudUrls.balanceMapUrl, base));
        AppPrefs.setUpApi(ctx, rehost(ApkUpdater.versionUrl, base));
        ctx.getSharedPreferences("acfgc", Context.MODE_PRIVATE).edit()
                .putString("abaseurl", rehost(CloudUrls.getBaseUrl(), base))
                .putString("aupcfg", rehost(ApkUpdater.updateCfgUrl, base))
                .putString("aupcfg2", rehost(ApkUpdater.updateCfgUrl2, base))
                .putString("aadbase", rehost(UpdateChecker.adBaseUrl, base))
                .putString("aiplookup", rehost(IpLookupTask.lookupUrl, base))
                .putString("agameapi", rehost(GameApkRequestData.serverPath, base))
                .putString("aiepg", rehost(GaltedexUrlUtils.playUrlTemplate, base))
                .commit();
        // Reads the committed "acfgc" values into the app's server addresses.
        AppPrefs.loadSettings(ctx);
    }

    static String rehost(String url, String base) {
        // Only the scheme and host part is replaced, and path and query stay. A scheme with
        // capitals leaves the URL as it was. base is a replacement string, so a $ or a backslash
        // in it is read as a group reference or an escape, and it should end without a slash,
        // since the kept path starts with one.
        return url.replaceFirst("^[a-z]+://[^/]+", base);
    }

    public static void setClouds(Context ctx, boolean on) {
        AppPrefs.setClouds(ctx, on);
    }
}
