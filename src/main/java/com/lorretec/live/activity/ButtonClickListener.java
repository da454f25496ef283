/*
 * Click handler for the two buttons of the activity's loading dialog. Either button dismisses the
 * dialog; button1 then starts playback and button2 finishes the activity.
 */
package com.lorretec.live.activity;

import android.view.View;

import com.lorretec.live.R;

class ButtonClickListener implements View.OnClickListener {

    final OttLiveActivity activity ;
    ButtonClickListener(OttLiveActivity activity) {
        this.activity = activity ;
    }

    @Override
    public void onClick(View view) {
        // The checks are separate ifs, but a view has a single id, so at most one branch runs.
        if (view.getId() == R.id.button1) {
            activity. loadingDialog.dismiss();
            activity.startPlayback();
        }
        if (view.getId() == R.id.button2) {
            activity.loadingDialog.dismiss();
            activity.finish();
        }
    }
}
