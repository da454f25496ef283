/*
 * Holds the single CloudConfig, created when this class is first initialized by getInstance.
 */
package com.lorretec.live.core.cloud;

class CloudConfigHolder {
    static CloudConfig instance = new CloudConfig();

    CloudConfigHolder() {
    }
}
