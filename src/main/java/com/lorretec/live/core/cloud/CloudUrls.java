/*
 * Base holder of the non-cloud API addresses: channel list, categories, and the base URL that
 * ProgramGuide extends with the program-list path. The fields are public and mutable, and the
 * getters return their current values.
 */
package com.lorretec.live.core.cloud;

public abstract class CloudUrls {
    public static String channelListUrl = "http://203.0.113.10/cap-video-api/channel/list";
    public static String channelCategoriesUrl = "http://203.0.113.10/cap-video-api/channel/categories";

    public static String baseUrl = "http://203.0.113.10/cap-video-api";

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String getChannelListUrl() {
        return channelListUrl;
    }

    public static String getChannelCategoriesUrl() {
        return channelCategoriesUrl;
    }
}
