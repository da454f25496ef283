/*
 * Keeps one live-list JSON document for source 4 in three tiers: a memory field, a file in the app
 * cache directory and the VstTvListSource network fetch. It saves the document's "type" array as
 * categories and its "live" array as channels and urls, all tagged from_src 4. loadChannelAndType
 * picks the tier from the file's modification time and a two-hour limit. After each save the
 * document's "uptime" is stored as a version under a key ending in "4". parseCategory and
 * parseChannel skip saving when that version matches, while the FromNet methods always save.
 */
package com.lorretec.live.server.parser;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lorretec.live.tvsource.VstTvListSource;
import com.lorretec.live.server.UrlChecker;
import com.lorretec.live.util.IoUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveListParser extends SettingsBase {
    static final String TAG = LiveListParser.class.getSimpleName();
    static boolean skipParser = false;

    /**
     * uptime of the last document parsed, which parseChannelJson compares against.
     */
    long lastUptime;
    /**
     * Modification time of the cache file in ms, read on the first file load and after each
     * network write.
     */
    long fileLastModified;
    JSONObject cachedJson;

    public LiveListParser(Context context) {
        super(context);
    }

    /**
     * On the first call with the file present, the file is read and parsed and interval becomes
     * its age; with the file absent, interval stays now minus 0. An age of at least 7,200,000 ms
     * (2 * 3600 * 1000) or a missing file leads to a network fetch that rewrites the file;
     * otherwise the memory copy is returned. Once cachedJson is set, the early return depends on
     * isStale for that same limit.
     */
    private JSONObject loadChannelAndType(File cache) throws IOException, JSONException {
        final long now = System.currentTimeMillis();
        long interval = now - fileLastModified;
        if (null != cachedJson && isStale(interval, 2 * 3600 * 1000)) {
            log("-getChanelAndType-from mem, interval:" + interval + " ms , cur:" + System.currentTimeMillis() + " ms.");
            return cachedJson;
        } else if (cache.exists() && null == cachedJson) {
            String text = IoUtils.readFileUtf8(cache);
            fileLastModified = cache.lastModified();
            interval = System.currentTimeMillis() - fileLastModified;
            log("getChanelAndType first loading, from file . lastModify:" + fileLastModified
                    + " ms , interval:" + interval + " ms.");
            cachedJson = parseChannelJson(text);
        }
        if (interval >= 2 * 3600 * 1000
                || !cache.exists()) {
            log("getChanelAndType first loading or exp --> cache exsits:" + cache.exists() + ",interval:"
                    + interval + " ms , uptime:" + lastUptime + " , exp:" + 2 * 3600 * 1000 + " ms.");
            return fetchFromNet(cache);
        }
        return cachedJson;
    }

    static void log(Object log) {
        Log.d(TAG, String.valueOf(log));
    }

    /**
     * Builds source-4 rows: "urllist" is split on '#' into urls and "itemid" on ',' into category
     * ids, so "itemid":"1,3" yields two category rows and "urllist":"a#b" two url rows; "num" is
     * the channelId and "id" the oid.
     */
    private void buildChannelValues(JSONArray channels, ContentValues[] hds, List<ContentValues> urls,
            List<ContentValues> hdCategories) {
        int totalCount = 0;
        for (int i = 0; i < channels.length(); i++) {
            String[] urList = null;
            JSONObject c = channels.optJSONObject(i);
            ContentValues item = new ContentValues();
            int hid = c.optInt("num"); // 注意到我们使用num做频道号
            String urls_str = c.optString("urllist");
            if(!TextUtils.isEmpty(urls_str)){
            	urList = urls_str.split("#");
            }
            
            item.put("channelId", hid);
            item.put("name", c.optString("name"));
            item.put("oid", c.optInt("id")); // 注意到我们使用id做频道内部ID
            item.put("from_src", 4);
            hds[i] = item;
            String type_str = c.optString("itemid");
            if(!TextUtils.isEmpty(type_str)){
            	String[] types = type_str.split(",");
                for (int index = 0; index < types.length; index++) {
                    // Category ids for which containsValueText returns true are skipped.
                    if(!containsValueText(types[index])){
                        ContentValues type = new ContentValues();
                        type.put("category", types[index]);
                        type.put("channelId", hid);
                        type.put("from_src", 4);
                        hdCategories.add(type);
                    }
                }
            }
            // A channel without urls is saved without url rows.
            if (null == urList) continue;
            for (int index = 0; index < urList.length; index++) {
                String url = urList[index];
                // Pieces that UrlChecker.isBlank flags get no url row.
                if (UrlChecker.isBlank(url)) {
                    continue;
                }
                

                ContentValues u = new ContentValues();
                u.put("channelId", hid);
                u.put("url", url);
                u.put("url_md5", IoUtils.md5Long(url));
                u.put("from_src", 4);
                urls.add(u);
            }
        }
        log("total url count:" + totalCount + ",after filte count:" + urls.size());
    }

    /**
     * Uses each type's "id" both as idx and as category, and "name" as the name; non-object
     * entries leave a null slot.
     */
    private ContentValues[] fillCategoryValues(JSONArray categories, ContentValues[] cvs, int sdx, int edx) {
        for (int i = sdx; i < edx; i++) {
            ContentValues item = null;
            JSONObject c = categories.optJSONObject(i);
            if (c != null) {
                item = new ContentValues();
                item.put("idx", c.optInt("id"));
                String category = c.optString("name");
                int cid = c.optInt("id");
                setValue(category, cid);
                item.put("category", cid);
                item.put("name", category);
                item.put("from_src", 4);
                cvs[i] = item;
            }
        }
        return cvs;
    }

    /**
     * Returns the first type's id after saving, or -1 for a null or empty array.
     */
    private int saveCategories(JSONArray category_list) {
        int firstIdx = -1;
        if (category_list != null) {
            int len = category_list.length();
            if (len >= 1) {
                bulkSave(buildValues(category_list));
                firstIdx = category_list.optJSONObject(0).optInt("id");
            }
        }
        return firstIdx;
    }

    /**
     * Parsing before writing means text that is not valid JSON throws before the file is
     * overwritten; the file's new modification time restarts the two-hour window.
     */
    private JSONObject fetchFromNet(File cache) throws JSONException {
        String text = VstTvListSource.fetchTvListSource();
        cachedJson = parseChannelJson(text);
        log("getChanelAndType from net , and store . " + lastUptime);
        IoUtils.writeStringToFile(text, cache);
        fileLastModified = cache.lastModified();
        return cachedJson;
    }

    /**
     * The 8 and 4 per channel are only initial capacities for the url and category lists.
     */
    private void saveLiveChannels(JSONArray channels) {
        ContentValues[] cvs= new ContentValues[channels.length()];
        int urlSize = 8 * cvs.length;
        ArrayList<ContentValues> urls = new ArrayList<ContentValues>(urlSize);
        ArrayList<ContentValues> hdCategories = new ArrayList<ContentValues>(4 * cvs.length);
        buildChannelValues(channels, cvs, urls, hdCategories);
        bulkSaveAll(cvs, urls, hdCategories);
    }

    /**
     * {"uptime": 1418293571, "type": [{"id": 1,"name": "央视频道"}, ......],
     * "live": [{"id": 1,"name": "央视综合1","num": 1,"urllist": "mms://203.0.113.30/wyjys"}, ......]}
     */
    private JSONObject parseChannelJson(String text) throws JSONException {
        // Returns the root whether or not uptime changed; an equal uptime only skips the walk
        // below and leaves lastUptime as it was.
        JSONObject root = new JSONObject(text);
        long uptime = root.optLong("uptime");
        if (uptime == lastUptime) {
            log("same uptime" + lastUptime + ",break");
            return root;
        }
        lastUptime = uptime;
        JSONArray types = root.optJSONArray("type");
        for(int i = 0; i < types.length(); i++){
        	JSONObject t = types.optJSONObject(i);
        	int tid = t.optInt("id");
        	String tname = t.optString("name");
        }
        JSONArray lives = root.optJSONArray("live");
        for(int i = 0; i < lives.length(); i++){
        	JSONObject l = lives.optJSONObject(i);
        	int id = l.optInt("id");
        	int num = l.optInt("num");
        	String channelName = l.optString("name");
        	String urllist = l.optString("urllist");
        	String[] urls = urllist.split("#");
        	for(int index = 0; index < urls.length; index++){
        	}
        }
        return root;
    }

    private JSONObject readCachedChannels() throws IOException, JSONException {
        // Same cache file as readChannelCache, so both paths share one copy on disk and in memory.
        File cache = new File(getContext().getCacheDir().getAbsoluteFile() + File.separator + "vst-%erftrh%-list");
        return loadChannelAndType(cache);
    }

	private JSONObject readChannelCache() throws IOException, JSONException {
		File cache = new File(getContext().getCacheDir().getAbsoluteFile()
				+ File.separator + "vst-%erftrh%-list");
		return loadChannelAndType(cache);
	}

    /**
     * Saves categories without comparing uptime against category_version.
     */
    @Override
    public String parseCategoryFromNet() throws IOException, JSONException {
        return storeCategories(readChannelCache());
    }

    /**
     * Saves the "live" array and then records its uptime as channel_version, so a later
     * parseChannel with the same uptime skips saving; always returns null.
     */
    String handleLiveUpdate(JSONObject json) {
        JSONArray channels = json.optJSONArray("live");
        saveLiveChannels(channels);
        putVersion("channel_version", json.optLong("uptime"));
        return null;
    }

    /**
     * True only when uptime is present, non-zero and equal to the stored version. For example, a
     * stored 1418293571 and a document with 1418293571 skip the update, while a missing or 0
     * uptime always returns false and forces a save.
     */
    boolean isSameUptime(JSONObject json, String key) {
        long uptime = 0;
        if (!json.isNull("uptime") && (uptime = json.optLong("uptime")) != 0) {
            if (uptime == getVersion(key)) {
                log(key + " same uptime:" + uptime);
                return true;
            }
        }
        log(key + " time is " + uptime);
        return false;
    }
    
    public ContentValues[] buildValues(JSONArray categories) {
        ContentValues[] cvs = new ContentValues[categories.length()];
        fillCategoryValues(categories, cvs, 0, cvs.length);
        return cvs;
    }

    /**
     * Keys get a "4" suffix, for example "category_version4", matching getVersion.
     */
    int putVersion(String key, long value) {
        return super.saveValue(key + "4", value);
    }

    /**
     * Saves channels without the channel_version comparison.
     */
    @Override
    public String parseChannelFromNet() throws IOException, JSONException {
        return handleLiveUpdate(readChannelCache());
    }

    String updateCategories(JSONObject root) {
        return isSameUptime(root, "category_version") ? null : storeCategories(root);
    }

    /**
     * Returns null in both cases; saving happens only when the uptime differs from
     * category_version.
     */
    @Override
    public String parseCategory() throws IOException, JSONException {
        return updateCategories(readCachedChannels());
    }

    /**
     * Records the uptime as category_version even when the type array is null or empty and nothing
     * was saved.
     */
    String storeCategories(JSONObject root) {
        JSONArray cats = root.optJSONArray("type");
        saveCategories(cats);
        putVersion("category_version", root.optLong("uptime"));
        return null;
    }

    @Override
    public String parseChannel() throws IOException, JSONException {
        JSONObject json = readCachedChannels();
        return isSameUptime(json, "channel_version") ? null : handleLiveUpdate(json);
    }
    
    long getVersion(String key) {
        // The stored version is read through queryLongByKey with the same "4" suffix that
        // putVersion uses.
        return super.queryLongByKey(key + "4");
    }

}
