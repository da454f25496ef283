/*
 * TokenFetcher variant that loads its keystore from a stream handed in by the caller instead of
 * the bundled resource; that stream is closed once the keystore is loaded.
 */
package com.lorretec.live.net;

import java.io.InputStream;

final class StreamTokenFetcher extends TokenFetcher {
    final InputStream stream;

    StreamTokenFetcher(InputStream stream) {
        this.stream = stream;
    }

	@Override
	protected InputStream openKeystoreStream() {
		return stream;
	}
}
