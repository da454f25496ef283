/*
 * Drives the update dialog from a remote or keyboard. Left and right move a highlight between
 * confirm and cancel by setting focusIndex and swapping button backgrounds. Enter or the centre
 * key acts on the highlighted button, and up or down gives the info text focus so it can scroll.
 */
package com.lorretec.live.download;

import android.view.KeyEvent;
import android.view.View;

import com.lorretec.live.R;

class UpdateKeyListener implements View.OnKeyListener {
	final UpdateManager manager;
	UpdateKeyListener(UpdateManager manager){
		this.manager = manager;
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			switch(keyCode){
			case KeyEvent.KEYCODE_DPAD_LEFT:
				manager.focusIndex=0;
	 			manager.confirmButton.setBackgroundResource(R.drawable.dialog_focus);
	 			manager.cancelButton.setBackgroundResource(R.drawable.dialog_unfocus);
	 			manager.infoView.clearFocus();
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				 // With a forced update the cancel button is gone, so the highlight cannot move
				 // onto it.
				 if(manager.cancelButton.getVisibility()!=View.VISIBLE){
					 break;
				 }
				 manager.focusIndex=1;
				 manager.confirmButton.setBackgroundResource(R.drawable.dialog_unfocus);
				 manager.cancelButton.setBackgroundResource(R.drawable.dialog_focus);
				 manager.infoView.clearFocus();
				 break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
				//tv 中心键
			case KeyEvent.KEYCODE_ENTER:
				// focusIndex 0 means confirm; any other value only closes the dialog.
				if(manager.focusIndex==0){
					 manager.dialog.dismiss();
					 manager.installOrDownload(manager.updateObject);
				 }else{
					 manager.dialog.dismiss();
				 }
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_UP:
				 manager.infoView.requestFocus();
				break;
		}}
		// Returning false lets the view also handle the key in its normal way.
		return false;
	}		
}
