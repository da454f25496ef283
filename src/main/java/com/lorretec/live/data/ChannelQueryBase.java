/*
 * Static helpers that build the selections and projections shared by the channel and category
 * repositories. Both are keyed by a source level: its filter is the from_src bit test, and its
 * channel id column varies by level.
 */
package com.lorretec.live.data;

import android.text.TextUtils;

import com.lorretec.live.appliction.AppPrefs;

import java.util.ArrayList;
import java.util.List;

public abstract class ChannelQueryBase {
    static final String PROVINCE_SELECTION = String.format(" %s = ? ", "province");
    static final String CHANNEL_ID_SELECTION = String.format(" %s = ? ",  "channelId");
    static final String CHANNEL_ID_AS_ALIAS = String.format(" %%s as %s ", "channelId");

    static final String[] CHANNEL_PROJECTION = {
            "channelId",
            "name",
            "oid",
            "channelId AS _id"
    };

    public static String getCurrentSelection() {
        return getSourceSelection(AppPrefs.level);
    }

    /**
     * Joins the two clauses with AND and parenthesises each. If either is empty, the other is
     * returned as is. For example, "from_src & 2 = 2" and " province = ? " become "(from_src & 2 =
     * 2) AND ( province = ? )".
     */
    public static String combineSelections(String sourceFilter, String baseClause) {
        if (!TextUtils.isEmpty(sourceFilter)) {
            if (TextUtils.isEmpty(baseClause)) {
                baseClause = sourceFilter;
            } else {
                baseClause = "(" + sourceFilter + ")" + " AND (" + baseClause + ")";
            }
        }
        return baseClause;
    }

    static String[] getChannelProjection(int source) {
        // Works on a copy, so the shared CHANNEL_PROJECTION is not altered. Slot 0 becomes "
        // channelId3 as channelId " for source 3, so readers find a column named channelId at any
        // level.
        String[] projection = new String[CHANNEL_PROJECTION.length];
        System.arraycopy(CHANNEL_PROJECTION, 0, projection, 0, CHANNEL_PROJECTION.length);
        projection[0] = String.format(CHANNEL_ID_AS_ALIAS, getChannelIdColumn(source));
        return projection;
    }

    static String getCurrentChannelColumn() {
        return getChannelIdColumn(AppPrefs.level);
    }

    public static String getSourceSelection(int source) {
        return String.format(ChannelCategoryRepository.SOURCE_FILTER_FORMAT, source);
    }

    /**
     * A source of 0 or below uses the plain channelId column; a source of 3 uses channelId3.
     */
    public static String getChannelIdColumn(int source) {
        return source > 0 ? "channelId" + source : "channelId";
    }

    static String[] getChannelIdColumns(int source) {
        List<String> channelIdColumns = new ArrayList<String>();
        for (int i : new BitIterator(source)) {
            if (i > 0) {
                channelIdColumns.add("channelId" + i);
            }
        }
        return channelIdColumns.toArray(new String[channelIdColumns.size()]);
    }
}
