/*
 * Text cache for the version list. Its network fetch passes the downloaded body through decrypt.b,
 * and EpgLoader.findCategoryObject parses the result as a JSON array.
 */
package com.lorretec.live.core.cloud;

import com.CloudDeployment.decrypt;
import com.lorretec.live.cache.TextCache;

import java.io.IOException;

class VersionFile extends TextCache {
    final CloudConfig owner;

    VersionFile(CloudConfig owner, long expireSeconds, String url, String localFile) {
        super(expireSeconds, url, localFile);
        this.owner = owner;
    }

    @Override
    protected String fetchFromNet() throws IOException {
        return decrypt.b(super.fetchFromNet());
    }
}
