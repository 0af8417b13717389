/*
 * Applies service messages to GroupUI2 on the thread that created it. Depending on msg.what it
 * replaces the group list, adds a friend entry, redraws the list or shows text in a toast; on
 * 16384 it also closes the screen.
 */
package com.talnonex.setqq.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import app.message.Message2;
import com.talnonex.model.GroupInfo;

import java.util.ArrayList;

class GroupHandler extends Handler {
	final GroupUI2 ui;

	GroupHandler(GroupUI2 ui) {
		super();
		this.ui = ui;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Messages arriving after onDestroy has nulled the list are dropped.
		if (ui.groups == null) {
			return;
		}
		if (msg.what == 2048) {
			// Full group list: replace the current entries
			if (ui.refreshLayout.isRefreshing()) {
				ui.refreshLayout.setRefreshing(false);
			}
			ArrayList<GroupInfo> groups = (ArrayList<GroupInfo>) msg.obj;
			// Clearing first means addGroup's uin check only removes duplicates within the new
			// list and does not keep entries from earlier.
			ui.groups.clear();
			for (GroupInfo group : groups) {
				ui.addGroup(group);
				ui.adapter.notifyDataSetChanged();
			}
		} else if (msg.what == 16 || msg.what == 2 || msg.what == 4) {
			// A message from a friend lists the friend as an entry
			Message2 m = (Message2) msg.obj;
			// addGroup ignores this friend when an entry with the same uin is already listed, so
			// repeated messages from one sender add a single row.
			GroupInfo friend = new GroupInfo();
			friend.uin = m.senderUin;
			friend.type = "friend";
			friend.name = m.nick;
			friend.account = m.account;
			ui.addGroup(friend);
			ui.adapter.notifyDataSetChanged();
		} else if (msg.what == 40 || msg.what == 1) {
			ui.adapter.notifyDataSetChanged();
		} else if (msg.what == 32768) {
			ui.adapter.notifyDataSetChanged();
		} else if (msg.what == 64) {
			ui.adapter.notifyDataSetChanged();

		} else if (msg.what == 16384) {
			String s = msg.obj.toString();
			if (s != null && !s.equals("")) {
				Toast.makeText(ui, s, Toast.LENGTH_LONG).show();
			}
			ui.finish();
		} else if (msg.what == 65536) {
			Toast.makeText(ui, msg.obj.toString(), Toast.LENGTH_SHORT).show();
		}

	}
}
