package com.lorretec.live.host;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The platform's matching of content observers, by whole path segments: an observer of .../channel
 * with descendants hears .../channel/5 but not .../channel_url_info. Robolectric compares the paths
 * as strings; this shadow registers such an observer for its own path and, apart, for the paths
 * below it.
 */
@Implements(ContentResolver.class)
public class SegmentObservers extends ShadowContentResolver {
    @Implementation
    @Override
    protected void registerContentObserver(Uri uri, boolean notifyForDescendants, ContentObserver observer) {
        String path = uri.getPath();
        // Exact-path observers, paths already ending in a slash and URIs without a path are
        // registered as they are.
        if (!notifyForDescendants || path == null || path.endsWith("/")) {
            super.registerContentObserver(uri, notifyForDescendants, observer);
            return;
        }
        // The observer hears the path itself here, and below the slash path only whole segments:
        // .../channel/5 matches, .../channel_url_info does not.
        super.registerContentObserver(uri, false, observer);
        super.registerContentObserver(uri.buildUpon().path(path + "/").build(), true, observer);
    }
}
