/*
 * Static holder for one IpListener; each setListener call replaces the previous one.
 */
package com.lorretec.live.data;

public class ListenerHolder {
	private static String name = null;
	private static IpListener listener = null;
	public static void setListener(IpListener listener) {
		ListenerHolder.listener = listener;
	}

}
