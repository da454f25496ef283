/*
 * Loads channel and category data for source 2 as JSON through ChannelDataLoader, parses it and
 * bulk-saves it as ContentValues rows tagged with from_src 2. parseCategory and parseChannel first
 * check a last-update age stored under a key ending in "2" before fetching, while the FromNet
 * methods fetch directly. A top-level JSON array is saved. Any other top-level value is read as an
 * error object whose "msg" becomes an EpgConfigException. Setting the static skipParser flag makes
 * both fetch paths return an empty string without parsing or saving.
 */
package com.lorretec.live.server.parser;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.lorretec.live.core.EpgConfigException;
import com.lorretec.live.epg.ChannelDataLoader;
import com.lorretec.live.server.UrlChecker;
import com.lorretec.live.util.IoUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 源数据统一使用json接口解析
 */
public class ChannelDataParser extends SettingsBase {
    static final String TAG = ChannelDataParser.class.getSimpleName();
    /**
     * Shared by every instance; when true, fetched JSON is discarded and the fetch methods return
     * an empty string.
     */
    static boolean skipParser = false;

    public ChannelDataParser(Context context) {
        super(context);
    }

    /**
     * Saves categories only when the array is non-empty and its length differs from old, the row
     * count already stored. For example, old 3 with 3 entries saves nothing, while 5 entries are
     * saved. Returns the first entry's "category" id, or -1 when nothing was saved.
     */
    private int buildCategoryInternal(JSONArray categories, long old) {
        int r = -1;
        log("-parseCategoryToDB-" + categories);
        if (categories != null) {
            int len = categories.length();
            if (len >= 1 && len != old) {
                bulkSave(buildCategoryValues(categories));
                r = categories.optJSONObject(0).optInt("category");
            }
        }
        return r;
    }

    /**
     * size is passed on as the stored category count, so an unchanged count skips the save; the
     * raw JSON text is returned to the caller.
     */
    private String parseCategoryFromNet(long size) throws EpgConfigException, JSONException{
        log("-parseCategoryFromNet-");
        String json = ChannelDataLoader.loadChannelTypes(getContext().getCacheDir());
        if(skipParser) {
            log("-----skip parser------");
            json = "";
        }else {
            // nextValue reads only the first top-level value, which decides between the data path
            // and the error path.
            JSONTokener tokener = new JSONTokener(json);
            Object object = tokener.nextValue();
            if(object instanceof JSONArray) {
                buildCategoryInternal((JSONArray) object, size);
            }else {
                log("parser category err:" + json);
                // A non-array reply is treated as an error object that carries a "msg" field.
                throw new EpgConfigException(getErrorMessage((JSONObject)object));
            }
        }
        return json;
    }

    private String getErrorMessage(JSONObject object) throws JSONException{
        // getString throws JSONException when "msg" is absent, so such an error reply surfaces as
        // a JSON error rather than an EpgConfigException.
        return object.getString("msg");
    }

    static void log(Object log) {
        Log.d(TAG, String.valueOf(log));
    }

    /**
     * Saves the whole array whenever it holds at least one entry; a null or empty array saves
     * nothing.
     */
    private void saveChannelsIfAny(JSONArray channels, int sdx, int edx) {
        if (channels != null) {
            int len = channels.length();
            if (len >= 1) {
                saveChannels(channels);
            }
        }
    }

    /**
     * Fills chVals from sdx up to edx, mapping "order" to idx, "model" to mode, "title" to name
     * and "category" to category. Entries that are not JSON objects leave their slot null. Each
     * title and id pair is also passed to setValue.
     */
    private ContentValues[] fillCategoryValues(JSONArray channels, ContentValues[] chVals, int sdx, int edx) {
        for (int i = sdx; i < edx; i++) {
            ContentValues item = null;
            JSONObject c = channels.optJSONObject(i);
            if (c != null) {
                item = new ContentValues();
                item.put("idx", c.optInt("order"));
                item.put("mode", c.optString("model"));
                String category = c.optString("title");
                int cid = c.optInt("category");
                setValue(category, cid);
                item.put("category", cid);
                item.put("name", category);
                item.put("from_src", 2);
                chVals[i] = item;
            }
        }
        return chVals;
    }

    private void saveChannels(JSONArray hds) {
        insertChannels(hds, getContext().getContentResolver());
    }
    
    /**
     * Passes 0 as the stored count, so any non-empty category array is saved.
     */
    @Override
    public String parseCategoryFromNet() throws EpgConfigException, JSONException {
       return parseCategoryFromNet(0);
    }
    
    /**
     * Converts the channel array into channel, url and channel-category rows and saves all three
     * together; the 8 and 3 per channel are only initial list capacities.
     */
    public void insertChannels(JSONArray json, ContentResolver resolver) {
        ContentValues[] hds = new ContentValues[json.length()];
        log("channel length:" + hds.length);
        ArrayList<ContentValues> urls = new ArrayList<ContentValues>(hds.length * 8);
        ArrayList<ContentValues> hdCategories = new ArrayList<ContentValues>(hds.length * 3);
        buildChannelValues(json, hds, urls, hdCategories);
        bulkSaveAll(hds, urls, hdCategories);
    }

