package com.lorretec.live.appliction;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lorretec.live.cache.TextCache;
import com.lorretec.live.core.cloud.EpgLoader;
import com.lorretec.live.util.ChannelUtils;
import com.c.a.a.a.b.c;
import com.c.a.b.g_2;
import com.c.a.b.j;

import java.util.HashMap;
import java.util.Map;

public class OttApplication extends Application {

    public static String deviceId ;
    public static PackageInfo packageInfo;
    public static Map cache = new HashMap();

    @Override
    public void onCreate() {
        deviceId = ChannelUtils.getChannel();
        j config = new j(this);
        config.a(new c());
        config.a(5 * 1024 * 1024);
        g_2.a().a(config.a());
        TextCache.setCacheDir(this);
        EpgLoader.initSevenZip(getApplicationContext());
        AppPrefs.loadSettings(this) ;
        try { packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0); }
        catch (PackageManager.NameNotFoundException ex) { ex.printStackTrace(); }

        super.onCreate();
        g_2.a().b();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        g_2.a().f();
    }
}
