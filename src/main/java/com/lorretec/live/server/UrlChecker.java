/*
 * Probes channel source URLs with HTTP connects and records each result in the channel URL info
 * table. startCheck tests URLs not checked for a day, and onLoaderChannels tests every URL of one
 * channel. Both pass a cursor sorted by channelId to checkUrls, which tests rows in order and
 * saves a group's first success at once; when the channel changes, checkGroup saves the group's
 * other results. checkedFlags marks cursor positions already tested in the current run.
 */
package com.lorretec.live.server;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.util.Log;

import com.lorretec.live.provider.DBProvider;
import com.lorretec.live.provider.UrlInfoJoinColumns;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.BitSet;

public class UrlChecker implements UrlInfoJoinColumns{
	static final String logTag=UrlChecker.class.getSimpleName();
	long lastCheckTime;
	Context context;
	
	static String urlColumn=String.format("%s.%s", "channelurl","_rowid_");
	static String[] oidColumns=new String[]{"oid"};
	static String[] countColumns=new String[]{String.format("count(%s) as %s", urlColumn,"_count")};
	/**
	 * use as(as XXXX) to match index of column
	 */
	static String[] urlQueryColumns=new String[]{
			String.format("%s as %s", urlColumn,"_id")
			,"channelId","url"};
	public UrlChecker(Context context){
		this.context=context;
	}
	BitSet checkedFlags;
	static long oneGigabyte=1024*1024*1024;

	void onSkipIndex(int index){
		
	}
	
	Context getContext(){
		return context;
	}
	
	/**
	 * Rows are ordered by channelId, which the grouping in checkUrls relies on; columns are read
	 * by index: 0 is the row id, 1 is channelId, 2 is url.
	 */
	Cursor queryUrls(String where, String... args){
		return getContext().getContentResolver().query(URL_INFO_JOIN_URI
			, urlQueryColumns, where, args,"channelId");
	}
	
	void saveCheckResult(int rowId,int cid,long speed,int state){	
		String where=String.format(" %s=%d "
				, "url_rowid",rowId
				, "channelId",cid);
		ContentValues values=new ContentValues();
		String colName="conn_err_count";
		
		if(isSuccessCode(state)){
			colName="conn_ok_count";
		}
		
		// The key is a SQL fragment. Placed as a column name in the UPDATE SET list, it becomes
		// extra assignments before conn_spend=?; for example, a success with speed 120 yields
		// "[last_update]=strftime('%s','now'),[conn_ok_count]=[conn_ok_count]+1,[conn_total_spend]=[conn_total_spend]+120,conn_spend"
		// bound to 120. The %% produces a literal % for strftime.
		values.put(String.format(" [%s]=strftime('%%s','now'),[%s]=[%s]+1,[%s]=[%s]+%d,"
				, "last_update"
				, colName
				, colName
				, "conn_total_spend"
				, "conn_total_spend"
				, speed
				)+"conn_spend",speed);
		
		values.put("check_state", state);
		// No row updated means the URL has no info row yet, so one is inserted with the chosen
		// counter at 1 and the total equal to this speed.
		if(getContext().getContentResolver().update(DBProvider.CHANNEL_URL_INFO_URI, values, where, null)==0){
			values.clear();
			values.put("url_rowid", rowId);
			values.put(colName, 1);
			values.put("conn_spend", speed);
			values.put("conn_total_spend", speed);
			values.put("check_state", state);
			logDebug(rowId+" insert:"+speed);
			getContext().getContentResolver().insert(DBProvider.CHANNEL_URL_INFO_URI,values);
		}
		
	}

	static void logDebug(Object message){
		Log.d(logTag, String.valueOf(message));
	}
	
	/**
	 * Replays a group's results from cursor position index, one result per row, and saves all
	 * except offset countDown, which checkUrl already saved; a negative countDown saves every
	 * result. The cursor ends on the row after the group.
	 */
	void checkGroup(int index,int countDown,ArrayList testState,Cursor cursor){
		/**
		 * the cursor has already moved past this channel's group, so move it back to the group start
		 */
		cursor.moveToPosition(index);
		int []state;
		for(int i=0;!cursor.isAfterLast() && i<testState.size();i++){
			state=(int[])testState.get(i);
			if(countDown==i){
				logDebug("skip:"+countDown+",rowid:"+cursor.getInt(0)+",cid:"+cursor.getInt(1)+",speend:"+state[0]);
			}else{
				this.saveCheckResult(cursor.getInt(0), cursor.getInt(1), state[0], state[1]);
			}
			cursor.moveToNext();
		}
		
	}
	
