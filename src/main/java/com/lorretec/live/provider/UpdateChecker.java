/*
 * Fetches update descriptors over HTTP and stores one row per type in the start-image provider
 * table. startUpdateCheck runs AdUpdateTask on a new thread. downloadUpdateInfo reads an HTTP 200
 * body on its calling thread and posts it to UpdateHandler on the main looper, which calls
 * applyUpdateJson, so parsing and provider writes happen on the main thread.
 */
package com.lorretec.live.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.lorretec.live.util.ChannelUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {
	static final String logTag=UpdateChecker.class.getSimpleName();
	public static String adBaseUrl = "http://203.0.113.10/update/";
	Context context;
	Handler handler = null;
	public UpdateChecker(Context context){
		this.context=context;
		handler=new UpdateHandler(this, context.getMainLooper());
	}
	
	public void startUpdateCheck() {
		new Thread(new AdUpdateTask(this)).start();
	}
	
	/**
	 * Expects an object with a content array, where each item's description is itself the text of
	 * a JSON array of {channel, url} entries. The first JSONException stops processing of all
	 * remaining items.
	 */
	public void applyUpdateJson(String json){
		if(json==null || "".equals(json)){
			return ;
		}
		String channel=ChannelUtils.getChannel();
		try {
			JSONObject jsonObj=new JSONObject(json);
			JSONArray arr = null;
			arr = jsonObj.getJSONArray("content");
			
			for (int i = 0; i < arr.length(); i++) {
				JSONObject ad = arr.getJSONObject(i);
				String type=ad.getString("type");
				String des=ad.getString("description");
				String version="";
				if(ad.has("version")){
					version=ad.getString("version");
				}
				
				String url="";
				JSONArray desArray=new JSONArray(des);
				
				// Takes the url of the first entry whose channel equals this build's channel, or
				// the first entry when the channel is "default". For example, channel x with
				// [{channel:y,url:a},{channel:x,url:b}] gives b; if nothing matches, url stays
				// empty.
				for(int j=0;j<desArray.length();j++){
					JSONObject urlEntry=desArray.optJSONObject(j);
					if(urlEntry.has("channel") && channel.equals(urlEntry.getString("channel"))){
						url=urlEntry.getString("url");
						break;
					}else if(channel.equals("default")){
						url=urlEntry.getString("url");
						break;
					}
				}
				
				// A url without "http:" is taken as relative, so "img/a.png" becomes adBaseUrl
				// followed by img/a.png.
				if(!"".equals(url) && !url.contains("http:")){
					url=adBaseUrl+url;
				}
				
				ContentValues values=new ContentValues();
				values.put("type", type);
				values.put("version", version);
				values.put("description", url);
				Cursor cs=context.getContentResolver().query(DBProvider.START_IMG_URI, new String[]{"type"} , " type= ? "
							, new String[]{type} , null);
				// An existing row for the type is rewritten only when its version differs; with
				// the same version the update matches no row and nothing is inserted, so the
				// stored row is kept.
				if(cs!=null && cs.getCount()>0)
				{
					context.getContentResolver().update(DBProvider.START_IMG_URI, values , " type= ? and version != ? "
							, new String[]{type,version} );
				}else{
					context.getContentResolver().insert(DBProvider.START_IMG_URI, values);
				}
				if(cs!=null){
					cs.close();
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}catch(ClassCastException e){
			e.printStackTrace();
		}
	}
	
	public void downloadUpdateInfo(String url){
		HttpURLConnection conn;
		InputStream is=null;
		try {
			URL u=new URL(url);
			conn=(HttpURLConnection)u.openConnection();
			conn.setDoInput(true);
			conn.connect();
			// Any other status posts nothing.
			if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
				is=conn.getInputStream();
			}

			if(is!=null){
				ByteArrayOutputStream outStreamm=new ByteArrayOutputStream();
				byte []buffer=new byte[1024];
				
				for(;;){
					int len=is.read(buffer);
					if(len==-1){
						break;
					}else{
						outStreamm.write(buffer,0, len);
					}
				}
				
				outStreamm.close();
				
				is.close();
				
				String strUpdate=new String(outStreamm.toByteArray());
				
				Message msg=new Message();
				msg.what=1;
				msg.obj=strUpdate;
				handler.sendMessage(msg);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
