/*
 * Applies a spinner pick. The row's fromSrc value becomes AppPrefs.level and
 * EpgManager.providerType and is saved through SourceSettings. The row's label is then kept in the
 * owner's sourceName and shown in a toast.
 */
package com.lorretec.live.view;

import android.view.View;
import android.widget.AdapterView;

import com.lorretec.live.appliction.AppPrefs;
import com.lorretec.live.core.EpgManager;
import com.lorretec.live.data.SourceInfo;
import com.lorretec.live.data.SourceSettings;
import com.lorretec.live.util.EventUtils;

/** 列表监听 */
class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {

	final DebugConfigView owner;

	SpinnerSelectListener(DebugConfigView owner) {
		this.owner = owner;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		AppPrefs.level = ((SourceInfo) owner.sourceItems.get(position))
				.getFromSrc();
		EpgManager.providerType = AppPrefs.level;
		SourceSettings.saveUsedSrc(AppPrefs.level, owner.context);
		// The label comes from the spinner adapter, which show fills from items in the same order
		// as sourceItems.
		owner.sourceName = parent.getItemAtPosition(position).toString();
		EventUtils.showToastText(owner.context, "你选中的数据来源是:" + owner.sourceName);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
