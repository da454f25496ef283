/*
 * Plain holder for one channel's ids, name, sort index, type and stored flag, with accessors and
 * no logic. The repositories fill channelId, name and oid from cursor rows.
 */
package com.lorretec.live.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Channel data object 
 *
 */
public class Channel extends BaseEntity {
    private String channelId, name, oid;
    /**
     * Starts as an empty list, so getChannelList returns null only after setChannelList(null).
     */
    private List channelList = new ArrayList();
    private List extraList = new ArrayList();

    private int sortIndex = 0;
    private int type = 0;
    private boolean stored = false;
    private String extraInfo = null;
    private boolean hidden = false;

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelList(List channelList) {
        this.channelList = channelList;
    }

    public void setStored(boolean stored) {
        this.stored = stored;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public List getChannelList() {
        return channelList;
    }

    public String getOid() {
        return oid;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public boolean isStored() {
        return stored;
    }

    public int getType() {
        return type;
    }
}
