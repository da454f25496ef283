/*
 * EPG provider that returns a service's programs as text lines of the form "<start time>|<program
 * name>", each ending in a newline. getPrograms reads the per-service JSON from EpgLoader's date
 * archive when AppPrefs.cloudsEnabled is set. Otherwise it requests the program list from the API
 * base URL. Both results go through parseProgramJson. The two date formats are static and shared
 * by every call.
 */
package com.lorretec.live.core.cloud;

import android.text.TextUtils;

import com.lorretec.live.appliction.AppPrefs;
import com.lorretec.live.core.EpgProvider;
import com.lorretec.live.util.AppLog;
import com.lorretec.live.util.HttpClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramGuide extends EpgProvider {
    /**
     * beginTime is parsed with this pattern, and only its "HH:ss" part is printed back with
     * timeFormat; a value ending in "20:30" yields "20:30".
     */
    static final SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:ss");
    static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:ss");

    public static ProgramGuide getInstance() {
        return ProgramGuideHolder.instance;
    }

    public static String parseProgramJson(String json) {
        // Null or empty input is returned as is, so callers can receive null or "".
        if (!TextUtils.isEmpty(json)) {
            String result = "";
            try {
                // A missing "content" array throws and yields ""; an error in a later item keeps
                // the lines already built.
                JSONArray programs = new JSONObject(json).getJSONArray("content");
                for (int i = 0; i < programs.length(); i++) {
                    JSONObject o = programs.getJSONObject(i);
                    String beginTime = o.getString("beginTime");
                    result = (result + formatBeginTime(beginTime) + "|" + o.getString("programName")) + "\n";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
            return result;
        }
        return json;
    }

    static String formatBeginTime(String beginTime) {
        Date date = null;
        try {
            date = fullDateFormat.parse(beginTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeFormat.format(date);
    }

    private String fetchProgramsFor(Date today, String serviceId) {
        String content;
        if (AppPrefs.cloudsEnabled) {
            String json = BackupCloudUrls.readEpgJson(today, serviceId);
            content = parseProgramJson(json);
        } else {
            // dateFormat is inherited from EpgProvider.
            String todayString = dateFormat.format(today);
            content = requestPrograms(todayString, serviceId);
        }
        return content;
    }

    @Override
    public String getPrograms(Date today, String serviceId) {
        return fetchProgramsFor(today, serviceId);
    }

    public String requestPrograms(String todayString, String serviceId) {
        // If either argument is empty or null, this returns null without making a request.
        if (TextUtils.isEmpty(todayString) || TextUtils.isEmpty(serviceId)) {
            return null;
        }
        // Only serviceId goes into the query; an id of "7" gives
        // "<base>/program/list?serviceId=7".
        String path = CloudUrls.getBaseUrl() + "/program/list?serviceId=" + serviceId;
        String json = HttpClient.fetch(path);
        AppLog.logDebug("tag", "===>epg requestUrl:" + path);
        return parseProgramJson(json);
    }
}
