/*
 * Checks the app's content provider under Robolectric: the database it creates and its category
 * view, play statistics that add up per url and notify observers of the url-info table,
 * replace-mode inserts and single-item deletes, and a database opened at a higher version. Each
 * test writes through the ContentResolver and reads back mostly through the one helper, which
 * queries a single column by provider path.
 */
package com.lorretec.live.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.lorretec.live.data.ChannelUrlDao;
import com.lorretec.live.data.PlayStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DBProviderTest {
    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Returns the first row's value of the one requested column, or null when the query matches
     * nothing; any further rows are ignored.
     */
    private String one(String path, String col, String where, String... args) {
        Cursor c = cr.query(Uri.parse("content://com.otttogether.dbprovider/" + path), new String[] {col}, where, args, null);
        // On an empty cursor moveToFirst is false, so the helper yields null instead of reading a
        // missing row.
        String v = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return v;
    }

    @Test
    public void createsDatabaseFromAssetsAndAnswersCategoryView() {
        Cursor c = cr.query(
                Uri.parse("content://com.otttogether.dbprovider/category_v"),
                new String[] {"name", "category"}, null, null, null);
        // A set is compared, so the order of the view's rows does not matter, but the check still
        // requires exactly these three rows.
        Set<String> rows = new HashSet<>();
        while (c.moveToNext()) {
            rows.add(c.getString(0) + "=" + c.getString(1));
        }
        c.close();
        assertEquals(new HashSet<>(Arrays.asList("全部频道=-50000", "收藏频道=-49999", "本地频道=-49998")), rows);
    }

    @Test
    public void playStatsAddUpOnTheirUrlAndBatchedUpdatesNotify() {
        String url = "http://127.0.0.1/live/a.m3u8";
        ContentValues v = new ContentValues();
        v.put("url", url);
        v.put("channelId", 1);
        v.put("from_src", 1);
        cr.insert(DBProvider.CHANNEL_URL_URI, v);
        // The cast passes a null selection-args array instead of a varargs array holding one null.
        assertEquals(url, one("channelurl_v", "url", null, (String[]) null));
        HashMap<String, PlayStats> map = new HashMap<>();
        PlayStats stats = new PlayStats();
        stats.setUrl(url);
        stats.setStay(30);
        map.put(url, stats);
        // The first batch records a stay of 30 for the one url and reports one updated url.
        assertEquals(1, ChannelUrlDao.batchUpdateStats(RuntimeEnvironment.getApplication(), map));
        // A one-element array lets the anonymous observer set a flag that the test then reads.
        boolean[] changed = {false};
        // Registered only after the first batch, so the flag shows that the second batch notified
        // observers of the url-info uri.
        cr.registerContentObserver(DBProvider.CHANNEL_URL_INFO_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changed[0] = true;
            }
        });
        assertEquals(1, ChannelUrlDao.batchUpdateStats(RuntimeEnvironment.getApplication(), map));
        // Two batches of 30 each give 60, which shows the stay is added to the stored total rather
        // than overwriting it.
        assertEquals("60", one("channel_url_info", "play_total_stay", "url_rowid = ?",
                String.valueOf(ChannelUrlDao.getUrlRowid(RuntimeEnvironment.getApplication(), url))));
        assertTrue(changed[0]);
    }

    @Test
    public void replaceModeReplacesAndItemDeleteTakesOneRow() {
        Uri setting = Uri.parse("content://com.otttogether.dbprovider/setting?conflict=" + DBProvider.MODE_REPLACE);
        // The same key is inserted twice with the replace conflict mode, first with value 1, then
        // with 2.
        for (String value : new String[] {"1", "2"}) {
            ContentValues v = new ContentValues();
            v.put("key", "k");
            v.put("value", value);
            cr.insert(setting, v);
        }
        // The "2" read back shows that the second insert replaced the first row's value.
        assertEquals("2", one("setting", "value", "key = ?", "k"));
        Uri first = null;
        for (String url : new String[] {"a", "b"}) {
            ContentValues v = new ContentValues();
            v.put("channel_id", 1);
            v.put("oid", 1);
            v.put("url", url);
            Uri item = cr.insert(MediaInfoColumns.MEDIA_INFO_URI, v);
            // Keeps the item uri of the first insert, the row with url "a".
            first = first == null ? item : first;
        }
        assertEquals(1, cr.delete(first, null, null));
        // group_concat over all remaining rows yields just "b": the "a" row is gone and the "b"
        // row is untouched.
        assertEquals("b", one("mediaInfo", "group_concat(url)", null));
    }

    @Test
    public void upgradeRecreatesTheTables() {
        // Creating the file at version 1 and reopening it at version 2 makes SQLiteOpenHelper run
        // its upgrade path.
        new ProviderDatabaseHelper(RuntimeEnvironment.getApplication(), "upgrade.db", null, 1).getWritableDatabase().close();
        SQLiteDatabase db = new ProviderDatabaseHelper(RuntimeEnvironment.getApplication(), "upgrade.db", null, 2).getWritableDatabase();
        // The test has no assertion; it fails only if this insert throws, for instance when
        // base_channel does not exist after the upgrade.
        db.execSQL("INSERT INTO base_channel (name) VALUES ('x')");
        db.close();
    }
}
