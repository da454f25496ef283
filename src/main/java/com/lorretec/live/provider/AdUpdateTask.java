/*
 * Runnable that, when run, has the given UpdateChecker download update info from adBaseUrl plus
 * "ad.dat".
 */
package com.lorretec.live.provider;

class AdUpdateTask implements Runnable {
    final UpdateChecker updater;

    AdUpdateTask(UpdateChecker updater) {
        this.updater = updater;
    }

    @Override
    public void run() {
        updater.downloadUpdateInfo(UpdateChecker.adBaseUrl + "ad.dat");
    }
}
