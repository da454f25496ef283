/*
 * Runnable that fetches an IP lookup reply with the shared HTTP client, cuts out the JSON object
 * and stores its province field in IpProvinceHolder for later reads.
 */
package com.lorretec.live.data;

import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public final class IpLookupTask implements Runnable {
	public static String lookupUrl = "http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=js";

	@Override
	public void run() {
		// 请求服务器获取省份的ip信息
		HttpResponse response;
		try {
			response = HttpClientHolder.getClient().execute(new HttpGet(lookupUrl));
			HttpEntity entity = response.getEntity();
			String responseText = EntityUtils.toString(entity, "UTF-8");
			// Parsing starts at the first "{" and drops the reply's last character, so leading
			// text and one trailing character such as ";" are cut away.
			JSONObject object = new JSONObject(//
					responseText.substring(responseText.indexOf("{"), responseText.length() - 1));
			IpProvinceHolder.province = object.getString("province");
			Log.d("IpParser", "请求结束 ipProvince:" + IpProvinceHolder.province);
		} catch (Throwable e) {
			// 出现异常，无法获取省份信息
			e.printStackTrace();
		}
	}
}
