/*
 * Caches the child views of one app_item row, so AppAdapter looks them up only once per inflated
 * row.
 */
package com.talnonex.setqq.ui;

import android.widget.CheckBox;
import android.widget.TextView;

class AppViewHolder {
	final AppAdapter adapter;
	public TextView infoView;
	public TextView authorView;
	public TextView nameView;
	public TextView versionView;
	public CheckBox enabledBox;

	AppViewHolder(AppAdapter adapter) {
		super();
		this.adapter = adapter;
	}

}
