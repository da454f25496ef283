/*
 * Supplies the cloud-mode sources: fixed URLs for the version and balance-map files that
 * CloudConfig caches, plus channel-list, category and EPG lookups delegated to EpgLoader. The URL
 * fields are public and mutable, and each getter reads its field on every call.
 */
package com.lorretec.live.core.cloud;

import java.util.Date;

public class BackupCloudUrls extends CloudUrls {
    public static String balanceMapUrl = "http://203.0.113.20/cloudlist/balance_map.dat";
    public static String versionUrl = "http://203.0.113.20/cloudlist/version.dat";

    /**
     * Returns EPG JSON text for the date and service.
     */
    public static String readEpgJson(Date today, String serviceId) {
        return EpgLoader.readEpgForDate(today, serviceId);
    }

    public static String getBalanceMapUrl() {
        return balanceMapUrl;
    }

    public static String getVersionUrl() {
        return versionUrl;
    }

    /**
     * Returns a local file path produced by EpgLoader, not a network URL, or null.
     */
    public static String getChannelListPath() {
        return EpgLoader.getChannelListPath();
    }

    public static String getCategoriesPath() {
        return EpgLoader.getCategoriesPath();
    }
}
