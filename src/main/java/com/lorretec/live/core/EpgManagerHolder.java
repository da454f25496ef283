/*
 * Holds the one EpgManager, created when this class is first initialized through getInstance.
 */
package com.lorretec.live.core;

class EpgManagerHolder {
    static EpgManager manager = new EpgManager();

    EpgManagerHolder() {
    }
}
