package com.lorretec.live.util;

/**
 * The distribution channel of this build. It is given to the analytics as app channel and
 * matched against the channel entries of the version and ad files; "default" takes the first
 * entry of an ad description.
 */
public class ChannelUtils {

    private static final String CHANNEL = "default";

    public static String getChannel() {
        return CHANNEL;
    }
}
