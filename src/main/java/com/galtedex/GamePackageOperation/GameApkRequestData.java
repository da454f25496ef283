package com.galtedex.GamePackageOperation;

import android.content.Context;
import android.util.Log;

import com.a.a.a.o;
import com.a.a.f;
import com.a.a.p;
import com.a.a.s;
import com.a.a.w;
import com.a.a.x;
import com.a.a.ac;

public class GameApkRequestData {

	private final static String TAG = "GameApkRequestData";
	
	private p returnReportRequest;

	private static GameApkRequestData upgradeRequestData = null;
	private s mQueue = null;

	private static Context mContext = null;

	private String serverPath = "http://upgrade.example/api/?method=getAppStoreUpgradeInfo&appStorePkgName=com.lorretec.appstore"
			+ "&appStoreVersion=300"
			+ "&producttype=&cityCode=0000002"
			+ "&channelId=000100FK20001&mac=3713421611873016594";
	
	private GameApkRequestData() {
		mQueue = o.a(mContext);
	}
	
	
	public static GameApkRequestData getInstance(Context context) {
		mContext = context;
		upgradeRequestData = new GameApkRequestData();
		return upgradeRequestData;
	}

	final void removeVolleyRequest() {

		if (mQueue != null) {
			if (returnReportRequest != null) {
				// 以请求对象为标记取消请求
				mQueue.a((Object) returnReportRequest);
			}
		}

	}

	public void excuteRequestGradeData(final IGameApkListener listener) {

		returnReportRequest = new MyGsonRequest(
				0,
				serverPath,
				GameInfo.class, 
				null, 
				new x<GameInfo>() {

					@Override
					public void onResponse(p<GameInfo> request, GameInfo response) {
						if (response != null && response.getResultObject() != null) {
							if (listener != null) {
								listener.getGameApkUrl(response.getResultObject()
										.getUpdateurl());
							}
							Log.v(TAG, response.toString());
						}
						removeVolleyRequest();
					}
				}, 
				new w() {
					@Override
					public void onErrorResponse(Object tag, ac error) {
						Log.v(TAG, "---------->Response.Error:"
								+ error.getMessage());
						if (listener != null) {
							listener.getGameApkUrl(null);
						}
						removeVolleyRequest();
					}
				}).setRetryPolicy(new f(3000, 1, 0f))
				.setShouldCache(false);
				
		mQueue.a(returnReportRequest);
	}

}
