/*
 * Static helpers for number parsing, long toasts and analytics events. Timed events go through
 * MobclickAgent's begin and end pair, durations go only through StatService, and recordEvent
 * reports to both.
 */
package com.lorretec.live.util;

import android.content.Context;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class EventUtils {


    /**
     * Returns defVal when parsing fails, null input included: "12" gives 12, while "abc" prints a
     * stack trace and gives defVal.
     */
    public static int parseIntOrDefault(String numStr, int defVal) {
        int value = defVal;
        try {
            value = Integer.parseInt(numStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static void showToast(Context c, int resId) {
        Toast.makeText(c, resId, Toast.LENGTH_LONG).show();
    }

    public static void showToastText(Context c, String t) {
        Toast.makeText(c, t, Toast.LENGTH_LONG).show();
    }


    public static void beginEvent(Context context, String eventId, String label) {
        MobclickAgent.onEventBegin(context, eventId, label);
    }

    public static void recordEventDuration(Context context, String eventId, String label, long duration) {
        StatService.onEventDuration(context, eventId, label, duration);
    }

    public static void endEvent(Context context, String eventId, String label) {
        MobclickAgent.onEventEnd(context, eventId, label);
    }

    public static void recordEvent(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
        StatService.onEvent(context, eventId, label);
    }

}
