/*
 * Parses a cookie's expires attribute with the given date patterns, except that an empty value
 * clears the expiry instead of throwing.
 */
package com.lorretec.live.js.player;

import android.text.TextUtils;

import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.cookie.SetCookie;
import org.apache.http.impl.cookie.BasicExpiresHandler;

class LenientExpiresHandler extends BasicExpiresHandler {
	final LenientCookieSpec owner;

	LenientExpiresHandler(LenientCookieSpec owner, String[] datePatterns) {
		super(datePatterns);
		this.owner = owner;
	}

	@Override
	public void parse(SetCookie cookie, String value)
			throws MalformedCookieException {
		HttpUtils.logInfo("parse:" + value);
		if (TextUtils.isEmpty(value)) {
			// A null expiry date makes the cookie a session cookie.
			cookie.setExpiryDate(null);
		} else {
			super.parse(cookie, value);
		}
	}
}
