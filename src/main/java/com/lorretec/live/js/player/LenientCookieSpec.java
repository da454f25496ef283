/*
 * Browser-compatible cookie parsing whose expires attribute goes through LenientExpiresHandler, so
 * an empty expires value no longer rejects the cookie.
 */
package com.lorretec.live.js.player;

import org.apache.http.client.utils.DateUtils;
import org.apache.http.impl.cookie.BrowserCompatSpec;

class LenientCookieSpec extends BrowserCompatSpec {

	/**
	 * The date patterns that BrowserCompatSpec parses expires with by default (kept private in
	 * httpclient 4.5).
	 */
	static final String[] DATE_PATTERNS = { DateUtils.PATTERN_RFC1123,
			DateUtils.PATTERN_RFC1036, DateUtils.PATTERN_ASCTIME,
			"EEE, dd-MMM-yyyy HH:mm:ss z", "EEE, dd-MMM-yyyy HH-mm-ss z",
			"EEE, dd MMM yy HH:mm:ss z", "EEE dd-MMM-yyyy HH:mm:ss z",
			"EEE dd MMM yyyy HH:mm:ss z", "EEE dd-MMM-yyyy HH-mm-ss z",
			"EEE dd-MMM-yy HH:mm:ss z", "EEE dd MMM yy HH:mm:ss z",
			"EEE,dd-MMM-yy HH:mm:ss z", "EEE,dd-MMM-yyyy HH:mm:ss z",
			"EEE, dd-MM-yyyy HH:mm:ss z" };

	public LenientCookieSpec() {
		super();
		// Registering under expires replaces the handler BrowserCompatSpec set up, and passing
		// DATE_PATTERNS keeps the same date formats for non-empty values.
		registerAttribHandler(
				"expires",
				new LenientExpiresHandler(this, DATE_PATTERNS));
	}

}
