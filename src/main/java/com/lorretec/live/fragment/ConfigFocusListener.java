/*
 * Swaps the OK button's background between the focused and unfocused drawables each time that
 * button gains or loses focus, reaching the button through the owning fragment.
 */
package com.lorretec.live.fragment;

import android.view.View;

import com.lorretec.live.R;

class ConfigFocusListener implements View.OnFocusChangeListener {
    final ConfigFragment owner;

    ConfigFocusListener(ConfigFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus)
            owner.okButton.setBackgroundResource(R.drawable.dialog_focus);
        else
            owner.okButton.setBackgroundResource(R.drawable.dialog_unfocus);
    }
}
