/*
 * Caches the looked-up province; while it is still null, each getProvince call returns null and
 * starts another background lookup thread.
 */
package com.lorretec.live.data;

public class IpProvinceHolder {
	static String province = null;

	public static void requestProvince() {
		if (province == null) {
			new Thread(new IpLookupTask()).start();
		}
	}

	public static String getProvince() {
		String p = null;

		if (province == null) {
			requestProvince();
		} else {
			p = province;
		}
		return p;
	}
}