	/**
	 * 逐个检测尚未检测的频道源，并按频道分组保存检测结果。
	 */
	void checkUrls(int playIndex,Cursor urlCursor){

		logDebug("checkConn urls:"+urlCursor.getCount());
		
		if(urlCursor!=null && urlCursor.moveToFirst()){
			int urlRowId;
			int cid=0;
			int lastCid=0;
			int groupStartIndex=0;
			int index=0;
			String link;
			int availCountDown=-1;
			boolean updateTestIfSuccess=true;
			ArrayList testState=new ArrayList(8);

			for(;;){
				if(!checkedFlags.get(index)){

					cid=urlCursor.getInt(1);
					
					// A new channelId closes the previous group. Since lastCid starts at 0, the
					// first row only flushes an empty group. For example, a group starting at 5
					// whose first success is at 7 gives countDown 2; with no success,
					// availCountDown still points before the group (or is -1), so countDown is
					// negative.
					if(cid!=lastCid){
						this.checkGroup(groupStartIndex, availCountDown-groupStartIndex, testState, urlCursor);
						groupStartIndex=index;
						updateTestIfSuccess=true;
						lastCid=cid;
						testState.clear();
					}
					
					urlRowId=urlCursor.getInt(0);
					link=urlCursor.getString(2);
					
					try{
						if(checkUrl(urlRowId, cid, link, testState, updateTestIfSuccess)){
							if(updateTestIfSuccess){
								availCountDown=index;
								/*Stop updateTest when first url of channel is available*/
								updateTestIfSuccess=false;
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					
					checkedFlags.set(index++);
				}
				if(!urlCursor.moveToNext()){
					break;
				}
			}
			
			this.checkGroup(groupStartIndex, availCountDown-groupStartIndex, testState, urlCursor);
			
		}
	}
	
	/**
	 * Connects with 3 s connect and read timeouts, and the finally block adds {elapsed ms,
	 * status}, so each call adds exactly one entry even when an exception escapes to checkUrls.
	 * The status is the response code, a negative code per caught exception, 0 for a malformed
	 * URL, or the initial value when another exception passes through.
	 */
	boolean checkUrl(int rowId,int channelId, String checkedUrl,ArrayList testState,boolean updateTestIfSuccess) throws IOException {
		if(isBlank(checkedUrl)){
			addFailedResult(testState);
			return false;
		}
		long spend = SystemClock.uptimeMillis();
		HttpURLConnection connection=null;
		int []connectResult=new int[]{0,-55400};
		try {
			connection = (HttpURLConnection) URI.create(checkedUrl).toURL().openConnection();
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);
			connection.connect();
			connectResult[1] = connection.getResponseCode();
			connection.disconnect();
		} catch (MalformedURLException e) {
			connectResult[1] = 0;
		} catch (ProtocolException e) {
			connectResult[1] = -55001;
		} catch (SocketTimeoutException e) {
			connectResult[1] = -55002;
		} catch (UnknownHostException ex) {
			connectResult[1] = -55003;
		} finally {
			spend=SystemClock.uptimeMillis() - spend;
			connectResult[0] = (int) spend;
			testState.add(connectResult);
			// Saved at once only while the group has no success yet; checkGroup later skips this
			// entry.
			if (updateTestIfSuccess && isSuccessCode(connectResult[1])) {
				logDebug(rowId + " checkConn:" + connectResult[1] + ",spend:" + spend + ",updateImmediatly:"
						+ updateTestIfSuccess);
				this.saveCheckResult(rowId, channelId, spend, connectResult[1]);
			}
		}
		return isSuccessCode(connectResult[1]);
	}
	void addFailedResult(ArrayList testList){
		int []connectResult=new int[]{0,-55400};
		testList.add(connectResult);
	}
	
	/**
	 * Success is any status from 200 to 399.
	 */
	public static boolean isSuccessCode(final int responseCode){
		return responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_BAD_REQUEST;
	}
	
	public static boolean isBlank(String str){
		if(str==null || str.length()<1 || str.trim().length()<1){
			return true;
		}else{
			return false;
		}
	}
	
	void startCheck(){
		
		this.lastCheckTime=System.currentTimeMillis()/1000;
		
		Cursor urlCursor=buildUrlQuery();
		
		if(urlCursor!=null){
			// Allocated once and cleared on each run; the BitSet grows past its initial size as
			// needed.
			if(this.checkedFlags==null){
				this.checkedFlags=new BitSet(urlCursor.getCount());
			}
			
			checkedFlags.clear();
			
			this.checkUrls(0,urlCursor);
			
			urlCursor.close();
		}
		
	}

	void onLoaderChannels(int channelId){
		Cursor urlCursor=this.queryUrls("channelId = ?", String.valueOf(channelId));
		
		if(urlCursor!=null){
			this.checkedFlags=new BitSet(urlCursor.getCount());
			
			this.checkUrls(0,urlCursor);
			
			urlCursor.close();
		}
	}

	/** 查询检测状态非负且超过一天未检测的频道源 **/
	Cursor buildUrlQuery() {
		// Selects URLs whose check_state is null or non-negative and whose update time is more
		// than 86400 s old or unset, so a never-checked URL counts as time 0 and is always due.
		// Failed checks store a negative state and are not selected here.
		String where=String.format(" ifnull([%s],0)>=0 and ( strftime('%%s','now')- ifnull(%s,0) ) > %d "
				, "check_state"
				, CHANNEL_URL_INFO_UPDATE
				, 60*60*24 /*1day*/);
		
		
		logDebug("getUrls where:"+where);
		
		return this.queryUrls(where);
	}
	
	
}
