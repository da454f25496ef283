package com.galtedex.GamePackageOperation;

import android.app.ProgressDialog;
import android.content.Context;

import com.lorretec.live.R;

//下载应用市场安装包时显示进度 [0,100]
public class DownloadDialog extends ProgressDialog {

	public DownloadDialog(Context context, int theme) {
		super(context, theme);
		setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Progress is a percentage, so the bar runs from 0 to 100.
		setMax(100);
		setMessage(context.getString(R.string.game_apk_downloading));
	}
}
