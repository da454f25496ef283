/*
 * Shows a two-button dialog from a layout and sends both button clicks to the listener given at
 * construction. Each button's background changes as focus moves between them. The button fields
 * are set only in onCreate. show relies on super.show() running onCreate before it focuses the
 * first button.
 */
package com.lorretec.live.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorretec.live.R;

public class NoticeDialog extends Dialog implements View.OnFocusChangeListener{
	private Button firstButton;
	private Button secondButton;
	private TextView messageText;
	private View.OnClickListener clickListener;
	Context context;
	
	public NoticeDialog(Context context,int theme, View.OnClickListener clickListener){
		super(context, theme);
		this.context = context;
		this.clickListener = clickListener;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog);
		firstButton = (Button)findViewById(R.id.button1);
		firstButton.setOnFocusChangeListener(this);
		firstButton.setOnClickListener(clickListener);
		secondButton = (Button)findViewById(R.id.button2);
		secondButton.setOnFocusChangeListener(this);
		secondButton.setOnClickListener(clickListener);
		messageText = (TextView)findViewById(R.id.msgText);
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The two checks are independent, and a view with any other id is ignored.
		if(v.getId()==R.id.button1){
			if(hasFocus)
				firstButton.setBackgroundResource(R.drawable.dialog_focus);
			else
				firstButton.setBackgroundResource(R.drawable.dialog_unfocus);
		}
		if(v.getId()==R.id.button2){
			if(hasFocus)
				secondButton.setBackgroundResource(R.drawable.dialog_focus);
			else
				secondButton.setBackgroundResource(R.drawable.dialog_unfocus);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			Log.d("NoticeDialog", "onKeyDown");
		}
		// Back is only logged; the base class still gets the event, so its default back handling
		// applies.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void show() {
		super.show();
		// Runs after super.show(), which has created the dialog and set firstButton;
		// requestFocusFromTouch also takes focus when the device is in touch mode.
		firstButton.requestFocus();
		firstButton.requestFocusFromTouch();
	}
}
