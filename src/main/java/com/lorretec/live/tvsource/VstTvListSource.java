package com.lorretec.live.tvsource;

import com.lorretec.live.core.cloud.CloudUrls;
import com.lorretec.live.core.cloud.HttpFetcher;

/**
 * Source 4's list: {"uptime":..,"type":[{"id","name"}],"live":[{"id","num","name","urllist","itemid"}]}.
 */
public class VstTvListSource {

    /**
     * Returns the list text, or null when the request fails.
     */
    public static String fetchTvListSource() {
        return HttpFetcher.fetchSafe(CloudUrls.getBaseUrl() + "/source4/list");
    }
}
