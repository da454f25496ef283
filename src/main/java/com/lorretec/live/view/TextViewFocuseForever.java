/*
 * A TextView that always reports itself focused, so text set to marquee ellipsizing keeps
 * scrolling without holding real focus; ChannelBar uses it for the channel name and programme
 * titles.
 */
package com.lorretec.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 用于一直获取焦点的TextView
 */

public class TextViewFocuseForever extends TextView {

	public TextViewFocuseForever(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TextViewFocuseForever(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewFocuseForever(Context context) {
		super(context);
	}

	@Override
    public boolean isFocused() {
        return true;
    }
}
