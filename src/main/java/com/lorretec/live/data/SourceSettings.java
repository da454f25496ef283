/*
 * Typed access to three settings kept as strings through SettingStore: the chosen source flags,
 * the used source and whether logs show. Each falls back to an AppPrefs default when missing or
 * unreadable. loadSources refills a list from the source table in ascending from_src order.
 */
package com.lorretec.live.data;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.lorretec.live.appliction.AppPrefs;
import com.lorretec.live.provider.DBProvider;
import com.lorretec.live.util.AppLog;

import java.util.List;

public class SourceSettings extends ChannelQueryBase {

    final static String tag = SourceSettings.class.getSimpleName();
	/**
	 * get saved source from
	 */
	public static int getFromSrc(Context c) {
		return getInt(c, "from_src",AppPrefs.mode);
	}

	/**
	 * Empty or null text keeps defaultVal. Text that Integer.parseInt rejects, such as "abc", is
	 * swallowed and also gives defaultVal.
	 */
	private static int getInt(Context context, String key, int defaultVal) {
		int val = defaultVal;
		String valString = SettingStore.getValue(context, key);
		AppLog.logInfo(tag, "907635 getInt()  {"+key+"}={"+valString+"}");
		try{
			val = TextUtils.isEmpty(valString) ? val
					: Integer.parseInt(valString);
		}catch (Exception ex){}
		return val;
	}

	public static void saveFromSrc(int from, Context c) {
		AppLog.logInfo(tag, "907635 saveSourceFrom()===> key:from_src, value:" + from);
		SettingStore.putValue(c, "from_src", String.valueOf(from));
	}

	public static void loadSources(List<SourceInfo> sourceList, Context c) {
		Cursor cursor = null;
		try {
			cursor = c.getContentResolver().query(DBProvider.SOURCE_URI,
					null, null, null, "from_src");
			AppLog.logInfo(tag, "907635 Source cursor:" + cursor);
			// The list is cleared only once a cursor exists, so a failed query leaves the caller's
			// entries in place. Rows are appended, so the caller must pass a non-null list.
			if (cursor != null) {
				if (sourceList != null) {
					sourceList.clear();
				}
				while (cursor.moveToNext()) {
					SourceInfo source = new SourceInfo();
					source.setName(cursor.getString(cursor.getColumnIndex("name")));
					source.setFromSrc(cursor.getInt(cursor.getColumnIndex("from_src")));
					AppLog.logInfo(tag, "907635 Source src:" + source.getFromSrc() + ", name:" + source.getName());
					sourceList.add(source);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public static void saveShowLog(boolean show, Context c) {
		SettingStore.putValue(c, "show_log", String.valueOf(show));
	}

	public static int getUsedSrc(Context c) {
		return getInt(c, "used_src",AppPrefs.level);
	}

	public static void saveUsedSrc(int usedSrc, Context c) {
		SettingStore.putValue(c, "used_src", String.valueOf(usedSrc));
	}

	/**
	 * Boolean.parseBoolean yields true only for "true" in any case, so other stored text such as
	 * "yes" gives false, not the default. Only an empty value keeps the AppPrefs default.
	 */
	public static boolean getShowLog(Context context) {
		boolean val = AppPrefs.loggingEnabled;
		String logShow = SettingStore.getValue(context, "show_log");
		AppLog.logInfo(tag, "907635 getShowLog()======> str:" + logShow);
		try{
			val = TextUtils.isEmpty(logShow) ? val : Boolean.parseBoolean(logShow);
		}catch (Exception ex){}
		return val;
	}
}
