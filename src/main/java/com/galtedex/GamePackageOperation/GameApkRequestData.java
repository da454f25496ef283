/*
 * Fetches download information for the companion app from a fixed URL with Volley, decodes it into
 * GameInfo through MyGsonRequest, and stores the server's MD5 in a static field for the install
 * check. The download URL, or null on an error or an empty result, is reported to an
 * IGameApkListener. Every getInstance call builds a new object with its own request queue.
 */
package com.galtedex.GamePackageOperation;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

public class GameApkRequestData {

	private final static String TAG = "GameApkRequestData";
	
	private Request storeInfoRequest;

	private static GameApkRequestData instance = null;
	private RequestQueue mQueue = null;

	private static Context mContext = null;

	// 服务器给出的安装包md5,安装前校验
	static String updateMd5 = null;

	public static String serverPath = "http://upgrade.example/api/?method=getAppStoreUpgradeInfo&appStorePkgName=com.lorretec.appstore"
			+ "&appStoreVersion=300"
			+ "&producttype=&cityCode=0000002"
			+ "&channelId=000100FK20001&mac=3713421611873016594";
	
	private GameApkRequestData() {
		// Reads the static context, so getInstance must assign it before calling the constructor.
		mQueue = Volley.newRequestQueue(mContext);
	}
	
	
	/**
	 * Each call replaces the static context and instance and creates a new RequestQueue.
	 */
	public static GameApkRequestData getInstance(Context context) {
		mContext = context;
		instance = new GameApkRequestData();
		return instance;
	}

	final void removeVolleyRequest() {

		if (mQueue != null) {
			if (storeInfoRequest != null) {
				// 以请求对象为标记取消请求
				mQueue.cancelAll(storeInfoRequest);
			}
		}

	}

	public void excuteRequestGradeData(final IGameApkListener listener) {

		// DefaultRetryPolicy(3000, 1, 0f) gives a 3000 ms timeout and one retry, and the zero
		// backoff keeps the retry at 3000 ms; caching is disabled so every call reaches the
		// server.
		storeInfoRequest = new MyGsonRequest(
				Request.Method.GET,
				serverPath,
				GameInfo.class, 
				null, 
				new Response.Listener<GameInfo>() {

					@Override
					public void onResponse(GameInfo response) {
						if (response != null && response.getResultObject() != null) {
							// Set before the listener runs so the later MD5 check sees it; error
							// and empty responses leave any earlier value in place.
							updateMd5 = response.getResultObject().getUpdatemd5();
							if (listener != null) {
								listener.getGameApkUrl(response.getResultObject()
										.getUpdateurl());
							}
							Log.v(TAG, response.toString());
						} else if (listener != null) {
							listener.getGameApkUrl(null);
						}
						removeVolleyRequest();
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.v(TAG, "---------->Response.Error:"
								+ error.getMessage());
						if (listener != null) {
							listener.getGameApkUrl(null);
						}
						removeVolleyRequest();
					}
				}).setRetryPolicy(new DefaultRetryPolicy(3000, 1, 0f))
				.setShouldCache(false);
				
		// Runs asynchronously, and Volley delivers both callbacks on the main thread.
		mQueue.add(storeInfoRequest);
	}

}
