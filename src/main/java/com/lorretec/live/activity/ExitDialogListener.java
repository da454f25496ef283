/*
 * Whichever dialog button is pressed, the handler dismisses the dialog and finishes the owning
 * activity.
 */
package com.lorretec.live.activity;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
    final OttLiveActivity activity ;
    ExitDialogListener(OttLiveActivity activity) { this.activity = activity ; }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
