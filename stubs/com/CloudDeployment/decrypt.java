/*
 * Stand-in for the maker's decoder of downloaded cloud data (com.CloudDeployment.decrypt), which
 * can't be had. The stand-in cloud server (stubs/standin) serves that data plain, so each method
 * hands its input on unchanged. Only the members the app calls.
 */
package com.CloudDeployment;

public class decrypt {

    /**
     * Archive password for a cloud archive path (EpgLoader.getPassword); the plain archives have
     * none to derive, so the path is handed on.
     */
    public static String a(String text) {
        return text;
    }

    /**
     * Body of version.dat (VersionFile).
     */
    public static String b(String text) {
        return text;
    }

    /**
     * Body of balance_map.dat (BalanceFile).
     */
    public static String c(String text) {
        return text;
    }

    /**
     * Text of each entry of a list or category archive (EpgLoader.unzipAll).
     */
    public static String d(String text) {
        return text;
    }
}
