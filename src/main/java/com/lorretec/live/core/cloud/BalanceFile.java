/*
 * Text cache for the balance-map file. Its network fetch passes the downloaded body through
 * decrypt.c and returns that result instead of the raw body.
 */
package com.lorretec.live.core.cloud;

import com.CloudDeployment.decrypt;
import com.lorretec.live.cache.TextCache;

import java.io.IOException;

class BalanceFile extends TextCache {
    final CloudConfig owner;

    BalanceFile(CloudConfig owner, long expireSeconds, String url, String localFile) {
        super(expireSeconds, url, localFile);
        this.owner = owner;
    }

    @Override
    protected String fetchFromNet() throws IOException {
        return decrypt.c(super.fetchFromNet());
    }
}
