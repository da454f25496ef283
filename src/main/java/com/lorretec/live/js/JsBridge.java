/*
 * Marker interface with no methods, implemented by objects exposed to JavaScript.
 */
package com.lorretec.live.js;

import android.annotation.TargetApi;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public interface JsBridge {
}
