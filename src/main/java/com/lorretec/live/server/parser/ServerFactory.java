/*
 * Picks the Parser implementation for a numeric server type and gives each parser the Context of
 * the concrete factory, which create supplies as a DefaultServerFactory.
 */
package com.lorretec.live.server.parser;

import android.content.Context;

public abstract class ServerFactory {
    static int mode = 1;

    static int[] supportedTypes = { 1, 2 };

    /**
     * mode is static, so the value set here is shared by every factory.
     */
    public static void setMode(int mode) {
        ServerFactory.mode = mode;
    }

    public static ServerFactory create(Context context) {
        return new DefaultServerFactory(context);
    }

    protected abstract Context getContext();

    /**
     * Types 0 and 1 share CategoryChannelParser, while 2 and 4 map to the JSON parsers; any other
     * value returns null.
     */
    public Parser createParser(int serverType) {
        SettingsBase parser = null;
        switch (serverType) {
        case 0:
        case 1:
            parser = new CategoryChannelParser(getContext());
            break;
        case 2:
            parser = new ChannelDataParser(getContext());
            break;
        case 4:
            parser = new LiveListParser(getContext());
            break;
        }
        return parser;
    }

    /**
     * Passes this factory to CachedGroup.
     */
    public ParserChain createSyncStrategy() {
        return new CachedGroup(this);
    }
    
}
