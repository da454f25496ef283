/*
 * Keeps the app context in a static field and runs EpgInit on a background task; each construction
 * sets or replaces that context.
 */
package com.lorretec.live.server;

import android.content.Context;
import android.util.Log;

public class EpgInitializer {
    static final String TAG = UpdateTaskLauncher.class.getName();
    static Context appContext;
    public EpgInitializer(Context context) {
        appContext = context;
    }

    /** Starts a background task that initializes the EPG info. */
    public static void initEpg() {
        new InitEpgTask().execute(new EpgInit());
    }

    static void logDebug(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
