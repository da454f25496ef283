/*
 * Stand-in for Baidu's analytics SDK (com.baidu.mobstat.StatService), which is not served by any
 * registry. Only the members the app calls; each call is written to the local log and reported
 * nowhere else.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {
    private static final String TAG = "StatService";

    public static void setAppChannel(Context context, String channel, boolean save) {
        Log.d(TAG, "setAppChannel " + channel);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void onPageStart(Context context, String page) {
        Log.d(TAG, "onPageStart " + page);
    }

    public static void onPageEnd(Context context, String page) {
        Log.d(TAG, "onPageEnd " + page);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "onEvent " + eventId + " " + label);
    }

    public static void onEventDuration(Context context, String eventId, String label, long duration) {
        Log.d(TAG, "onEventDuration " + eventId + " " + label + " " + duration);
    }
}
