package com.lorretec.live.tvsource;

import com.lorretec.live.core.EpgProvider;
import com.lorretec.live.core.cloud.CloudUrls;
import com.lorretec.live.core.cloud.HttpFetcher;
import com.lorretec.live.core.cloud.ProgramGuide;
import com.lorretec.live.util.AppLog;

import java.util.Date;

/**
 * EPG provider for source 4 (any provider type but 1 and 2), keyed by the channel's oid, which is
 * the "id" of the source-4 list. The server answers in the JSON of the program list,
 * {"content":[{"beginTime":..,"programName":..}]}.
 */
public class VstSearchSource extends EpgProvider {
    static final String TAG = VstSearchSource.class.getSimpleName();
    private static final VstSearchSource instance = new VstSearchSource();

    public static VstSearchSource getInstance() {
        return instance;
    }

    @Override
    public String getPrograms(Date date, String oid) {
        String path = CloudUrls.getBaseUrl() + "/source4/epg?oid=" + oid + "&date=" + dateFormat.format(date);
        AppLog.logDebug(TAG, "===>epg requestUrl:" + path);
        return ProgramGuide.parseProgramJson(HttpFetcher.fetchSafe(path));
    }
}
