package com.lorretec.live.js;

import android.annotation.TargetApi;

@TargetApi(17)
public interface JsBridge {
}
