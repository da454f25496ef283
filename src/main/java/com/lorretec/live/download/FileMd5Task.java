/*
 * Computes, on the AsyncTask worker thread, one UpdateInfo per file holding the file, its
 * last-modified time and its MD5 hex, kept in input order.
 */
package com.lorretec.live.download;

import android.os.AsyncTask;
import android.util.Log;

import com.lorretec.live.util.IoUtils;

import java.io.File;

public class FileMd5Task extends AsyncTask<File, Void, UpdateInfo[]> {
	
	@Override
	protected UpdateInfo[] doInBackground(File... files) {
		return computeChecksums(files);
	}

	protected UpdateInfo[] computeChecksums(File... files) {
		if (files == null) {
			return null;
		} else {
			UpdateInfo[] infos = new UpdateInfo[files.length];
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				Log.d("FileMD5AsyncTask", file + "," + files.length);
				UpdateInfo info = new UpdateInfo();
				info.file = file;
				long modified = file.lastModified();
				// Once the task is cancelled, the remaining slots stay null, but the loop still
				// runs to the end.
				if (!isCancelled()) {
					info.lastModified = modified;
					info.md5 = IoUtils.md5Hex(file);
					infos[i] = info;
				}
			}
			return infos;
		}
	}
}