    /**
     * Writes one channel row per index into hds, keyed by the JSON "num" as channelId, and appends
     * url and category rows to the lists, each tagged from_src 2.
     */
    public void buildChannelValues(JSONArray channels, ContentValues[] hds, List<ContentValues> urls,
            List<ContentValues> hdCategories) {
        int totalCount = 0;
        for (int i = 0; i < channels.length(); i++) {
            JSONObject c = channels.optJSONObject(i);
                ContentValues item = new ContentValues();
                int hid = c.optInt("num");
                JSONArray urList = c.optJSONArray("urls");
                // A channel without a "urls" array is saved without url rows.
                if (null == urList) urList = new JSONArray();
                totalCount += urList.length();
                item.put("channelId", hid);
                String channelName = c.optString("title");
                String province = c.optString("province");
                
                item.put("name", channelName);
                item.put("oid", c.optInt("oid"));
                item.put("province", province);
                item.put("from_src", 2);
                hds[i] = item;
                // Category ids for which containsValue returns true get no channel-category row.
                if (!c.isNull("category")) {
                    JSONArray categories = c.optJSONArray("category");
                    for (int index = 0; index < categories.length(); index++) {
                        if(!containsValue(categories.optInt(index))){
                            ContentValues type = new ContentValues();
                            type.put("category", categories.optInt(index));
                            type.put("channelId", hid);
                            type.put("from_src", 2);
                            hdCategories.add(type);
                        }
                    }
                }

                // Blank urls are skipped but were already counted in totalCount, so the final log
                // shows how many were dropped; each kept url also stores the long from
                // IoUtils.md5Long.
                for (int index = 0; index < urList.length(); index++) {
                    String url = urList.optString(index);
                    if (UrlChecker.isBlank(url)) {
                        continue;
                    }
                    ContentValues u = new ContentValues();
                    u.put("channelId", hid);
                    u.put("url", url);
                    u.put("url_md5", IoUtils.md5Long(url));
                    u.put("from_src", 2);
                    urls.add(u);
                }
        }
        log("total url count:" + totalCount + ",after filte count:" + urls.size());
    }

    /**
     * The returned array has one slot per entry, null where an entry is not an object.
     */
    public ContentValues[] buildCategoryValues(JSONArray categories) {
        ContentValues[] cvs = new ContentValues[categories.length()];
        fillCategoryValues(categories, cvs, 0, cvs.length);
        return cvs;
    }

    /**
     * Mirrors the category fetch: a JSON array is saved as channels, and any other value becomes
     * an EpgConfigException built from its "msg" field.
     */
    @Override
    public String parseChannelFromNet() throws EpgConfigException, JSONException {
        log("-parseChannelFromNet-");
        String json = ChannelDataLoader.loadChannels(getContext().getCacheDir());
        if(skipParser) {
            log("-----skip parser------");
            json = "";
        }else {
            JSONTokener tokener = new JSONTokener(json);
            Object object = tokener.nextValue();
            if(object instanceof JSONArray) {
                saveChannelsIfAny((JSONArray) object, 2, -1);
            }else {
                throw new EpgConfigException(getErrorMessage((JSONObject)object));
            }
        }
        return json;
    }
    /**
     * Returns null unless a fetch happens. When isStale reports false for the category age against
     * 24 * 3600 = 86400, the stored row count from queryCountById(2) decides. More than 4 rows
     * keeps the data; 4 or fewer triggers a fetch that saves only if the new count differs.
     */
    @Override
    public String parseCategory() throws EpgConfigException, JSONException {
        String r = null;
        long age = getLastUpdateTime("category");
        final long exp = 24 * 3600;
        if (!isStale(age, exp)) {
            long size = queryCountById(2);
            if (size > 4) {
                log("----Category exist , check diff---");
            }else {
                log("Category count:" + size);
                r = parseCategoryFromNet(size);
            }
        }else {
            log("since last update sec:" + age + ",channel table do not need update.");
        }
        return r;
    }

    /**
     * Fetches channels only when isStale returns false for the channel age with a 3600 window;
     * otherwise it returns null without touching stored data.
     */
    @Override
    public String parseChannel() throws EpgConfigException, JSONException {
        log("-parseChannel-");
        String r = null;
        long age = getLastUpdateTime("channel");
        if (isStale(age, 3600L)) {
            log("channel last update pass sec:" + age + ", not update.");
        } else {
            r= parseChannelFromNet();
        }
        return r;
    }
    /**
     * The "2" suffix keeps this source's timestamp keys, for example "channel2", apart from those
     * of other sources.
     */
    long getLastUpdateTime(String key) {
        return super.queryLatestAge(key + "2");
    }
}
