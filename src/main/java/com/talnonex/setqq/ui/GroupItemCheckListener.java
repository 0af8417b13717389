/*
 * Saves a row checkbox's state into JoinGroupSettings for the uin of the GroupUI2 entry at the
 * position the row was built for.
 */
package com.talnonex.setqq.ui;

import android.view.View;

import app.core.JoinGroupSettings;

class GroupItemCheckListener implements View.OnClickListener {
	final GroupAdapter adapter;
	private final int position;
	private final GroupViewHolder holder;

	GroupItemCheckListener(GroupAdapter adapter, int position, GroupViewHolder holder) {
		this.adapter = adapter;
		this.position = position;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		JoinGroupSettings.setAllowJoin(adapter.ui.groups.get(position).uin, holder.agreeBox.isChecked());
	}
}
