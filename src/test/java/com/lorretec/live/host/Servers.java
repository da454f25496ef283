package com.lorretec.live.host;

import android.content.Context;

import com.lorretec.live.appliction.AppPrefs;

/**
 * Points every server address setting of the app at one base URL (the stand-in server), through
 * the same AppPrefs setters that the config screen uses.
 */
public class Servers {
    public static void use(Context ctx, String base) {
        AppPrefs.setAcList(ctx, base + "/cap-video-api/channel/list");
        AppPrefs.setAcType(ctx, base + "/cap-video-api/channel/categories");
        AppPrefs.setVersion(ctx, base + "/cloudlist/version.dat");
        AppPrefs.setBalance(ctx, base + "/cloudlist/balance_map.dat");
        AppPrefs.setUpApi(ctx, base + "/update/version.dat");
    }

    public static void setClouds(Context ctx, boolean on) {
        AppPrefs.setClouds(ctx, on);
    }
}
