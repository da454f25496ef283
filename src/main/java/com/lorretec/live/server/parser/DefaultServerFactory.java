/*
 * Binds a ServerFactory to the Context given to ServerFactory.create, which every parser it builds
 * receives.
 */
package com.lorretec.live.server.parser;

import android.content.Context;

final class DefaultServerFactory extends ServerFactory{
    final Context context;
    DefaultServerFactory(Context c) {
        context = c;
    }
    @Override
    protected Context getContext() {
        return context;
    }
}
