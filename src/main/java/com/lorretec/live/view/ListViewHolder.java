/*
 * Caches a row's CheckedTextView so CheckListAdapter can skip the view lookup when a row is
 * reused.
 */
package com.lorretec.live.view;

import android.widget.CheckedTextView;

class ListViewHolder {//定义Item布局
	final CheckListAdapter owner;

	ListViewHolder(CheckListAdapter owner) {
		this.owner = owner;
	}
	
	public CheckedTextView label;
}
