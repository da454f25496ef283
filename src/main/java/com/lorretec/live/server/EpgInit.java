/*
 * Starts an UpdateChecker with the context stored by the EpgInitializer constructor, which must
 * run first.
 */
package com.lorretec.live.server;

import com.lorretec.live.provider.UpdateChecker;

class EpgInit {
    public void initEpgInfo() {
        EpgInitializer.logDebug("init Epg info.");
        new UpdateChecker(EpgInitializer.appContext)
        .startUpdateCheck();
    }
}
