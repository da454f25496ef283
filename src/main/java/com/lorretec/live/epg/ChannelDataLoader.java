package com.lorretec.live.epg;

import com.lorretec.live.core.EpgConfigException;
import com.lorretec.live.core.cloud.CloudUrls;
import com.lorretec.live.core.cloud.HttpFetcher;
import com.lorretec.live.util.IoUtils;

import java.io.File;
import java.io.IOException;

/**
 * Loads source 2's category and channel lists (JSON arrays, or an object with "msg" on error) and
 * saves a copy of each under parent, as ChannelFileCache does for source 1.
 */
public class ChannelDataLoader {

    public static String loadChannelTypes(File parent) throws EpgConfigException {
        String text = load(CloudUrls.getBaseUrl() + "/source2/categories");
        // The raw text is written before it is returned, so an error object is cached as well.
        IoUtils.writeStringToFile(text, new File(parent, "source2-categories"));
        return text;
    }

    public static String loadChannels(File parent) throws EpgConfigException {
        String text = load(CloudUrls.getBaseUrl() + "/source2/channels");
        IoUtils.writeStringToFile(text, new File(parent, "source2-channels"));
        return text;
    }

    /**
     * A failed request is reported as an EpgConfigException, which the update handler retries.
     */
    private static String load(String requestUrl) throws EpgConfigException {
        try {
            return HttpFetcher.fetch(requestUrl);
        } catch (IOException e) {
            // The IOException is kept as the cause. No file is written when the request fails.
            throw new EpgConfigException(e);
        }
    }
}
