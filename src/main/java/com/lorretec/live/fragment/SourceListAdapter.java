/*
 * Supplies one checked text row per entry in the owner's sources list. Each bind sets the row's
 * name and white text colour. It then sets the list's checked state for that position from
 * SourceInfo.hasFlags(AppPrefs.mode), so the checks follow the stored mask.
 */
package com.lorretec.live.fragment;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.lorretec.live.R;
import com.lorretec.live.appliction.AppPrefs;
import com.lorretec.live.data.SourceInfo;

class SourceListAdapter extends BaseAdapter {
    final ConfigFragment owner;

    @Override
    public int getCount() {
        return owner.sources.size();
    }

    @Override
    public Object getItem(int i) {
        // getItem and getItemId return placeholders; rows are looked up by position in
        // owner.sources.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0L;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        // Rows are recycled; a holder is created once per inflated view and reached later through
        // the view's tag.
        if (view == null) {
            view = LayoutInflater.from(owner.getActivity()).inflate(R.layout.mylist_item_checked, null);
            SourceViewHolder holder = new SourceViewHolder(this);
            holder.checkedText = (CheckedTextView) view.findViewById(android.R.id.text1);
            view.setTag(holder);
        }
        SourceViewHolder holder = (SourceViewHolder) view.getTag();
        SourceInfo source = (SourceInfo) owner.sources.get(i);
        holder.checkedText.setText(source.getName());
        holder.checkedText.setTextColor(Color.WHITE);
        boolean checked = ((SourceInfo) owner.sources.get(i)).hasFlags(AppPrefs.mode);
        // Setting the checked state during binding brings it back in step with AppPrefs.mode each
        // time a row is drawn.
        owner.sourceList.setItemChecked(i, checked);
        return view;
    }

    SourceListAdapter(ConfigFragment configfragment) {
        super();
        owner = configfragment;
    }
}
