package com.lorretec.live.js.player;

import org.apache.http.impl.cookie.BrowserCompatSpec;

class LenientCookieSpec extends BrowserCompatSpec {

	public LenientCookieSpec() {
		super();
		// Only the expires handler is replaced; every other attribute keeps browser-compatible
		// parsing.
		registerAttribHandler(
				"expires",
				new LenientExpiresHandler(LenientCookieSpec.this, DATE_PATTERNS));
	}

}
