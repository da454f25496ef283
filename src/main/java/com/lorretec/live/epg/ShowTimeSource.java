package com.lorretec.live.epg;

import com.lorretec.live.core.EpgProvider;
import com.lorretec.live.core.cloud.CloudUrls;
import com.lorretec.live.core.cloud.HttpFetcher;
import com.lorretec.live.core.cloud.ProgramGuide;
import com.lorretec.live.util.AppLog;

import java.util.Date;

/**
 * EPG provider for source 2 (provider type 2), keyed by the channel's oid. The server answers in
 * the JSON of the program list, {"content":[{"beginTime":..,"programName":..}]}.
 */
public class ShowTimeSource extends EpgProvider {
    static final String TAG = ShowTimeSource.class.getSimpleName();
    /**
     * Created eagerly, so every caller shares this one provider.
     */
    private static final ShowTimeSource instance = new ShowTimeSource();

    public static ShowTimeSource getInstance() {
        return instance;
    }

    @Override
    public String getPrograms(Date date, String oid) {
        // The date uses the shared yyyy-MM-dd pattern, so it matches the epg table keys.
        String path = CloudUrls.getBaseUrl() + "/source2/epg?oid=" + oid + "&date=" + dateFormat.format(date);
        AppLog.logDebug(TAG, "===>epg requestUrl:" + path);
        return ProgramGuide.parseProgramJson(HttpFetcher.fetchSafe(path));
    }
}
