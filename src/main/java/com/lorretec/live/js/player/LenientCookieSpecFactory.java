/*
 * Hands HttpClient a fresh LenientCookieSpec each time one is asked for, ignoring the params;
 * HttpUtils registers it as lenient.
 */
package com.lorretec.live.js.player;

import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.params.HttpParams;

final class LenientCookieSpecFactory implements CookieSpecFactory {

	public CookieSpec newInstance(HttpParams params) {
		return new LenientCookieSpec();
	}

}
