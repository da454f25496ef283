/*
 * Carries one epg load: it rechecks that the row is missing, loads it, and runs the callback only
 * when the write succeeded.
 */
package com.lorretec.live.provider;

import android.database.sqlite.SQLiteDatabase;

class EpgRequest {
	SQLiteDatabase database;
	Runnable callback;
	String[] keys;

	public void execute() {
		final boolean missing = EpgHelper.isEpgMissing(database, keys);
		if (missing) {
			boolean loadit = EpgHelper.loadEpgIfMissing(database, keys);
			if (loadit) {
				if (callback != null) {
					callback.run();
				}
			}

		}

	}
}
