/*
 * Fetches each given url through HttpFetcher on a background thread and keeps the responses by
 * position. With stopOnFirstHit set, fetching ends at the first non-empty response. getFirstResult
 * then reads only slot 0 of the result.
 */
package com.lorretec.live.js.player;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import com.lorretec.live.core.cloud.HttpFetcher;

public class FetchTask extends AsyncTask<String, String, String[]> {

	protected boolean stopOnFirstHit = false;

	public String getFirstResult() {
		String[] results = null;
		try {
			// The wait is 50 nanoseconds, so unless the task has already finished, the timeout is
			// caught and null is returned.
			results = get(50, TimeUnit.NANOSECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		// Only the first slot counts; stopOnFirstHit copies its hit there.
		return results == null || results[0] == null ? null : results[0];
	}

	protected String[] decodeAll(String... params) {
		String[] multi = null;
		if (params != null) {
			multi = new String[params.length];
			for (int i = 0; i < params.length; i++) {
				// A cancel between fetches leaves the later slots null.
				if (isCancelled()) {
					break;
				}
				String key = params[i];
				String response = HttpFetcher.fetchSafe(key);
				multi[i] = response;
				if (stopOnFirstHit) {
					if (TextUtils.isEmpty(response)) {
						continue;
					} else {
						// Example: take urls a, b and c, where a returns empty and b returns a
						// body. Slots 0 and 1 both end as b's body, and c is never fetched.
						multi[0] = response;
						break;
					}
				}
			}
		}
		return multi;
	}

	@Override
	protected String[] doInBackground(String... params) {
		return decodeAll(params);
	}

}
