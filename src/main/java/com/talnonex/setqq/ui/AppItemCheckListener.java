/*
 * When a row's checkbox is clicked, passes its checked state to setEnabled on the AppInfo at the
 * position captured when AppAdapter bound that row.
 */
package com.talnonex.setqq.ui;

import android.view.View;

import com.talnonex.plugin.AppInfo;

class AppItemCheckListener implements View.OnClickListener {
	final AppAdapter adapter;
	private final int position;
	private final AppViewHolder holder;

	AppItemCheckListener(AppAdapter adapter, int position, AppViewHolder holder) {
		this.adapter = adapter;
		this.position = position;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		AppInfo a = adapter.ui.apps.get(position);
		a.setEnabled(holder.enabledBox.isChecked());
	}
}
