/*
 * Recolours the favourite button whenever its focus changes and restarts the menu's hide timer.
 * When focused, a stored channel shows the selected drawable with red text, and otherwise the
 * focus drawable with blue text. When unfocused, the text turns white and the drawable is selected
 * or plain by stored state. A null channel counts as not stored.
 */
package com.lorretec.live.fragment;

import android.graphics.Color;
import android.view.View;

import com.lorretec.live.R;

class StoreFocusListener implements View.OnFocusChangeListener {
    final SettingFragment sgf;

    StoreFocusListener(SettingFragment settingFragment) {
    	sgf = settingFragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        sgf.resetTimeout();
        if (hasFocus) {
        	if(sgf.currentChannel != null && sgf.currentChannel.isStored())
        	{
        		sgf.storeButton.setImageResource(R.drawable.store_select);
        		sgf.storeTextView.setTextColor(Color.RED);
        	}
        	else
        	{
        		sgf.storeButton.setImageResource(R.drawable.store_focus);
        		sgf.storeTextView.setTextColor(Color.rgb(100, 149, 237));//BLUE
        	}       	
        } else {
        	sgf.storeTextView.setTextColor(Color.WHITE);//没焦点的话恢复成白色    
        	
            if(sgf.currentChannel != null && sgf.currentChannel.isStored())
        	{
        		sgf.storeButton.setImageResource(R.drawable.store_select);
        	}
        	else
        	{
        		sgf.storeButton.setImageResource(R.drawable.store);
        	}      
        }
    }
}
