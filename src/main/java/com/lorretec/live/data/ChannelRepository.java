/*
 * Queries channels, EPG text and channel URLs through the content provider for the source level in
 * AppPrefs.level. Channel queries combine the from_src bit test with an optional clause and a
 * projection that aliases the level's id column to channelId. Methods returning a Cursor leave
 * closing it to the caller. getChannelById, getEpgInfo and getChannelUrlAndId close their own
 * cursors and return Channel objects or strings.
 */
package com.lorretec.live.data;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.lorretec.live.appliction.AppPrefs;
import com.lorretec.live.core.EpgManager;
import com.lorretec.live.core.EpgProvider;
import com.lorretec.live.provider.ChannelContract;
import com.lorretec.live.provider.DBProvider;
import com.lorretec.live.provider.EpgColumns;
import com.lorretec.live.util.AppLog;
import com.lorretec.live.util.CursorUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 *
 * Channel data access components
 *
 */
public class ChannelRepository extends ChannelQueryBase {
    static final String TAG = ChannelRepository.class.getSimpleName();


    public static Cursor getAllChannelCursor(final Context context) {
        String where = getCurrentSelection();
        String[] projections = getChannelProjection(AppPrefs.level);
        android.util.Log.i(TAG, "getAllChannelCursor() where:" + where
              + "," + Arrays.toString(projections));
        return queryChannels(context, projections, where, null);
    }

    /**
     * Shared by the list queries; results are ordered by channelId, and the caller must close the
     * returned cursor.
     */
    private static Cursor queryChannels(final Context context, String[] projections, String where,
           String[] whereArgs) {
        return context.getContentResolver().query(DBProvider.CHANNEL_URI,
              projections, where, whereArgs, "channelId");
    }

    /**
     * Returns the first channel whose level-specific id equals id, or null for an empty id or no
     * match. At level 2 the selection is "(from_src & 2 = 2) AND ( channelId2 = ? )", with id
     * bound as the only argument.
     */
    public static Channel getChannelById(String id, Context context) {
        if (!TextUtils.isEmpty(id)) {
            int type = AppPrefs.level;
            String where = getSourceSelection(type);
            where =  combineSelections(where, String.format(" %s = ? ", getChannelIdColumn(type)));
            String[] projections = getChannelProjection(type);
            AppLog.logInfo(TAG, "907635 getChannelByID() ====> where:" + where + ",id:" + id);
            Cursor cursor = null;
            Channel channel = null;
            try {
                cursor =    context.getContentResolver().query(DBProvider.CHANNEL_URI, projections,
                      where, new String[]{id}, "channelId");
                if (cursor != null) {
                    List<Channel> list =  toChannelList(cursor);
                    if (list != null && list.size() > 0) {
                        channel = list.get(0);
                    }
                }
            } finally {
                CursorUtils.closeCursor(cursor);
            }
            return channel;
        }
        return null;
    }

    /**
     * Chooses the key pair from EpgManager.providerType. Type 1 matches serviceid against the
     * channel id, and any other type matches oid against the channel oid. The id is written into
     * the text while the date stays a placeholder, giving for example " oid=57 and epg_date=?  ".
     */
    private static String buildEpgSelection(Channel channel) {
        String selection;
        String column;
        String id;
        if (EpgManager.providerType == 1) {
            column = "serviceid";
            id = channel.getChannelId();
        } else {
            column = "oid";
            id = channel.getOid();
        }
        // today's EPG key goes in as a parameter: the provider stores the key as it is given, so
        // an SQL expression such as date() would never match the stored row
        String epgDate = "?";
        selection = String.format(" %s=%s and %s=%s  ",
              column,  id, "epg_date", epgDate);

        AppLog.logInfo(TAG, "==>getEpgSelection selection:" + selection );
        return selection;
    }

    /**
     * Fills the single epg_date placeholder with today's date, formatted by
     * EpgProvider.dateFormat, and returns the info column of the first matching row. A null
     * channel, a null cursor or no row gives null.
     */
    public static String getEpgInfo(Channel channel, Context context) {
        String info = null;
        if (channel != null) {
           String selection = buildEpgSelection(channel);
            Cursor cursor = null;
            try {
                cursor =  context.getContentResolver().query(EpgColumns.EPG_URI, null, selection,
                      new String[]{EpgProvider.dateFormat.format(new Date())}, null);
                if (cursor != null && cursor.moveToNext()) {
                    info = cursor.getString(cursor.getColumnIndex("info"));
                }
            } finally {
                CursorUtils.closeCursor(cursor);
            }
        }
        return info;
    }

