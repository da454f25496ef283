/*
 * Generic Volley request that decodes the response body as JSON into the class given at
 * construction and hands the object to a success listener. Both charset and JSON errors become a
 * ParseError, which Volley routes to the error listener.
 */
package com.galtedex.GamePackageOperation;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class MyGsonRequest<T> extends Request<T> {
	private final Gson gson = new Gson();
	private final Class clazz;
	/**
	 * When null, getHeaders falls back to Volley's default headers.
	 */
	private final Map headers;
	private final Response.Listener listener;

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
			Response.Listener listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.clazz = clazz;
		this.headers = headers;
		this.listener = listener;
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}

	@Override
	public Map getHeaders() throws AuthFailureError {
		if (headers != null) {
			return headers;
		} else {
			return super.getHeaders();
		}
	}

	@Override
	protected Response parseNetworkResponse(NetworkResponse networkResponse) {
		Response result;
		String parsed;
		try {
			// Volley's parseCharset uses the Content-Type charset and falls back to ISO-8859-1
			// when none is given.
			parsed = new String(networkResponse.data,
					HttpHeaderParser.parseCharset(networkResponse.headers));
			// Gson returns null for an empty body, so the listener can receive null and must check
			// for it.
			result = Response.success(gson.fromJson(parsed, clazz),
					HttpHeaderParser.parseCacheHeaders(networkResponse));

		} catch (UnsupportedEncodingException e) {
			// Only encoding and JSON syntax errors are caught here.
			result = Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			result = Response.error(new ParseError(e));
		}

		return result;
	}
}
