/*
 * Bean holding a url and its channel id; getUrlRowid derives a rowid by parsing the url text
 * through EventUtils, with 1 as the default.
 */
package com.lorretec.live.data;

import com.lorretec.live.util.EventUtils;

/**
 * bean for channel url info
 */
public class ChannelUrlItem extends BaseEntity {
	private String url;
	private String channelId;

	public void setUrl(String url) {
		this.url = url;
	}

	public long getUrlRowid() {
		return EventUtils.parseIntOrDefault(url, 1);
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getChannelId() {
		return channelId;
	}

}
