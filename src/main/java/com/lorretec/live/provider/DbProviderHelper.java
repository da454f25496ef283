/*
 * Creates and seeds the SQLite database behind the channel provider and upgrades it between schema
 * versions. Table statements are built in two passes of String.format: the first fills table and
 * column names and turns escaped markers into positional ones, and the second fills default
 * values. onCreate runs the CREATE statements, the indexes and the seeding inside one transaction.
 * Seeding uses a category list loaded once by the static initializer and a channel list read from
 * the app's assets, both turned into ContentValues by ChannelDataParser. onUpgrade adds columns
 * and rebuilds tables according to the old version number.
 */
package com.lorretec.live.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.lorretec.live.server.parser.ChannelDataParser;
import com.lorretec.live.util.IoUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class DbProviderHelper extends ProviderDatabaseHelper {
    private static final String TAG = DbProviderHelper.class.getSimpleName();

    /**
     * First pass: the %s slots take the table and column names in order, while each %%1$d and
     * %%2$s survives as %1$d and %2$s for the second pass. For example, the first column line
     * becomes "(channelId INTEGER NOT NULL DEFAULT %1$d". The name column is UNIQUE, so inserting
     * a second channel with the same name fails.
     */
    private static String CHANNEL_TABLE_TEMPLATE = String
            .format("CREATE TABLE IF NOT EXISTS %s \n"
                            + "(%s INTEGER NOT NULL DEFAULT %%1$d\n" // channelId
                            + ",%s TEXT NOT NULL UNIQUE\n" // name
                            + ",%s INTEGER NOT NULL DEFAULT %%1$d\n" // oid
                            + ",%s TEXT NOT NULL DEFAULT '%%2$s'\n" // province
                            + ",%s INTEGER NOT NULL DEFAULT %%1$d\n" // idx
                            + ",%s INTEGER NOT NULL DEFAULT %%1$d\n" // last_update
                            + ",%s INTEGER NOT NULL DEFAULT %%1$d\n" // from_src
                            + ",%s INTEGER NOT NULL DEFAULT %%1$d\n" // channelId1
                            + ",%s INTEGER NOT NULL DEFAULT %%1$d\n" // channelId2
                            + ",%s INTEGER NOT NULL DEFAULT %%1$d\n" // channelId4
                            + ",%s INTEGER NOT NULL DEFAULT %%1$d\n" // idx1
                            + ",%s INTEGER NOT NULL DEFAULT %%1$d\n" // idx2
                            + ",%s INTEGER NOT NULL DEFAULT %%1$d );", // idx4
                    "channel", "channelId",
                    "name", "oid",
                    "province", "idx",
                    "last_update", "from_src",
                    "channelId1", "channelId2",
                    "channelId4", "idx1",
                    "idx2", "idx4");

    /**
     * Second pass: 0 fills every %1$d and the empty string fills every %2$s, giving "DEFAULT 0"
     * for the integer columns and "DEFAULT ''" for province.
     */
    private static String CHANNEL_TABLE_SQL = String.format(
            CHANNEL_TABLE_TEMPLATE, 0, "");
    /**
     * Same two-pass scheme with no text defaults, so the second pass passes only 0; url has no
     * default and must be supplied on every insert.
     */
    private static String CHANNELURL_TABLE_TEMPLATE = String
            .format("CREATE TABLE IF NOT EXISTS %s \n"
                            + "(%s INTEGER NOT NULL DEFAULT %%1$d\n" // channelId
                            + ",%s TEXT NOT NULL\n" // url
                            + ",%s BIGINT NOT NULL DEFAULT %%1$d\n" // url_md5
                            + ",%s INTEGER NOT NULL DEFAULT %%1$d\n" // server_idx
                            + ",%s INTEGER NOT NULL DEFAULT %%1$d\n" // last_update
                            + ",%s INTEGER NOT NULL DEFAULT %%1$d\n" // from_src
                            + ",%s INTEGER NOT NULL DEFAULT %%1$d\n" // channelId1
                            + ",%s INTEGER NOT NULL DEFAULT %%1$d\n" // channelId2
                            + ",%s INTEGER NOT NULL DEFAULT %%1$d );", // channelId4

                    "channelurl",
                    "channelId", "url",
                    "url_md5", "server_idx",
                    "last_update", "from_src",
                    "channelId1", "channelId2",
                    "channelId4"


            );
    private static String CHANNELURL_TABLE_SQL = String.format(
            CHANNELURL_TABLE_TEMPLATE, 0);

    /**
     * url_rowid is UNIQUE, so there is at most one row per value. The last_update default needs
     * four percent signs: the first pass turns '%%%%s' into '%%s' and the second into '%s',
     * leaving SQLite's strftime('%s','now'), the current Unix time in seconds.
     */
    private static String CHANNEL_URL_INFO_TABLE_TEMPLATE = String
            .format("CREATE TABLE IF NOT EXISTS %s \n"
                            + "(%s INTEGER NOT NULL UNIQUE\n" // channelurl rowid
                            + ",%s INTEGER NOT NULL DEFAULT %%1$d\n" // check_state
                            + ",%s INTEGER NOT NULL DEFAULT %%1$d\n" // supportPlay
                            + ",%s INTEGER NOT NULL DEFAULT (strftime('%%%%s','now'))"// last_update
                            + ",%s BIGINT NOT NULL DEFAULT %%1$d\n"// play_ok_count
                            + ",%s BIGINT NOT NULL DEFAULT %%1$d\n" // play_err_count
                            + ",%s INTEGER NOT NULL DEFAULT %%1$d\n" // play_ok_spend
                            + ",%s BIGINT NOT NULL DEFAULT %%1$d\n" // play_total_spend
                            + ",%s BIGINT NOT NULL DEFAULT %%1$d\n" // play_total_stay
                            + ",%s INTEGER NOT NULL DEFAULT %%1$d\n" // play_stay
                            + ",%s INTEGER NOT NULL DEFAULT %%1$d\n" // play_stay_count
                            + ",%s INTEGER NOT NULL DEFAULT %%1$d\n" // play_buf_count
                            + ",%s INTEGER NOT NULL DEFAULT %%1$d\n"// width_pixel
                            + ",%s INTEGER NOT NULL DEFAULT %%1$d\n" // height_pixel
                            + ",%s INTEGER NOT NULL DEFAULT %%1$d\n" // avg_speed
                            + ",%s INTEGER NOT NULL DEFAULT %%1$d\n" // conn_ok_count
                            + ",%s INTEGER NOT NULL DEFAULT %%1$d\n" // conn_err_count
                            + ",%s INTEGER NOT NULL DEFAULT %%1$d\n" // conn_spend
                            + ",%s LONG NOT NULL DEFAULT %%1$d\n" // last_playtime
                            + ",%s INTEGER NOT NULL DEFAULT %%1$d );", // conn_total_spend

                    "channel_url_info",
                    "url_rowid",
                    "check_state",
                    "supportPlay",
                    "last_update",
                    "play_ok_count",
                    "play_err_count",
                    "play_ok_spend",
                    "play_total_spend",
                    "play_total_stay",
                    "play_stay",
                    "play_stay_count",
                    "play_buf_count", "width_pixel",
                    "height_pixel", "avg_speed",
                    "conn_ok_count",
                    "conn_err_count",
                    "conn_spend",
                    "last_playtime",
                    "conn_total_spend");
    private static String CHANNEL_URL_INFO_TABLE_SQL = String.format(
            CHANNEL_URL_INFO_TABLE_TEMPLATE, 0);

    /**
     * Neither category nor channelId is unique, so one channel can be linked to many categories.
     */
    private static String CHANNELGROUP_TABLE_TEMPLATE = String
            .format("CREATE TABLE IF NOT EXISTS %s \n" // channelgroup
                            + "(%s TEXT NOT NULL\n" // category
                            + ",%s INTEGER NOT NULL DEFAULT %%1$d\n" // channelId
                            + ",%s INTEGER NOT NULL DEFAULT %%1$d\n" // last_update
                            + ",%s INTEGER NOT NULL DEFAULT %%1$d );", // from_src

                    "channelgroup",
                    "category", "channelId",
                    "last_update", "from_src");

    private static String CHANNELGROUP_TABLE_SQL = String.format(
            CHANNELGROUP_TABLE_TEMPLATE, 0);
    /**
     * name is UNIQUE; category, mode and the category1/2/4 columns default to the empty string
     * after the second pass.
     */
    private static String CATEGORY_TABLE_TEMPLATE = String
            .format("CREATE TABLE IF NOT EXISTS %s \n" // category
                            + "(%s TEXT NOT NULL DEFAULT '%%2$s'\n" // category
                            + ",%s TEXT NOT NULL UNIQUE\n" // name
                            + ",%s TEXT NOT NULL DEFAULT '%%2$s'\n" // mode
                            + ",%s INTEGER NOT NULL DEFAULT %%1$d\n" // idx
                            + ",%s INTEGER NOT NULL DEFAULT %%1$d\n" // last_update
                            + ",%s INTEGER NOT NULL DEFAULT %%1$d\n" // from_src
                            + ",%s TEXT NOT NULL DEFAULT '%%2$s'\n" // category1
                            + ",%s TEXT NOT NULL DEFAULT '%%2$s'\n" // category2
                            + ",%s TEXT NOT NULL DEFAULT '%%2$s'\n" // category4
                            + ",%s INTEGER NOT NULL DEFAULT %%1$d\n" // idx1
                            + ",%s INTEGER NOT NULL DEFAULT %%1$d\n" // idx2
                            + ",%s INTEGER NOT NULL DEFAULT %%1$d );", // idx4

                    "category", "category",
                    "name", "mode",
                    "idx", "last_update",
                    "from_src", "category1",
                    "category2", "category4",
                    "idx1", "idx2",
                    "idx4");

    private static String CATEGORY_TABLE_SQL = String.format(
            CATEGORY_TABLE_TEMPLATE, 0, "");
    /**
     * Explicit indices in the first pass pick arguments by position, so %2$s and %3$s become
     * from_src and name, giving UNIQUE( from_src , name ). A name may repeat under different
     * from_src values, but inserting the same pair twice fails. The %%1$d marker becomes DEFAULT 0
     * only in SOURCE_TABLE_SQL.
     */
    private static String SOURCE_TABLE_TEMPLATE =
            String.format("CREATE TABLE IF NOT EXISTS %s \n"
                            + "(%s INTEGER NOT NULL\n" //from src
                            + ",%s TEXT NOT NULL\n" // name
                            + ",%s INTEGER NOT NULL DEFAULT %%1$d\n"  //last update
                            + ", UNIQUE( %2$s , %3$s )  );", // 联合唯一约束
                    "source", "from_src", "name", "last_update");
    private static String SOURCE_TABLE_SQL = String.format(SOURCE_TABLE_TEMPLATE, 0);
    /**
     * type and info have no defaults and must be given on insert; only last_update defaults, to 0.
     */
    private static String VERSION_TABLE_TEMPLATE = String.format(
            "CREATE TABLE IF NOT EXISTS %s \n" // version
                    + "(%s INTEGER NOT NULL\n" // type
                    + ",%s TEXT NOT NULL\n"// info
                    + ",%s INTEGER NOT NULL DEFAULT %%1$d );", // last_update
            "version", "type",
            "info", "last_update");
    private static String VERSION_TABLE_SQL = String.format(
            VERSION_TABLE_TEMPLATE, 0);
    /**
     * key is UNIQUE, so each setting name appears at most once.
     */
    private static String SETTING_TABLE_TEMPLATE = String.format(
            "CREATE TABLE IF NOT EXISTS %s \n" // setting
                    + "(%s TEXT NOT NULL UNIQUE\n" // key
                    + ",%s TEXT NOT NULL\n"// value
                    + ",%s INTEGER NOT NULL DEFAULT %%1$d );", // last_update
            "setting", "key",
            "value", "last_update");
    private static String SETTING_TABLE_SQL = String.format(
            SETTING_TABLE_TEMPLATE, 0);
    private static String[] TABLE_TEMPLATES = new String[]{
            CHANNEL_TABLE_TEMPLATE, CHANNELURL_TABLE_TEMPLATE,
            CHANNEL_URL_INFO_TABLE_TEMPLATE, CHANNELGROUP_TABLE_TEMPLATE,
            CATEGORY_TABLE_TEMPLATE,};
    private static String[] TABLE_SQLS = new String[]{CHANNEL_TABLE_SQL,
            CHANNELURL_TABLE_SQL, CHANNEL_URL_INFO_TABLE_SQL,
            CHANNELGROUP_TABLE_SQL, CATEGORY_TABLE_SQL,};
    private static String[] TABLE_NAMES = new String[]{
            "channel_url_info",
            "channelurl",
            "channelgroup",
            "channel", "category",
            "source", "version",
            "setting", "start_img"};
    /**
     * In each statement, the first %s and %1$s both take the table name, and the ordinary %s slots
     * continue from the second argument. The first entry therefore yields CREATE INDEX
     * [idx_category] ON [category] ([category],[category1],[category2],[category4]). The square
     * brackets are SQLite identifier quotes. Without IF NOT EXISTS these fail if an index of that
     * name exists, and their tables must be created first.
     */
    private static String[] INDEX_SQLS = new String[]{

            String.format(
                    "CREATE INDEX [idx_%s] ON [%1$s]   ([%s],[%s],[%s],[%s]);",
                    "category", "category",
                    "category1", "category2",
                    "category4"

            ),
            String.format(
                    "CREATE INDEX [idx_%s] ON [%1$s]  ([%s],[%s],[%s],[%s],[%s],[%s]);",
                    "channelurl", "channelId",
                    "channelId1", "channelId2",
                    "channelId4",
                    "url_md5",
                    "server_idx"

            ),
            String.format(
                    "CREATE INDEX [idx_%s] ON [%1$s]  ([%s],[%s],[%s],[%s],[%s],[%s],[%s],[%s],[%s]);",
                    "channel", "oid",
                    "channelId",
                    "channelId1",
                    "channelId2",
                    "channelId4",
                    "idx", "idx1",
                    "idx2", "idx4"

            ),
            String.format(
                    "CREATE INDEX [idx_%s] ON [%1$s]  ([%s],[%s],[%s]);",
                    "channelgroup",
                    "channelId",
                    "category",
                    "from_src")

    };
    /**
     * Plain SQL with literal defaults; onUpgrade reuses it to rebuild start_img.
     */
    private static String START_IMG_TABLE_SQL = "CREATE TABLE IF NOT EXISTS start_img "
            + "(protolver TEXT NOT NULL DEFAULT '', "
            + "type TEXT NOT NULL DEFAULT '', "
            + "version TEXT NOT NULL DEFAULT '', "
            + "description TEXT NOT NULL DEFAULT '', "
            + "current_idx INT NOT NULL DEFAULT 0 ); ";
    /**
     * Stays null when the asset cannot be read or parsed, because the static block only prints
     * those exceptions.
     */
    public static JSONArray defaultCategories = null;

    static {
        try {
            // Loaded through the class loader as the resource /assets/categoty.js rather than
            // through an AssetManager, so no Context is needed.
            String categotyResource = IoUtils.readStream(DbProviderHelper.class.getResourceAsStream("/assets/categoty.js"), Charset.forName("utf-8"));
            defaultCategories = new JSONArray(categotyResource);
            logDebug("load default category from assets file.");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

    }

    /**
     * Passes the file name dbprovider.db and schema version 5; the highest branch in onUpgrade
     * handles old versions below 5.
     */
    public DbProviderHelper(Context context) {
        super(context, "dbprovider.db", null,
                5);
        logDebug("new DBHelper");
    }

    /**
     * set source to 1
     *
     * @param contentValue
     */
    private void setDefaultSource(ContentValues contentValue) {
        contentValue.put("from_src", Integer.valueOf(1));
    }

    /**
     * Seeds a fresh database in this order: source rows, default categories, then, from the togic
     * asset, channel URLs, category links and channels. It runs inside onCreate's transaction. Any
     * IO, JSON or cast failure is only printed, so rows inserted before the failure stay and the
     * transaction still commits.
     */
    private void insertDefaultData(SQLiteDatabase db) {

        try {
            // Pairs from_src[i] with names[i] for each from_src entry; the single ContentValues is
            // reused because each pass overwrites both keys before inserting.
            int[] from_src = new int[]{2, 1, 4};
            String[] names = new String[]{"TJ", "Fiship", "VST", "DVB"};
            ContentValues cs = new ContentValues();
            for (int i = 0; i < from_src.length; i++) {
                cs.put("from_src", from_src[i]);
                cs.put("name", names[i]);
                db.insert("source", null, cs);
            }
            logDebug("insert source complete . " + from_src.length);

            ChannelDataParser parser = new ChannelDataParser(getContext());
            ContentValues[] categories= parser.buildCategoryValues(defaultCategories);

            // handle the default categories ...
             for (ContentValues c : categories) {
                 // maxIndex Integer.MAX_VALUE lets fillCategoryColumns probe from category4
                 // downward. from_src is then set to Integer.MAX_VALUE, which sets these rows
                 // apart from the asset channel rows below, which get from_src 1.
                 fillCategoryColumns(c, Integer.MAX_VALUE);
                 c.put("from_src", Integer.MAX_VALUE);
                 db.insert("category", null, c);
             }
             logDebug("insert default category complete . " + categories.length);

             // Read through the Context's AssetManager. An empty file skips all channel seeding,
             // and a missing file throws an IOException that is caught below.
             String defaultValue = IoUtils.readStream(getContext().getAssets().open("togic"), Charset.forName("utf-8"));
             if (!TextUtils.isEmpty(defaultValue)) {

                 JSONArray dataArray = new JSONArray(defaultValue);
                 // One slot per JSON element; buildChannelValues receives this array and the two
                 // lists. The list capacities of 8 and 3 per channel are only initial sizes.
                 ContentValues[] channelValues = new ContentValues[dataArray.length()];
                 ArrayList<ContentValues> contentValuesArrayList = new ArrayList<ContentValues>(channelValues.length * 8);
                 ArrayList<ContentValues> catGroupArrayList = new ArrayList<ContentValues>(channelValues.length * 3);

                 parser.buildChannelValues(dataArray, channelValues, contentValuesArrayList, catGroupArrayList);

                 //urls
                 for (ContentValues urlCv : contentValuesArrayList) {
                     setDefaultSource(urlCv);
                     // Mirrors channelId into the indexed channelId1 column before the insert.
                     copyChannelId(urlCv);
                     db.insert("channelurl", null, urlCv);
                 }

                 logDebug("insert default url complete. " + contentValuesArrayList.size());

                 // channel groups
                 for (ContentValues ccv : catGroupArrayList) {
                     setDefaultSource(ccv);
                     db.insert("channelgroup", null, ccv);
                 }

                 logDebug("insert default channel category mapping complete. " + catGroupArrayList.size());

                 // channels
                 for (ContentValues chCv : channelValues) {
                     // Slots left null are skipped, but the count logged below still reports the
                     // full array length.
                     if (chCv == null) {
                         continue;
                     }
                     setDefaultSource(chCv);
                     copyChannelId(chCv);
                     db.insert("channel", null, chCv);
                 }

                 logDebug("insert default channels complete. " + channelValues.length);
                 logDebug("parser message:" + parser.getResult());
             }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static and package-visible so that the static initializer can log as well.
     */
    static void logDebug(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * Copies only a non-empty channelId; otherwise channelId1 keeps any value already in the row
     * or takes the table default 0.
     */
    private void copyChannelId(ContentValues chCv) {
        // mirror channelId into channelId1
        String channelId = chCv.getAsString("channelId");
        if (!TextUtils.isEmpty(channelId)) {
            chCv.put("channelId1", channelId);
        }
    }

    /**
     * Resolves one category name for the row and copies it into every empty level column. When
     * category is empty, it probes category4, then category2, then category1 (i halves each step),
     * starting no higher than maxIndex, and takes the first non-empty value. For example, category
     * null and category2 "News" yields "News", which then fills the empty category4 and category1;
     * category itself is left unchanged. If nothing is found, the empty levels get that empty or
     * null value.
     */
    String fillCategoryColumns(ContentValues c, int maxIndex) {
        String cat = c.getAsString("category");
        if (TextUtils.isEmpty(cat)) {
            for (int i = Math.min(4, maxIndex); i > 0; i >>= 1) {
                cat = c.getAsString("category" + i);
                if (!TextUtils.isEmpty(cat))
                    break;
            }
        }
        // fill category name level with category
        for (int i = 4; i > 0; i >>= 1)
            if (TextUtils
                    .isEmpty(c.getAsString("category" + i)))
                c.put("category" + i, cat);
        return cat;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        logDebug("db onCreate ... ");
        // create table
        try {
            // All DDL and seed inserts share this transaction. If any execSQL throws,
            // setTransactionSuccessful is skipped and endTransaction in the finally block rolls
            // everything back, leaving no partial schema.
            db.beginTransaction();

            db.execSQL(CHANNEL_TABLE_SQL);
            db.execSQL(CHANNELURL_TABLE_SQL);
            db.execSQL(CHANNEL_URL_INFO_TABLE_SQL);
            db.execSQL(CHANNELGROUP_TABLE_SQL);
            db.execSQL(CATEGORY_TABLE_SQL);
            // create index
            for (String idxSql : INDEX_SQLS) {
                db.execSQL(idxSql);
            }

            // These four tables have no indexes. source must exist before insertDefaultData writes
            // to it.
            db.execSQL(START_IMG_TABLE_SQL);
            db.execSQL(VERSION_TABLE_SQL);
            db.execSQL(SETTING_TABLE_SQL);
            db.execSQL(SOURCE_TABLE_SQL);
            logDebug("create tables and index complete.");

            // insert default source and json data
            insertDefaultData(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        logDebug("db onUpgrade ... ");
        // Each block tests oldVersion alone, so an upgrade from 3 runs both blocks in order. These
        // ALTERs add server_idx and last_playtime, which the current CREATE templates already
        // include, so older tables end up with the same columns.
        if (oldVersion < 4) {
            //channelurl column server_idx
            db.execSQL("ALTER TABLE channelurl ADD COLUMN server_idx INTEGER NOT NULL DEFAULT 0;");
            //channel_url_info column last_playtime
            db.execSQL("ALTER TABLE channel_url_info ADD COLUMN last_playtime LONG NOT NULL DEFAULT 0;");
        }
        // Drops and recreates start_img with the current column set, discarding its rows.
        if (oldVersion < 5) {
            db.execSQL(String.format("DROP TABLE IF EXISTS %s ;",
                    "start_img"));
            db.execSQL(START_IMG_TABLE_SQL);
        }
    }

}
