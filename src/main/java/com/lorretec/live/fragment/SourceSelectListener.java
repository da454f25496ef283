/*
 * Reacts to a spinner choice by making the chosen source's from_src value the current one. The
 * value is written to AppPrefs.level, copied to EpgManager.providerType and persisted with
 * SourceSettings.saveUsedSrc. The item's name is kept in the owner's selectedSource and shown in a
 * toast.
 */
package com.lorretec.live.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.lorretec.live.appliction.AppPrefs;
import com.lorretec.live.core.EpgManager;
import com.lorretec.live.data.SourceInfo;
import com.lorretec.live.data.SourceSettings;
import com.lorretec.live.util.EventUtils;

class SourceSelectListener implements AdapterView.OnItemSelectedListener {
    final ConfigFragment owner;

    SourceSelectListener(ConfigFragment configfragment) {
        super();
        owner = configfragment;
    }

    @Override
    public void onItemSelected(AdapterView adapterview, View view, int position, long id) {
        // Position indexes sources directly, which relies on the spinner items being built in the
        // same order.
        AppPrefs.level = ((SourceInfo) owner.sources.get(position)).getFromSrc();
        EpgManager.providerType = AppPrefs.level;
        SourceSettings.saveUsedSrc(AppPrefs.level, owner.getActivity());
        owner.selectedSource = adapterview.getItemAtPosition(position).toString();
        EventUtils.showToastText(owner.getActivity(), "\u4F60\u9009\u4E2D\u7684\u6570\u636E\u6765\u6E90\u662F:" + owner.selectedSource);
    }

    /**
     * Nothing changes when the selection is cleared; the last choice stays in effect.
     */
    @Override
    public void onNothingSelected(AdapterView adapterview) {
    }
}
