package com.lorretec.live.js.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.lorretec.live.core.cloud.CloudUrls;

/**
 * Resolves a web page url through the player page: its script takes the url from the bridge
 * (getLiveUrl) and hands back the stream it found (playFinalUri).
 */
public class WebViewPlayer extends DirectPlayer {
	static final String tag = WebViewPlayer.class.getSimpleName();

	static void log(Object msg) {
		Log.i(tag, String.valueOf(msg));
	}

	/**
	 * Name under which the page script finds the bridge.
	 */
	static final String BRIDGE_NAME = "live";
	/**
	 * Set when a player page has finished loading.
	 */
	static volatile boolean scriptReady = false;
	/**
	 * The player page fetched by prepareScript, or null to load it from its url.
	 */
	static volatile String pageHtml = null;

	final Context context;
	final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Made and used on the main thread only.
	 */
	WebView webView;
	/**
	 * The url being resolved, read by the bridge on the JavaScript thread.
	 */
	volatile String currentUrl;

	public WebViewPlayer(Context context, StatusListener listener) {
		super(listener);
		this.context = context;
	}

	/**
	 * The player page lies on the host of the cloud api, at /player/index.html.
	 */
	static String getPageUrl() {
		// path() replaces the base url's whole path rather than appending to it.
		return Uri.parse(CloudUrls.getBaseUrl()).buildUpon()
				.path("/player/index.html").build().toString();
	}

	/**
	 * Fetches the player page on the calling (worker) thread, so that later plays need not wait
	 * for it.
	 */
	public static void prepareScript(Context ctx) {
		// If this yields null, loadPage falls back to loading the page from its url.
		pageHtml = HttpUtils.fetchBody(getPageUrl());
		log("prepareScript:" + getPageUrl() + ", fetched:" + (pageHtml != null));
	}

	/**
	 * Web pages (.htm, .html, .shtml) are resolved here; streams are not.
	 */
	@Override
	public boolean canHandle(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		// Only the trimmed path is tested, case-sensitively and in full: .htm, .html, .shtm and
		// .shtml pass, .HTML does not, and the query is never looked at.
		String path = Uri.parse(url.trim()).getPath();
		return path != null && path.matches(".*\\.s?html?");
	}

	/**
	 * Loads the player page for the url; an empty url only makes a pending result stale.
	 */
	@Override
	public boolean play(String url) {
		// Both are set before the empty check, so even an empty url replaces the url that a
		// pending result is reported with.
		currentUrl = url;
		started = false;
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		// A WebView must be made and driven on the main thread, so the load is posted to the main
		// looper.
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadPage();
			}
		});
		return true;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	void loadPage() {
		// One WebView and bridge are made on first use and reused by every later play.
		if (webView == null) {
			webView = new WebView(context);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new PlayerPageClient(this));
			webView.setWebChromeClient(new LoggingChromeClient());
			webView.addJavascriptInterface(new CacheDirBridge(this, context
					.getCacheDir().getAbsolutePath()), BRIDGE_NAME);
		}
		// Read once into a local so the null check and the load see the same value while
		// prepareScript may set it on another thread.
		String html = pageHtml;
		log("loadPage:" + currentUrl + ", prepared:" + (html != null));
		if (html != null) {
			// Using the page url as base url gives the fetched html the same origin and relative
			// links as loading it from that url.
			webView.loadDataWithBaseURL(getPageUrl(), html, "text/html", "utf-8", null);
		} else {
			webView.loadUrl(getPageUrl());
		}
	}

	/**
	 * Called by the bridge on the JavaScript thread: reports the result as the resolvers do, then
	 * plays it on the main thread. A null result is neither reported nor played.
	 */
	void dispatchFinalUri(String liveUri) {
		log("dispatchFinalUri:" + liveUri + ", url:" + currentUrl);
		if (liveUri == null) {
			return;
		}
		notifyListener(liveUri, currentUrl);
		PlayRealTask task = new PlayRealTask(this);
		task.url = liveUri;
		// Posted so the stream is played on the main thread, not on the JavaScript thread that
		// called here.
		handler.post(task);
	}
}
