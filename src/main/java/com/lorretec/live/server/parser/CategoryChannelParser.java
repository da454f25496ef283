/*
 * Loads category and channel lists as JSON through ChannelFileCache, turns each entry into
 * ContentValues rows, bulk-inserts them through the SettingsBase helpers, then stores the list's
 * currVersion as a setting. Category parsing records each category's numeric code in the inherited
 * values table, and channel parsing consults that table when choosing which channel-to-category
 * rows to write, so parseChannel's output depends on whether parseCategory ran earlier on the same
 * instance. Blank names, blank URLs and repeated URLs are noted in the inherited summary that
 * getResult returns.
 */
package com.lorretec.live.server.parser;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.lorretec.live.core.cloud.ChannelFileCache;
import com.lorretec.live.js.player.CntvUrlUtils;
import com.lorretec.live.server.UrlChecker;
import com.lorretec.live.util.IoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryChannelParser extends SettingsBase {

    final static String TAG = CategoryChannelParser.class.getSimpleName() ;
    static boolean initialized = false ;

    public CategoryChannelParser(Context context) {
        super(context);
    }

    /**
     * Rows are built before the count check, so the values table is refreshed even when saving is
     * skipped. Returns -1 and saves nothing for a null or empty list or when its length equals
     * currentCount, e.g. 12 entries against a stored 12. Otherwise it saves and returns
     * optInt("category") of the first object, 0 when that field is absent.
     */
    private int saveCategories(final JSONArray values,long currentCount){
        int first = -1 ;
        if ( values != null && values.length() >= 1){
            ContentValues[] cvs = new ContentValues[values.length()] ;
            parseCategoryRows(values,cvs,0,cvs.length) ;
            if ( values.length() == currentCount ) {
                log(" return -parseCategory-:  same category count.");
            }
            else{
                bulkSave(cvs) ;
                JSONObject jo = values.optJSONObject(0) ;
                first = jo.optInt("category") ;
            }
        }
        return first ;
    }

    static void log(Object text){
        Log.d(TAG,String.valueOf(text));
    }

    private void saveChannels(final JSONArray list){
        ContentValues[] cvs = new ContentValues[list.length()] ;
        log("channel length:"+cvs.length);
        // Capacities only pre-size for about eight URL rows and three group rows per channel; the
        // lists grow as needed.
        ArrayList urlValues = new ArrayList(cvs.length * 8) ;
        ArrayList groupValues = new ArrayList( cvs.length * 3 ) ;
        buildChannelRows(list, cvs, urlValues, groupValues) ;
        bulkSaveAll(cvs,urlValues, groupValues);
    }

    private void saveChannelsIfAny(final JSONArray list,int first){
        if ( list !=null && list.length() >= 1){
            saveChannels(list);
        }
    }

    /**
     * Writes one channel row per entry into cvs and appends URL and group rows to the lists, all
     * with from_src 1. tmpUrls counts how often each URL string has been seen across the whole
     * list, not per channel, to report repeats.
     */
    private void buildChannelRows(JSONArray values, ContentValues[] cvs,
                                  List urlValues,List groupValues){
        StringBuilder recordBuilder = new StringBuilder() ;
        String value = null;
        int url_count = 0 ;
        HashMap<String, Integer> tmpUrls = new HashMap<String,Integer>() ;
        for ( int i = 0; i < values.length(); i++) {
            recordBuilder.setLength(0);
            JSONObject jo = values.optJSONObject(i);
            ContentValues cv = new ContentValues();//channel
            value = jo.optString("serviceId");
            cv.put("channelId", value);
            String name = jo.optString("serviceName");
            String oid = jo.optString("oid");
            JSONArray url_array = jo.optJSONArray("urls");
            // A channel without a urls array is saved without url rows.
            if (url_array == null) url_array = new JSONArray();
            url_count += url_array.length();
            String province = jo.optString("province");
            cv.put("name", name);
            cv.put("oid", oid);
            cv.put("province", province);
            int orderNum = jo.optInt("orderNum", 0);
            cv.put("idx", orderNum);
            cv.put("from_src", 1);
            cvs[i] = cv;
            //channel group
            JSONArray group = jo.optJSONArray("category");
            // isNull is true for a missing key or a JSON null; then the category is noted instead
            // of writing group rows.
            if (!jo.isNull("category")) {//表示json存在category字段
                for (int g = 0; g < group.length(); g++) {
                    value = group.optString(g);//遍历分类对象数组
                    // A group row is written only when the code is not among the values recorded
                    // during category parsing; a non-numeric code is never found there, so it
                    // always gets a row.
                    if (!containsValueText(value)) {
                        ContentValues ct = new ContentValues();
                        ct.put("category", value);
                        ct.put("channelId", cv.getAsString("channelId"));
                        ct.put("from_src", 1);
                        groupValues.add(ct);
                    }
                }
            } else {
                recordBuilder.append(" 类别为" + group + " , ");
            }
            // firstRefIndex takes the seen-count of the channel's first non-blank URL before this
            // occurrence (0 for a new URL); index ends as the count of the last non-blank URL
            // after adding it.
            int firstRefIndex = -1;
            Integer index =null ;
            value = null ;
            for (int u = 0; u < url_array.length(); u++) {//频道地址
                JSONObject urlObject = url_array.optJSONObject(u);
                value = urlObject != null ? urlObject.optString("url") : null;
                if (url_array.isNull(u) || isBlank(value)) {
                    recordBuilder.append(String.format("第%d个URL为:{%s},", u, value));
                }//表示url地址为null或者无值
                if (!UrlChecker.isBlank(value)){
                    index = tmpUrls.get(value) ;//记录已经处理过的重复URL
                    if ( firstRefIndex < 0 ) firstRefIndex = index != null  ? index : 0 ;
                    if ( index != null ) {
                        tmpUrls.put(value, index+1) ;
                    }
                    else {
                        tmpUrls.put(value, 1);
                    }
                    index = tmpUrls.get(value) ;
                    // A URL recognised by CntvUrlUtils yields one row per string from
                    // expandAvailableKeys, each with its own md5; any other URL yields one row.
                    if ( CntvUrlUtils.isCntvUrl(value)){
                        for ( String cntvUrl : CntvUrlUtils.expandAvailableKeys(value)){
                            ContentValues uv = new ContentValues();
                            uv.put("channelId", cv.getAsString("channelId"));
                            uv.put("url", cntvUrl);
                            uv.put("url_md5", IoUtils.md5Long(cntvUrl));
                            uv.put("from_src", 1);
                            urlValues.add(uv);
                        }
                    }
                    else {
                        ContentValues uv = new ContentValues();
                        uv.put("channelId", cv.getAsString("channelId"));
                        uv.put("url", value);
                        uv.put("url_md5", IoUtils.md5Long(value));
                        uv.put("from_src", 1);
                        urlValues.add(uv);
                    }
                }//只保存有效的URL
            }
            // Example: a channel whose only URL was seen twice before gives firstRefIndex 2 and
            // index 3, so refCount 1 adds no count note but adds the cross-channel note; a new
            // single URL gives 0 and 1 and adds nothing. index stays null when no URL was usable.
            if ( index != null ) {
                int refCount = index - firstRefIndex ;
                if ( refCount > 1 )
                recordBuilder.append(String.format("重%d个URL,", refCount));
                if ( firstRefIndex > 0 ) {
                    recordBuilder.append(String.format("%s在不同频道中重复了%d次,",
                            value, refCount));
                }
            }
            // A channel is summarised when any note was recorded or its id or name is blank.
            if (recordBuilder.length() > 1 || isBlank(cv.getAsString("channelId")) ||
                    isBlank(name) )
                summary.append("{"+cv.getAsString("channelId")+":"+name+"}").append(recordBuilder)
                        .append("||");
        }
        // url_count is the raw number of URL entries; urlValues.size() can be lower after blanks
        // are dropped or higher after CNTV expansion.
        log("total url count:" + url_count + ",after filte count:" +
                 urlValues.size() +"---------" + summary );
    }

    /**
     * Fills cvs[start..end); a non-object entry counts as wrong and leaves its slot null. Each
     * title is mapped to its numeric catCode through setValueText, the table buildChannelRows
     * consults later.
     */
    private ContentValues[] parseCategoryRows(final JSONArray array,
                                              ContentValues[] cvs,int start,int end){
        int wrongCount = 0;
        JSONObject category;
        for (int i = start; i < end; i++) {//category
            category = array.optJSONObject(i);
            if ( category == null){
                wrongCount ++ ;
                continue;
            }
            ContentValues cv = new ContentValues();
            cv.put("idx", category.optInt("orderNum", 0));
            String title = category.optString("title");
            String catCode = category.optString("catCode");
            setValueText(title,catCode) ;
            if ( isBlank(catCode) || isBlank(title))
                summary.append(" 警告：不规范的类别{" +
                        catCode + "," + title + "} , ");
            cv.put("category", catCode);//catCode
            cv.put("name", title);
            cv.put("from_src", 1);
            cvs[i] = cv;
        }
        if ( wrongCount > 0 ) {
            summary.append(" 解析了").append(wrongCount).append("个空的频道类别. ") ;
            summary.append(" 共解析了" +  end + "个分类. \n") ;
        }
        return cvs ;
    }

    /**
     * The version lands under category_version1, since saveVersion appends 1, and is written even
     * when saveCategories skipped the rows.
     */
    int applyCategoryJson(JSONObject json,long currentCount){
        int first = saveCategories(json.optJSONArray("content"), currentCount);
        saveVersion("category_version", json.optString("currVersion"));
        return first ;
    }

    @Override
    public String parseCategoryFromNet() throws JSONException {
        String json = ChannelFileCache.cacheChannelTypes(getContext().getCacheDir() ) ;
        JSONObject jobj = new JSONObject(json) ;
        // A count of 0 means any non-empty list is saved; no age or version check is made here.
        applyCategoryJson(jobj,0) ;
        return json ;
    }

    void parseChannelJson(JSONObject json,int categoryValue){
        log("-parseChannelFromNet-jobj-");
        saveChannelsIfAny(json.optJSONArray("content"), categoryValue);
        saveVersion("channel_version", json.optString("currVersion"));
    }

    boolean isVersionSame(JSONObject json,String key){
        return false ;
    }

    /**
     * Returns 0 without saving when isVersionSame reports a match; malformed text throws
     * JSONException.
     */
    int parseCategoryText(String value,long currentCount) throws JSONException {
        int first ;
        JSONObject json = new JSONObject(value) ;
        if ( isVersionSame(json,"category_version") ){
            summary.append(" 版本号一致不再更新 {频道类别} \n") ;
            first = 0 ;
        }
        else {
            first = applyCategoryJson(json, currentCount);
        }
        return first ;
    }

    @Override
    public String parseChannelFromNet() throws JSONException {
        String json = ChannelFileCache.cacheChannels(getContext().getCacheDir() ) ;
        parseChannelJson(new JSONObject(json), -1) ;
        return json ;
    }

    void parseChannelText(String value,int categoryValue) throws JSONException {
        JSONObject json = new JSONObject(value) ;
        if ( isVersionSame(json, "channel_version") ){
            summary.append(" 版本号一致不再更新 {频道列表} \n") ;
        }
        else {
            parseChannelJson(json, categoryValue);
        }
    }

    /**
     * The key gets a literal 1 appended, so channel_version becomes channel_version1; returns the
     * row id from updateValue.
     */
    int saveVersion(String key,String value){
        return super.updateValue(key+1,String.valueOf(value)) ;
    }

    @Override
    public String parseCategory() throws JSONException {
        log("-parseCategory-");
        // More than 3 categories under id 1 counts as an existing database; only then is the age
        // checked against one day (86400 s), and when isStale reports true the interval is noted
        // and null returned without fetching.
        long currentCount = queryCountById(1) ;
        log("exist category count:"+currentCount);
        if ( currentCount > 3 ) {//数据库已经存在了
            long diffTime = queryInterval("category");
            log("category interval:" + diffTime + " s.");
            if ( isStale(diffTime,86400L)) {
                summary.append(" 离上次更新{频道类别}时间间隔为 ").
                        append(diffTime).append(" 秒/(").append(86400).
                        append("秒 )\n");
                return null ;
            }
        }
        String json = ChannelFileCache.cacheChannelTypes(getContext().getCacheDir() ) ;
        parseCategoryText(json,currentCount) ;
        return json ;
    }

    @Override
    public String parseChannel() throws JSONException {
        log("-parseChannel-");
        // The channel age is checked against 3000 s regardless of stored rows.
        long diffTime = queryInterval("channel") ;
        log("channel interval :" + diffTime + " s.");
        String json = null ;
        if ( isStale(diffTime,3000L) ) {
            summary.append(" 离上次更新{频道列表}时间间隔为 ").
                    append(diffTime).append(" 秒/(").append(3000).
                    append("秒 )\n");
            log(summary);
            return null ;
        }
        json = ChannelFileCache.cacheChannels(getContext().getCacheDir() ) ;
        parseChannelText(json, -1);
        return json ;
    }

    /**
     * Reads the age of the setting named tableName plus 1, e.g. category1.
     */
    long queryInterval(String tableName){
        return super.queryLatestAge(tableName +  1) ;
    }
}
