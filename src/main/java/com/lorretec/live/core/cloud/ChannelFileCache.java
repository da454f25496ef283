/*
 * Fetches the channel list and the channel types through their loaders. It writes each text to a
 * fixed file name under the given parent directory and returns the same text to the caller.
 */
package com.lorretec.live.core.cloud;

import com.lorretec.live.core.EpgSource;
import com.lorretec.live.util.IoUtils;

import java.io.File;

public class ChannelFileCache implements EpgSource {
    public static String cacheChannels(File parent) {
        String text = ChannelListLoader.load();
        IoUtils.writeStringToFile(text, new File(parent, "channels-%fgn%-fiship"));
        return text;
    }

    public static String cacheChannelTypes(File parent) {
        String text = ChannelTypeLoader.load();
        IoUtils.writeStringToFile(text, new File(parent, "channel-type-%fgn%-fiship"));
        return text;
    }
}
