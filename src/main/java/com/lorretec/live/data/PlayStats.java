/*
 * Mutable per-url statistics bean. ChannelUrlDao fills the url, state, size, source and rowid
 * fields from query rows. batchUpdateStats reads stay, okSpend, playOkCount, url and urlRowid to
 * add them to stored totals.
 */
package com.lorretec.live.data;

/**
 * statics for urls
 */
public class PlayStats extends BaseEntity {

	private String url;
	private String channelId;

	private long okSpend = 0; // 链接消耗的总时间
	/**
	 * A value of 0 or less in stay or okSpend leaves that total untouched in a batch update.
	 */
	private long stay = 0; // 频道播放停留时间

	/**
	 * Starts at 1, so an entry added to play_ok_count without a set call counts as one success.
	 */
	private int playOkCount = 1; // 链接成功次数

	private int connErrCount = 0; // 链接失败次数

	private int checkState = 0;
	private int widthPixel = 0;
	private int heightPixel = 0;
	/**
	 * A value of 0 or below makes batch writes find the row by url instead.
	 */
	private long urlRowid;
	private int fromSrc = 0;

	public void setFromSrc(int from) {
		fromSrc = from;
	}

	public void setUrlRowid(long urlRowid) {
		this.urlRowid = urlRowid;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public long getUrlRowid() {
		return urlRowid;
	}

	public void setCheckState(int state) {
		this.checkState = state;
	}

	public void setId(long _id) {
		this.id = _id;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getFromSrc() {
		return fromSrc;
	}

	public void setWidthPixel(int widthPixel) {
		this.widthPixel = widthPixel;
	}

	public void setStay(long stay) {
		this.stay = stay;
	}

	public String getUrl() {
		return url;
	}

	public void setHeightPixel(int heightPixel) {
		this.heightPixel = heightPixel;
	}

	public void setOkSpend(long okSpend) {
		this.okSpend = okSpend;
	}

	public long getStay() {
		return stay;
	}

	public void setPlayOkCount(int playOkCount) {
		this.playOkCount = playOkCount;
	}

	public long getOkSpend() {
		return okSpend;
	}

	public int getCheckState() {
		return checkState;
	}

	public int getWidthPixel() {
		return widthPixel;
	}

	public int getHeightPixel() {
		return heightPixel;
	}

	public int getPlayOkCount() {
		return playOkCount;
	}
}
