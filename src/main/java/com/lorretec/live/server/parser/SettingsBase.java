/*
 * Base for parsers that store rows through the ContentResolver. It keeps a summary that getResult
 * returns and clear empties, a values table with one slot per channel category position, and
 * helpers to bulk-insert rows and to write and read key/value settings, including the age of a
 * stored setting.
 */
package com.lorretec.live.server.parser;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lorretec.live.data.ChannelCategoryRepository;
import com.lorretec.live.data.SettingStore;
import com.lorretec.live.provider.CategoryColumns;
import com.lorretec.live.provider.ChannelCategories;
import com.lorretec.live.provider.DBProvider;
import com.lorretec.live.util.CursorUtils;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class SettingsBase extends ParserNode implements CategoryColumns {

    static final String TAG = SettingsBase.class.getSimpleName() ;
    /**
     * The doubled %% formats to a single %, giving strftime('%s','now')-[value]: current Unix time
     * in SQLite minus the stored value column.
     */
    static String[] timeFilterArgs = { String.format("strftime('%%s','now')-[%s]", "value") } ;
    /**
     * Marks unused slots in values; containsValue skips them, so searching for -50 never matches.
     */
    static int unsetValue = -50 ;
    static Uri settingUri = Uri.parse("content://com.otttogether.dbprovider/setting?conflict=5") ;

    Context context ;
    int[] values ;
    StringBuilder summary ;

    public SettingsBase(Context context) {
        this.context = context;
        values = new int[ChannelCategories.getChannelCount()];
        Arrays.fill(values, unsetValue);
        summary = new StringBuilder();
    }

    private static void log(Object text){
        Log.d(TAG,String.valueOf(text));
    }

    public static boolean isBlank(String value){
        // True for null, empty or whitespace-only text.
        return TextUtils.isEmpty(value) || value.trim().length() < 1 ;
    }

    int saveValue(String text,long value){
        return updateValue(text,String.valueOf(value)) ;
    }

    void bulkSave(ContentValues[] cvs){
        getContext().getContentResolver().bulkInsert(DBProvider.CATEGORY_URI, cvs) ;
    }

    /**
     * Inserts URL rows, then channel rows, then channel-to-group rows, skipping each empty batch.
     */
    void bulkSaveAll(ContentValues[] channelCVS,ArrayList urlValues,
                     ArrayList groupValues){
        ContentResolver resolver = getContext().getContentResolver() ;
        //urls first
        if ( urlValues.size() >0) {
            ContentValues[] urls = new ContentValues[urlValues.size()];
            resolver.bulkInsert(DBProvider.CHANNEL_URL_URI, (ContentValues[]) urlValues.toArray(urls));
        }
        //channels next
        if ( channelCVS.length > 0 )
        resolver.bulkInsert(DBProvider.CHANNEL_URI, channelCVS);
        //last channel to group
        if ( groupValues.size() > 0 ){
            ContentValues[] groups = new ContentValues[groupValues.size()] ;
            resolver.bulkInsert(DBProvider.CHANNEL_GROUP_URI, (ContentValues[]) groupValues.toArray(groups));
        }
    }

    /**
     * Linear scan that stops at the first set slot equal to value.
     */
    boolean containsValue(int value) {
        boolean result = false;
        int i = 0;
        for(; i < values.length; i++){
            int val = values[i];
            if (val == unsetValue) continue;
            if (val == value) {
                result = true;
                break;
            }
        }
        return result;
    }

    boolean isStale(long diffSeconds,long cycleSeconds){
        return false ;
    }

    /**
     * A non-numeric value prints a stack trace and yields false instead of throwing.
     */
    boolean containsValueText(String value){
        boolean result = false ;
        try {
            result = containsValue(Integer.parseInt(value));
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return result ;
    }

    /**
     * Stores value at the slot ChannelCategories finds for the category name; returns false and
     * changes nothing when no position exists.
     */
    boolean setValue(String category,int value){
        boolean result = false ;
        int index = ChannelCategories.findChannelPosition(category) ;
        if ( index >= 0){
            values[index] = value ;
            result = true ;
        }
        return result;
    }

    boolean setValueText(String category,String value){
        boolean result = false ;
        try {
            result = setValue(category, Integer.parseInt(value));
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Inserts a key/value row at settingUri and returns the id parsed from the returned Uri.
     */
    int updateValue(String key,String value){
        ContentValues cv = new ContentValues() ;
        cv.put("key", key);
        log("updateValue:" + key + "=" + value);
        cv.put("value", value);
        Uri uri = getContext().getContentResolver().insert(settingUri, cv) ;
        return (int) ContentUris.parseId(uri);
    }

    long queryCountById(int id) {
        return ChannelCategoryRepository.getCategoryCount(getContext(),id) ;
    }

    long queryLong(String key){
        // 0 is the default handed to CursorUtils.readLong.
        return CursorUtils.readLong(SettingStore.queryValue(getContext(),key),0) ;
    }

    long queryLongByKey(String key){
        return queryLong(key) ;
    }

    /**
     * Queries key with the timeFilterArgs expression to read its age in seconds; Integer.MAX_VALUE
     * is the default handed to CursorUtils.readLong.
     */
    long queryLatestAge(String key){
        return CursorUtils.readLong(SettingStore.queryColumns(getContext(),
                key,timeFilterArgs) , Integer.MAX_VALUE) ;
    }

    @Override
    public String getResult() {
        return summary.toString();
    }

    @Override
    public void clear() {
        summary.setLength(0);
    }

    Context getContext() {
        return context;
    }
}
