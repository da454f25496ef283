package com.galtedex.GamePackageOperation;

import com.a.a.a.i;
import com.a.a.m;
import com.a.a.o;
import com.a.a.p;
import com.a.a.v;
import com.a.a.w;
import com.a.a.x;
import com.b.a.ab;
import com.b.a.j;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class MyGsonRequest<T> extends p<T> {
	private final j gson = new j();
	private final Class clazz;
	private final Map headers;
	private final x listener;

	/**
	 * Make a request and return a parsed object from JSON.
	 * 
	 * @param url
	 *            URL of the request to make
	 * @param clazz
	 *            Relevant class object, for Gson's reflection
	 * @param headers
	 *            Map of request headers
	 */
	public MyGsonRequest(int method, String url, Class clazz, Map headers,
			x listener, w errorListener) {
		super(method, url, errorListener);
		this.clazz = clazz;
		this.headers = headers;
		this.listener = listener;
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(this, response);
	}

	@Override
	public Map getHeaders() {
		if (headers != null) {
			return headers;
		} else {
			return super.getHeaders();
		}
	}

	@Override
	protected v parseNetworkResponse(m networkResponse) {
		v result;
		String parsed;
		try {
			parsed = new String(networkResponse.b,
					i.a(networkResponse.c));
			result = v.a(gson.a(parsed, clazz),
					i.a(networkResponse));

		} catch (UnsupportedEncodingException e) {
			result = v.a(new o(e));
		} catch (ab e) {
			result = v.a(new o(e));
		}

		return result;
	}
}
