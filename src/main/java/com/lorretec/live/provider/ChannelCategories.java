/*
 * Maps the three built-in virtual channel groups between their names, aliases and negative ids.
 * findChannelPosition scans the alias groups for an exact match, and lookupChannelName turns that
 * group index into the group's canonical name. getChannelIdList hands out the ids already joined
 * for use in SQL lists.
 */
package com.lorretec.live.provider;

import android.text.TextUtils;
import android.util.Log;

public class ChannelCategories {

	private static final String TAG = ChannelCategories.class.getSimpleName();

	public static int getChannelCount() {
		return channelIds.length;
	}

	public static String resolveChannelName(String channelName) {
		return lookupChannelName(channelName);
	}

	static void logDebug(Object msg) {
		Log.d(TAG, Thread.currentThread().getName() + " thread " + android.os.Process.myPid() + ":" + msg);
	}

	private static String[] channelNames = { "全部频道", "收藏频道", "本地频道" };
	/**
	 * Boxes each int so that TextUtils.join, which takes an Object array, can join the ids.
	 */
	public static Object[] toObjectArray(int[] ints){
		Object array[]=new Object[ints.length];
		for (int i = 0; i < ints.length; i++) {
			array[i]=ints[i];
		}
		return array;
	}
	/**
	 * Must stay declared above channelIdsJoinString, because static initializers run in text
	 * order; the joined string is "-50000,-49999,-49998".
	 */
	private static int[] channelIds = { -50000, -49999, -49998 };
	private static String channelIdsJoinString = TextUtils.join(",", toObjectArray(channelIds));
	private static String channelNamesFullJoinString = "'"+TextUtils.join("','", channelNames)+"'";
	/**
	 * Row i holds the accepted spellings for channelNames[i] and channelIds[i], so all three
	 * arrays must keep the same order.
	 */
	private static String[][] channelAliases = {
													{ "全部频道", "所有频道", "默认频道" },
													{ "收藏频道", "喜爱频道", }, 
													{ "本地频道", "当地频道", }
	
	};


	/**
	 * Returns the alias group index, or -1 when nothing matches, including for null input; for
	 * example, "喜爱频道" is found in row 1, and resolveChannelName then returns "收藏频道".
	 */
	public static int findChannelPosition(String channelName) {
		
		for(int i=0;i<channelAliases.length;i++){
			for(String innerName:channelAliases[i]){
				if(innerName.equals(channelName)){
					logDebug("find innerName:" + innerName + " same as " + channelName+" at pos:"+i);
					return i;
				}
			}
		}
		return -1;
			}
	public static String getChannelIdList() {
		return channelIdsJoinString;
	}

	private static String lookupChannelName(String channelName) {
		int channelPos=findChannelPosition(channelName);
		return channelPos >= 0 ? channelNames[channelPos] : null;
	}

}
