/*
 * Trims tables through the content resolver: channel URLs with from_src 0 that have not been
 * updated for two days, together with their info rows, and the older rows of url_decode and epg
 * beyond a fixed count. The conditions are static SQL strings passed as delete selections.
 */
package com.lorretec.live.server;

import android.content.Context;
import android.util.Log;

import com.lorretec.live.provider.DBProvider;
import com.lorretec.live.provider.EpgColumns;
import com.lorretec.live.provider.UrlDecodeColumns;

public class DbCleaner {

	static final String TAG=DbCleaner.class.getSimpleName();
	
	// rows not updated for two days
	static final String staleCondition=String.format(" ( strftime('%%s','now')-[%s] ) > %d ", "last_update",2*86400);
	static final String unsourcedCondition=String.format(" %s = 0 ", "from_src");
	/**
	 * Both parts must hold. For example, a row with from_src 0 and last_update 200000 seconds ago
	 * (more than 172800) is deleted. The %% above becomes a literal % for strftime, which returns
	 * the current Unix seconds.
	 */
	static final String deleteCondition=unsourcedCondition+" AND "+staleCondition;
	static final String channelSubquery=" ( SELECT _rowid_ FROM channelurl WHERE "+deleteCondition+" ) ";
	
	public static void clearUrl(Context context){
		log("clearUrl");
		
		String condi_url_info = "url_rowid IN "+channelSubquery;
		log("delecte where:"+condi_url_info+",");
		// Info rows go first because the subquery finds them through the channelurl rows that the
		// next delete removes. Reversing the order would leave these info rows behind.
		int deleted_urlinfo = context.getContentResolver().delete(DBProvider.CHANNEL_URL_INFO_URI, condi_url_info, null);
		log("delecte url info:"+deleted_urlinfo);
		
		int deleted_stale = context.getContentResolver().delete(DBProvider.CHANNEL_URL_URI, deleteCondition, null);
		log("delecte url :"+deleted_stale);
	}
	
	
	final static void log(Object msg){
		Log.d(TAG, msg+"");
	}

	public static void clearUrlDecode(Context context) {
		log("clearUrldecode");
		// keep only the newest 300 rows
		context.getContentResolver().delete(UrlDecodeColumns.URL_DECODE_URI, 
				" ROWID <= ( SELECT ROWID FROM url_decode ORDER BY ROWID DESC LIMIT 1 OFFSET 300 )", null);
	}

	public static void clearEpg(Context context) {
		log("clearEpg");
		// If epg has 100 rows or fewer, the subquery gives NULL, the comparison is never true and
		// nothing is deleted. The same holds for url_decode at 300.
		context.getContentResolver().delete(EpgColumns.EPG_URI, 
				" ROWID <= ( SELECT ROWID FROM epg ORDER BY ROWID DESC LIMIT 1 OFFSET 100 )", null);
	}

	
}
