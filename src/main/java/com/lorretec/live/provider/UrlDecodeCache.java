/*
 * Caches decoded play URLs in a url_decode table and starts decoding on a miss. queryDecodeUrl
 * lazily builds one player chain bound to a UrlDecodeDbWriter. It then either answers with a
 * one-row cursor or hands the URL to the chain, whose result reaches the table later through the
 * writer's onLog. The other helpers extract the url value from a where clause, recognise the
 * url_decode path and decide whether a cached row needs refreshing.
 */
package com.lorretec.live.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.lorretec.live.js.player.PlayerFactory;
import com.lorretec.live.js.player.StatusListener;
import com.lorretec.live.js.player.UrlHandler;

public class UrlDecodeCache {
   static final String TAG = UrlDecodeCache.class.getSimpleName();

   private static UrlHandler decodeTracker = null;
   private static StatusListener decodeListener = null;

   static final String[] urlColumns = new String[]{"url"};
   // delete the decode url cache after an hour.
   private static final long EXPIRE_SECONDS = 3600l;


   /**
    * Deletes rows for this url whose update_time is at least EXPIRE_SECONDS older than now, in
    * Unix seconds; a row written 3600 seconds ago is removed. Returns the number of rows deleted.
    */
   private static int deleteStaleUrls(SQLiteDatabase database, String selected) {
      // delete the decode url cache after an hour.
      return database
            .delete("url_decode",
                  "url = ? and strftime('%s','now')-update_time>= CAST(? AS INTEGER)", new String[] {
                        selected, String.valueOf(EXPIRE_SECONDS) });

   }

   public static Cursor queryDecodeUrl(final Context ctx, final SQLiteDatabase database, String selected, Runnable runnable) {


      // Built only on the first call; later calls reuse the chain, so the database and runnable
      // they pass are ignored.
      if (decodeTracker == null) {
         decodeListener = new UrlDecodeDbWriter(database,runnable);
         decodeTracker = PlayerFactory.create(ctx).createChain(decodeListener);
      }

      Cursor cursor= null;
      // can't handle,construct result...
      if (!decodeTracker.canHandle(selected)) {
         // A one-row cursor whose decodeurl equals the input url and whose update_time is now.
         // When the chain can handle the url, playback starts instead and null is returned.
         cursor = database
               .rawQuery(
                     "SELECT ? AS url , ? AS decodeurl , strftime('%s','now') AS update_time",
                     new String[] { selected, selected });
      } else {
         decodeTracker.play(selected);
      }
      return cursor;
   }

   public static String extractUrl(String selection, String[] selectionArgs) {
      // For example, selection "url = ?" with args {"abc"} gives "abc"; a missing url key or an
      // empty value gives null.
      String[] values = WhereClauseParser.parseClauseValues(selection, selectionArgs, urlColumns);
      return hasFirstValue(values) ? values[0] : null;
   }

   private static boolean hasFirstValue(String[] values) {
      return values != null && !TextUtils.isEmpty(values[0]);
   }

   static  void logDebug(Object msg) {
      Log.d(TAG, Thread.currentThread().getName() + " thread " + Process.myPid() + ":" + msg);
   }

   public static boolean isCursorEmpty(Cursor cursor) {
		return  cursor != null && cursor.getCount() == 0;
	}

   /**
    * Short-circuits: stale rows are deleted only when the cursor is null or has rows, so an empty
    * cursor alone yields true.
    */
   public static boolean needsRefresh(Cursor cursor, SQLiteDatabase database, String selected) {
      return selected != null && ( isCursorEmpty(cursor) || deleteStaleUrls(database, selected) != 0);
   }


   public static boolean isUrlDecodeTable(String path) {
      return "url_decode".equals(path);
   }

   public static boolean isUrlDecodeEntry(String path, String url) {
      return isUrlDecodeTable(path)
            && !TextUtils.isEmpty(url);
   }

}
