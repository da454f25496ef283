/*
 * Stand-in for Umeng's com.umeng.analytics.AnalyticsConfig: takes the channel name it is given
 * and reports it nowhere.
 */
package com.umeng.analytics;

public class AnalyticsConfig {
    public static void setChannel(String name) {
    }
}
