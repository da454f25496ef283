/*
 * Keeps the favourite button's image in step with focus: the focus image while it is focused, and
 * otherwise the selected or plain image depending on the channel's stored flag, which show()
 * refreshes.
 */
package com.lorretec.live.view;

import android.view.View;

import com.lorretec.live.R;

class StoreFocusListener implements View.OnFocusChangeListener {
    final ProgramListView programListView;

    StoreFocusListener(ProgramListView listView) {
        programListView = listView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            programListView.storeButton.setImageResource(R.drawable.store_focus);
        } else if (programListView.programGroup.isStored()) {
            programListView.storeButton.setImageResource(R.drawable.store_select);
        } else {
            programListView.storeButton.setImageResource(R.drawable.store);
        }
    }
}
