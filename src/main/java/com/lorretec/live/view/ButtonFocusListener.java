/*
 * Swaps the OK button's background between the focused and unfocused drawables, always acting on
 * the owner's okButton rather than on the view passed in.
 */
package com.lorretec.live.view;

import android.view.View;

import com.lorretec.live.R;

/** 对焦监听器 */
class ButtonFocusListener implements View.OnFocusChangeListener {

	final DebugConfigView owner;

	ButtonFocusListener(DebugConfigView owner) {
		this.owner = owner;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			owner.okButton.setBackgroundResource(R.drawable.dialog_focus);
		} else {
			owner.okButton.setBackgroundResource(R.drawable.dialog_unfocus);
		}
	}
}
