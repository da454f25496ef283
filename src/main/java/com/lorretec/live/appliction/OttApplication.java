/*
 * Sets up process-wide state at application start. It records ChannelUtils.getChannel() as
 * deviceId and configures the shared ImageLoader with MD5-named disk cache files. It also points
 * TextCache at this application, initialises EpgLoader with the application context, loads
 * AppPrefs and caches this package's PackageInfo.
 */
package com.lorretec.live.appliction;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lorretec.live.cache.TextCache;
import com.lorretec.live.core.cloud.EpgLoader;
import com.lorretec.live.util.ChannelUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.Map;

public class OttApplication extends Application {

    public static String deviceId ;
    public static PackageInfo packageInfo;
    public static Map cache = new HashMap();

    @Override
    public void onCreate() {
        deviceId = ChannelUtils.getChannel();
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 5 * 1024 * 1024 = 5,242,880 bytes of disk cache.
        config.diskCacheSize(5 * 1024 * 1024);
        ImageLoader.getInstance().init(config.build());
        TextCache.setCacheDir(this);
        EpgLoader.initSevenZip(getApplicationContext());
        // Running here fills the static URL, port and flag fields from stored values before any
        // activity starts.
        AppPrefs.loadSettings(this) ;
        // If the lookup fails, the trace is printed and packageInfo stays null.
        try { packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0); }
        catch (PackageManager.NameNotFoundException ex) { ex.printStackTrace(); }

        super.onCreate();
        ImageLoader.getInstance().isInited();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ImageLoader.getInstance().getDiskCache();
    }
}
