/*
 * Player-chain listener that stores each decoded URL in url_decode and then signals the caller.
 * onLog receives the decoded URL first and the original second, and inserts both. It runs the
 * callback even when the insert throws SQLiteException, since that exception is only printed.
 * onPlayUrl does nothing.
 */
package com.lorretec.live.provider;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;

import com.lorretec.live.js.player.NoopListener;

final class UrlDecodeDbWriter extends NoopListener {
   final   Runnable  callback;
   final   SQLiteDatabase database;

   UrlDecodeDbWriter(SQLiteDatabase database,Runnable callback){
      this.database = database;
      this.callback = callback ;
    }

   @TargetApi(Build.VERSION_CODES.HONEYCOMB)
   @Override
   public void onLog(String decodeUrl, String url) {
      final ContentValues values = new ContentValues();
      values.put("url", url);
      values.put("decodeurl", decodeUrl);

      UrlDecodeCache.logDebug("isDbLockedByCurrentThread:" + database.isDbLockedByCurrentThread() + ",yield count:" + 0);
      try {
         database.insert("url_decode", null,values);
      }catch (SQLiteException e){
         e.printStackTrace();
      }

      callback.run();
      UrlDecodeCache.logDebug("oldUrl-->" + url + ", decodeurl-->" + decodeUrl);
   }

   @Override
   public void onPlayUrl(String url, String selected) {

   }
}
