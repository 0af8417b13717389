/*
 * Holds an inflated group_item row and its child views; GroupAdapter.createHolder builds a new one
 * on every getView call.
 */
package com.talnonex.setqq.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class GroupViewHolder {
	final GroupAdapter adapter;
	public ImageView faceView;
	public TextView nameView;
	public TextView numberView;
	public TextView msgView;
	public CheckBox agreeBox;
	public View rootView;

	GroupViewHolder(GroupAdapter adapter) {
		super();
		this.adapter = adapter;
	}

}