    /**
     * Turns each row into a Channel, reading channelId and oid as ints and storing them as decimal
     * strings. Because the projection aliases the level's column, channelId holds that level's id.
     * Returns null rather than an empty list for a null cursor.
     */
    private static List<Channel> toChannelList(Cursor cursor) {
        android.util.Log.i(TAG, "getChannelInfoList() cursor = " + cursor);
        List<Channel> channelInfoList = null;
        if (cursor != null) {
            channelInfoList = new ArrayList<Channel>();
            // Rewinds so reading starts at the first row even if the cursor was already moved.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                Channel channelInfo = new Channel();
                channelInfo.setChannelId("" + cursor.getInt(cursor.getColumnIndex("channelId")));
                channelInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
                channelInfo.setOid("" + cursor.getInt(cursor.getColumnIndex("oid")));
                channelInfoList.add(channelInfo);
            }
            AppLog.logInfo(TAG, "end getChannelInfoList !! and size = " + channelInfoList.size());
        } else {
            AppLog.logWarn(TAG, " warn getChannelInfoList  cursor is " + cursor);
        }
        return channelInfoList;
    }

    /**
     * Finds the row whose url equals url and returns a two-element array: the current level's
     * channel id and the row id as a string. With no match it returns {null, "0"}.
     */
    public static String[] getChannelUrlAndId(Context context, String url) {
        String code = null;
        int rowid = 0;
        String[] args = new String[] { url };
        String[] projection = new String[] { getCurrentChannelColumn(), "_rowid_ as _id" };
        Cursor cursor = context.getContentResolver().query(DBProvider.CHANNEL_URL_URI, projection,
              "url=?", args, null);
        try {
            if (cursor != null) {
                cursor.moveToPosition(-1);
                if (cursor.moveToNext()) {
                    code = cursor.getString(cursor.getColumnIndex(getCurrentChannelColumn()));
                    rowid = cursor.getInt(cursor.getColumnIndex("_id"));
                }
            }
        } finally {
            CursorUtils.closeCursor(cursor);
        }
        return new String[] {code, String.valueOf(rowid)};
    }

    public static Cursor getAllChannels(Context context) {
        String selection = getCurrentSelection();
        String[] projections = getChannelProjection(AppPrefs.level);
        android.util.Log.i(TAG, "907635 getAllChannels() where:" + selection);
        return queryChannels(context, projections, selection, null);
    }

    /**
     * An empty or null group passes a null selection and null arguments to
     * ChannelContract.queryChannels, so nothing is filtered. Otherwise rows are matched on
     * category. No source filter is added here.
     */
    public static Cursor getChannelGroupCursor(Context context, String channelGroup) {
        String selection = null;
        String[] args = null;
        if (!TextUtils.isEmpty(channelGroup)) {
            selection = "category=?";
            args = new String[] { channelGroup };
        }
        android.util.Log.i(TAG, "907635 getChannelGropCursor() where:" + selection + ",channelType:" + channelGroup);
        return ChannelContract.queryChannels(context, selection, args);
    }

    /**
     * Returns the current level's channels in the given province, which is bound as the only
     * argument; the caller closes the cursor.
     */
    public static Cursor getLocalChannels(String province, Context context) {
        String where = combineSelections(ChannelQueryBase.getCurrentSelection(),
              ChannelQueryBase.PROVINCE_SELECTION);
        String[] projections = ChannelQueryBase.getChannelProjection(AppPrefs.level);
        AppLog.logInfo(TAG, "907635 getLocalChannels() ====> where:" + where);
        return queryChannels(context, projections, where, new String[] {province});
    }

    /**
     * Same as getChannelGroupCursor, with the arguments in the other order.
     */
    public static Cursor getChannelGroups(String channelType, Context context) {
        return getChannelGroupCursor(context, channelType);
    }
}
