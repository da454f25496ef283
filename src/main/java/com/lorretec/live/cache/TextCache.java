/*
 * Keeps one text fetched from a URL in memory and in a file, and fetches it again once it is older
 * than the expiry period. load chooses between memory, the file and the network using
 * lastModified, which starts from the file's timestamp on first load and is reset when a fresh
 * download is written. get wraps load and turns an I/O failure into null. The cache directory is
 * shared by all instances and should be set before an instance is built, since the constructor
 * resolves the file against it right away.
 */
package com.lorretec.live.cache;

import android.content.Context;
import android.os.Environment;

import com.lorretec.live.core.cloud.HttpFetcher;
import com.lorretec.live.util.IoUtils;

import java.io.File;
import java.io.IOException;
import java.util.Random;

public class TextCache {
	private static Random random = new Random();
	private static String cacheDir = Environment.getExternalStorageDirectory()
			.getAbsolutePath()+ File.separator+ "OttLiveX";

	String url;
	long lastModified;
	long expireMillis;
	File file;

	String content;

	int jitter = 1;

	/**
	 * Takes the expiry in seconds and converts it for the other constructor, which takes
	 * milliseconds; e.g. 60 becomes 60000.
	 */
	public TextCache(long expire, String url, String filename) {
		this(url, filename, expire * 1000L);
	}

	public TextCache(String url, String filename, long expire) {
		super();
		this.url = url;
		this.expireMillis = expire;
		this.file = new File(cacheDir, filename);
	}

	public static void setCacheDir(Context cx) {
		cacheDir = cx.getCacheDir().toString();
	}

	static void log(Object msg) {
		System.out.println(Thread.currentThread() + ":" + msg);
	}

	private boolean isExpired(long t) {
		long delta = t - lastModified;
		// Subtracts a random 0 to jitter-1 ms from the expiry; with jitter at 1 this is always 0,
		// and jitter must stay above 0 or nextInt throws.
		int j = random.nextInt(jitter);
		long expMil = this.expireMillis - j;
		return delta > expMil;
	}

	public static String getCacheDir() {
		return cacheDir;
	}

	private String fetchText() throws IOException {
		return HttpFetcher.fetch(url);
	}

	protected String fetchFromNet() throws IOException {
		log("read from net");
		return fetchText();
	}

	public String get() {
		try {
			return load();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String load() throws IOException {
		long now = System.currentTimeMillis();
		if (content == null || isExpired(now)) {
			// A lastModified of 0 means the file has not been read by this instance yet, so it is
			// read only once; if its timestamp is still fresh, it is returned without touching the
			// network.
			if (file.exists() && lastModified == 0L) {
				lastModified = file.lastModified();
				content = IoUtils.readFileUtf8(file);
				if (!isExpired(now)) {
					log("first loading, from file . " + file );
					return content;
				}
			}
			try {
				String text = fetchFromNet();
				// now was taken before the fetch, so this tests whether the stored copy was stale;
				// deleting it lets the write below replace it with the new text.
				if (isExpired(now)) {
					log("file exp , delete file.");
					file.delete();
				}
				content = text;
				if (!file.exists()) {
					log("write cache to file:" + file);
					IoUtils.writeStringToFile(content, file);
					lastModified = file.lastModified();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// On a network failure, whatever content is held is returned as long as a file
				// exists; with no file, the exception reaches the caller.
				if (file.exists()) {
					log("read from net err , use local file");
				} else {
					log("read from net err , throw");
					throw e;
				}
			}
		} else {
			log("read from cache");
		}
		return content;
	}

}
