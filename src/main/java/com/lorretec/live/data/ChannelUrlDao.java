/*
 * Static helpers that read channel urls and record per-url play statistics through the content
 * provider. Writes go through a url rowid, which is looked up from the url text when needed. Each
 * write first updates the info row tied to that rowid and inserts a fresh row when nothing
 * matched. Several updates pass SQL assignment fragments as ContentValues keys, which only works
 * while the provider builds its SET clause by appending "=?" after each key. Reads turn rows of
 * the channel url URI into PlayStats lists ordered by recent use and success.
 */
package com.lorretec.live.data;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.lorretec.live.appliction.AppPrefs;
import com.lorretec.live.provider.DBProvider;
import com.lorretec.live.util.AppLog;
import com.lorretec.live.util.CursorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ChannelUrlDao extends ChannelQueryBase {
    final static String tag = ChannelUrlDao.class.getSimpleName();

    // selects by the rowid of the channelurl row holding the given url
    final static String urlRowidSql = String.format(
            "%s = ( select %s._rowid_ from %2$s where %s=? ) ",
            "url_rowid", "channelurl", "url");

    private static String[] columns = null;


    /**
     * Returns the number of info rows changed; updateResolutionByRowid inserts a row when this is
     * 0.
     */
    private static int updateResolution(Context context, int w, int h, String where, String[] args) {
        logThread("update resolution:" + where + ",{" + w + "," + h + "}");
        ContentValues values = new ContentValues();
        // the key carries an extra SET fragment that also refreshes last_update
        values.put(String.format(" [%s]=strftime('%%s','now'),", "last_update")
                        + "width_pixel"
                , w);
        values.put("height_pixel", h);
        return updateValues(
                context, values, where, args);
    }

    private static int updateErrCount(Context context, int state, String where, String[] args) {
        logThread("update err count:" + where + "," + state);
        ContentValues values = new ContentValues();
        // Expanded, the key reads "
        // last_update=strftime('%s','now'),[play_err_count]=[play_err_count]+1,check_state". Each
        // matched row therefore gets its time stamped, its error count raised by one and
        // check_state set to the bound state.
        values.put(String.format(" %s=strftime('%%s','now'),[%s]=[%2$s]+%s,",
                        "last_update", "play_err_count", 1)
                        + "check_state"
                , state);
        return updateValues(context,
                values, where, args);
    }

    private static int touchLastPlayTime(Context context, long rowid) {
        // A negative rowid is the not-found result of getUrlRowid, so nothing is written and 0 is
        // returned.
        if (rowid < 0)
            return 0;
        int count = updateLastPlayTime(context, "url_rowid = " + rowid, null);
        // With no info row yet, one is inserted carrying only the play time and rowid, and 1 is
        // reported whatever the insert returned.
        if (count < 1) {
            ContentValues values = new ContentValues();
            // last_playtime is kept in milliseconds, while last_update is stamped in seconds by
            // strftime.
            values.put("last_playtime", System.currentTimeMillis());
            logThread("insert play lastplaytime rowid " + rowid);
            values.put("url_rowid", rowid);
            insertUrl(context, values);
            count = 1;
        }
        return count;
    }

    /**
     * Raises the error count of the url's info row and records errState, creating the row with a
     * count of 1 when none exists. Returns the rows touched, or 0 for a negative rowid.
     */
    public static int updatePlayErrCountByRowid(Context context, long rowid, int errState) {
        if (rowid < 0)
            return 0;
        int count = updateErrCount(context, errState, "url_rowid = " + rowid, null);
        if (count < 1) {
            ContentValues values = new ContentValues();
            values.put("play_err_count", 1);
            values.put("check_state", errState);
            logThread("insert play errcount rowid " + rowid);
            values.put("url_rowid", rowid);
            insertUrl(context, values);
            count = 1;
        }
        return count;
    }

    /**
     * Same update-or-insert pattern for the measured video size; the inserted row gets no
     * last_update stamp from this code.
     */
    public static int updateResolutionByRowid(Context context, long rowid, int w, int h) {
        if (rowid < 0)
            return 0;
        int count = updateResolution(context, w, h, "url_rowid = " + rowid, null);
        if (count < 1) {
            ContentValues values = new ContentValues();
            values.put("width_pixel", w);
            values.put("height_pixel", h);
            logThread("insert resolution rowid " + rowid);
            values.put("url_rowid", rowid);
            insertUrl(context, values);
            count = 1;
        }
        return count;
    }

    /**
     * Runs a single update on the info table and returns the provider's changed-row count.
     */
    private static int updateValues(Context context,ContentValues values,String where,String[] args) {
        return context.getContentResolver().update(DBProvider.CHANNEL_URL_INFO_URI,
                values,where,args);
    }

    /**
     * Resolves the url to its rowid first; an unknown url yields -1 and so a return of 0 with no
     * write.
     */
    public static int updatePlayErrCountByUrl(Context context, String url, int errState) {
        long rowid = getUrlRowid(context, url);
        return updatePlayErrCountByRowid(context, rowid, errState);
    }

    /**
     * An unknown url gives rowid -1, so nothing is written and 0 is returned.
     */
    public static int updateResolutionByUrl(Context context, String url, int w, int h) {
        long rowid = getUrlRowid(context, url);
        return updateResolutionByRowid(context, rowid, w, h);
    }

    /**
     * Sets last_playtime to now in milliseconds and stamps last_update in seconds through the key
     * fragment.
     */
    private static int updateLastPlayTime(Context context, String where, String[] args) {
        logThread("update lastplaytime count:" + where);
        ContentValues values = new ContentValues();
        values.put(String.format(" [%s]=strftime('%%s','now'),", "last_update")
                        + "last_playtime"
                , System.currentTimeMillis());
        return updateValues(context, values, where, args);
    }

    /**
     * Writes accumulated play stats for many urls in one batch. Each entry becomes an update that
     * adds its values to running totals, and entries whose update matched no row are then
     * inserted. Returns updated plus inserted rows. Map keys are not used; only the values are
     * read, in the map's iteration order.
     */
    public static int batchUpdateStats(Context context, HashMap<String, PlayStats> map) {
        int count = 0;
        if (map.size() < 1)
            return count;
        List<PlayStats> updateList = new ArrayList<PlayStats>();
        Set<String> keys = map.keySet();
        for (String key : keys) {
            PlayStats stats = map.get(key);
            updateList.add(stats);
        }
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(
                updateList.size());
        ContentProviderResult[] results = null;
        String sql = "";
        // the stats of each op, in ops order, because results are mapped back by index j below
        List<PlayStats> opStats = new ArrayList<PlayStats>(updateList.size());
        for (int i = 0; i < updateList.size(); i++) {
            PlayStats stats = updateList.get(i);
            ContentValues values = new ContentValues();
            sql = "";
            String countCol = null;
            // With stay 30, this adds "[play_total_stay]=[play_total_stay]+30," to the fragment
            // and keeps play_stay=30 as the latest value.
            if (stats.getStay() > 0) {
                countCol = "play_stay";
                sql += String.format("[%s]=[%1$s]+%s,", "play_total_stay", stats.getStay());
                values.put("play_stay", stats.getStay());
            }
            // A positive okSpend, say 500 with playOkCount 1, adds 500 to play_total_spend and 1
            // to play_ok_count. When both values are positive, countCol ends up as play_ok_spend,
            // so that column closes the fragment.
            if (stats.getOkSpend() > 0) {
                countCol = "play_ok_spend";
                sql += String.format("[%s]=[%1$s]+%s,[%s]=[%3$s]+%s,",
                        "play_total_spend", stats.getOkSpend(),
                        "play_ok_count", stats.getPlayOkCount());
                values.put("play_ok_spend", stats.getOkSpend());
            }
            // Stats with neither value positive get no operation.
            if (countCol != null) {
                // The fragment is appended to the chosen column's name and bound to that column's
                // value, e.g. key "[play_total_stay]=[play_total_stay]+30,play_stay" with value
                // 30, so the totals grow inside the same SET clause.
                Long countVal = values.getAsLong(countCol);
                sql += countCol;
                values.put(sql, countVal);
                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newUpdate(DBProvider.CHANNEL_URL_INFO_URI)
                        .withValues(values);
                // A known rowid selects the row directly; otherwise the row is found through the
                // url subquery in urlRowidSql.
                if (stats.getUrlRowid() > 0) {
                    builder.withSelection("url_rowid = " + stats.getUrlRowid(), null);
                } else {
                    builder.withSelection(urlRowidSql,
                            new String[]{stats.getUrl()});
                }
                ops.add(builder.build());
                opStats.add(stats);
            }
        }
        try {
            // Applies all updates in one call; results come back one per op, in op order.
            results = context.getContentResolver().applyBatch(
                    "com.otttogether.dbprovider", ops);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        List<PlayStats> insertList = new ArrayList<PlayStats>(
                updateList.size());
        // On an exception results stays null, so nothing is inserted and only 0 is returned.
        if (results != null) {
            for (int j = 0; j < results.length; j++) {
                ContentProviderResult result = results[j];
                logThread("j:" + j + "," + result);
                // A count below 1 means no info row existed for that url yet, so the entry is
                // queued for insertion instead of counted.
                if (result.count < 1) {
                    insertList.add(opStats.get(j));
                } else {
                    count++;
                }
            }
            count += bulkInsertStats(context, insertList);
        }
        return count;
    }

    /**
     * Inserts fresh info rows whose running totals start equal to this batch's values, with
     * play_ok_count seeded at 1. Returns how many rows were submitted, not the provider's
     * bulkInsert result.
     */
    private static int bulkInsertStats(Context context, List<PlayStats> updateList) {
        int count = 0;
        if (updateList.size() < 1)
            return count;
        ContentValues[] valuesArray = new ContentValues[updateList.size()];
        for (int i = 0; i < updateList.size(); i++) {
            PlayStats stats = updateList.get(i);
            ContentValues values = new ContentValues();
            String url = stats.getUrl();
            // a rowid of 0 or below is looked up from the url, as the update matched it by url
            values.put("url_rowid", stats.getUrlRowid() > 0 ? stats.getUrlRowid() : getUrlRowid(context, url));
            values.put("play_stay", stats.getStay());
            values.put("play_total_stay", stats.getStay());
            values.put("play_ok_spend", stats.getOkSpend());
            values.put("play_total_spend", stats.getOkSpend());
            values.put("play_ok_count", 1);
            count++;
            valuesArray[i] = values;
        }
        context.getContentResolver().bulkInsert(
                DBProvider.CHANNEL_URL_INFO_URI, valuesArray);
        return count;
    }

    /**
     * Inserts into the info table and returns the new row id parsed from the last path segment of
     * the returned URI.
     */
    private static long insertUrl(Context context, ContentValues values) {
        Uri uri = context.getContentResolver().insert(
                DBProvider.CHANNEL_URL_INFO_URI, values);
        long result = ContentUris.parseId(uri);
        logThread("insert url table  : insert rowid="+result);
        return result;
    }


    public static List<PlayStats> getUrlsByChannel(Context context, String channelId) {
        return getAllUrls(context, channelId);
    }

    /**
     * A null or empty cursor gives an empty list.
     */
    private static List<PlayStats> readUrlList(Cursor cursor) {
        List<PlayStats> urlList = null;
        Log.i(
            tag, "getChannelUrlList() cursor = " + cursor);

        if (cursor != null) {
            urlList = new ArrayList<PlayStats>();

            // Rewinds to before the first row, so the loop reads every row even if the cursor was
            // already moved.
            cursor.moveToPosition(-1);

            while (cursor.moveToNext()) {
                final PlayStats stats = new PlayStats();

                stats.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                stats.setCheckState(cursor.getInt(cursor.getColumnIndex("check_state")));
                stats.setWidthPixel(cursor.getInt(cursor.getColumnIndex("width_pixel")));
                stats.setHeightPixel(cursor.getInt(cursor.getColumnIndex("height_pixel")));
                stats.setFromSrc(cursor.getInt(cursor.getColumnIndex("from_src")));
                stats.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                stats.setUrlRowid(cursor.getInt(cursor.getColumnIndex("url_rowid")));

                urlList.add(stats);
            }

            Log.d(tag, "end getChannelUrlList !! and size = " + urlList.size());
        } else {
            AppLog.logError(tag, " warn getChannelUrlList  cursor is " + cursor);
            urlList = new ArrayList<PlayStats>();
        }

        return urlList;
    }

    /**
     * Debug log prefixed with the current thread's name.
     */
    static void logThread(Object msg) {
        Log.d(tag,Thread.currentThread().getName() + " thread:" + msg);
    }


    /**
     * Builds an OR selection over the channel id columns. It reads the channel rows whose
     * current-level id column equals channelId and, for each positive id in the chosen columns,
     * appends "column=value". With multi-source on every mode column is checked, otherwise only
     * the level column. For example, a row holding 12 and 0 in two columns gives "<first
     * column>=12". Returns an empty string when nothing matches.
     */
    public static String getMultSourceWhere(Context context,
                                             String channelId) {
        String idName = getChannelIdColumn(AppPrefs.level);
        Log.i(tag, "ConfigOtt.UI_MULT_SOURCE-->" + AppPrefs.multiSource);

        String[] idList;
        if (AppPrefs.multiSource)
             idList = getChannelIdColumns(AppPrefs.mode);
        else
            idList = new String[]{idName};

        Log.i(tag, "907635 getMultSourceWhere()  channelIdName :" + idName +
                ", channelId:" + channelId);
        StringBuilder selection = new StringBuilder();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver()
                    .query(
                            DBProvider.CHANNEL_URI,
                            null,
                            String.format(" %s = ? ", idName),
                            new String[]{channelId}, null);
            if (cursor != null) {
                int[] ids = new int[idList.length];
                while (cursor.moveToNext()) {
                    for (int i = 0; i < idList.length; i++) {
                        int value = cursor.getInt(cursor
                                .getColumnIndex(idList[i]));
                        ids[i] = value;
                        if (value > 0) {
                            if (selection.length() > 0)
                                selection.append(" OR ");
                            selection.append(idList[i]).append("=").append(value);
                        }
                    }
                }
            }
        } finally {
            // Closed in finally, so an exception while reading still releases the cursor.
            CursorUtils.closeCursor(cursor);
        }
        return selection.toString();
    }

    /**
     * Queries urls of one channel, ordered by most recent play, then source, success counts,
     * speed, failure counts ascending, total stay, errors, latest update and finally _id to break
     * ties. The caller owns and must close the returned cursor.
     */
    public static Cursor queryChannelUrls(
            Context context, String channelId) {
        String[] params = channelId != null ? new String[]{channelId} : null;
        String selectFrag = " channelId = ? ";
        Uri uri = Uri.parse("content://com.otttogether.dbprovider/channelurl_v");
        String orderBy = "last_playtime DESC , from_src DESC , play_ok_count DESC , conn_ok_count DESC , play_ok_spend , play_buf_count , conn_err_count , play_total_stay DESC , play_err_count , last_update DESC , _id";
        return context.getContentResolver().query(uri, null, selectFrag, params, orderBy);
    }

    /**
     * Returns the channel's urls in the query's order; readUrlList never yields null, so logging
     * the size cannot hit null.
     */
    public static List<PlayStats> getAllUrls(
            Context context, String channelId) {
        List<PlayStats> cursorUrl = null;
        Cursor cursor = null;
        try {
            cursor = queryChannelUrls(context, channelId);
            cursorUrl = readUrlList(cursor);
        } finally {
            CursorUtils.closeCursor(cursor);
        }
        Log.i(tag, "907635 getAllUrls()  size:" + cursorUrl.size() + ",channelId:" + channelId);
        return cursorUrl;
    }


    /**
     * Finds the channelurl row for an exact url and returns its SQLite rowid; -1 is passed as the
     * default, which callers read as an unknown url.
     */
    public static long getUrlRowid(Context context, String url) {
        String[] rowidProjection = {"_rowid_ as _id"};
        String[] urlParam = {url};
        return CursorUtils.readLong(context.getContentResolver()
                .query(
                        DBProvider.CHANNEL_URL_URI,
                        rowidProjection, "url=?", urlParam, null), -1);
    }

    /**
     * Stamps the url's last play time, creating its info row when needed; returns 0 when the url
     * is unknown.
     */
    public static int touchLastPlayTimeByUrl(Context context, String url) {
        long rowid = getUrlRowid(context, url);
        return touchLastPlayTime(context, rowid);
    }
}
