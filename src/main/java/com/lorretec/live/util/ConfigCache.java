package com.lorretec.live.util;

import android.content.Context;

import com.lorretec.live.data.AdQuery;

/**
 * Ad image URLs of each placement, as the ad file stored them in start_img. The keys are the
 * ad "type" values of that file.
 */
public class ConfigCache {

    public static final String KEY_START_AD_URL = "start";
    public static final String barKey = "bar";
    public static final String listKey = "list";
    public static final String exitKey = "exit";

    /**
     * Returns null when no ad of that placement is stored.
     */
    public static String getConfig(Context context, String key) {
        return AdQuery.getAdImgUrl(context, key);
    }
}
