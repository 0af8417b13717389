/*
 * Builds each row of the group list from GroupUI2.groups, inflating a new group_item row on every
 * getView call and wiring its checkbox to a GroupItemCheckListener. A row shows the entry's name
 * and account, plus the message count the bound service reports for its uin. Its checkbox mirrors
 * JoinGroupSettings for that uin. The avatar comes from AvatarCache, and a GroupBitmapCallback can
 * set the face view later. Friend entries get a disabled checkbox and a default buddy face.
 */
package com.talnonex.setqq.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.AvatarCache;
import app.core.JoinGroupSettings;
import com.talnonex.model.GroupInfo;
import com.talnonex.setqq.R;

import java.util.ArrayList;

class GroupAdapter extends BaseAdapter {
	final GroupUI2 ui;
	ArrayList<GroupInfo> groups = new ArrayList<GroupInfo>();
	Context context;
	LayoutInflater inflater;

	public GroupAdapter(GroupUI2 ui, Context c) {
		super();
		this.ui = ui;
		context = c;
		this.inflater = LayoutInflater.from(c);
	}

	/**
	 * The listener captures this position, so the holder must only be used for the row at that
	 * position.
	 */
	GroupViewHolder createHolder(int position) {
		GroupViewHolder holder = new GroupViewHolder(this);
		holder.rootView = inflater.inflate(R.layout.group_item, null);
		holder.faceView = (ImageView) holder.rootView.findViewById(R.id.face);
		holder.nameView = (TextView) holder.rootView.findViewById(R.id.name);
		holder.msgView = (TextView) holder.rootView.findViewById(R.id.msg);
		holder.numberView = (TextView) holder.rootView.findViewById(R.id.number);
		holder.agreeBox = (CheckBox) holder.rootView.findViewById(R.id.agree);
		holder.agreeBox.setOnClickListener(new GroupItemCheckListener(this, position, holder));
		return holder;
	}

	@Override
	public int getCount() {
		// GroupUI2.onDestroy sets groups to null, and the count then drops to zero.
		return ui.groups == null ? 0 : ui.groups.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupViewHolder holder = createHolder(position);
		
		// Friend entries cannot be toggled and fall back to the default buddy face
		boolean isFriend = ui.groups.get(position).type != null && ui.groups.get(position).type.equals("friend");
		if (isFriend) {
			holder.agreeBox.setEnabled(false);
		}
		// Passes !isFriend, which is true for every non-friend entry. The callback writes into this row's
		// own face view.
		Bitmap bitmap = AvatarCache.getAvatar(ui.getResources(), ui.groups.get(position).account, !isFriend, new GroupBitmapCallback(this, holder));
		// Only friends get the buddy background when no bitmap is returned; other entries keep the
		// face from the layout.
		if (isFriend && bitmap == null) {
			holder.faceView.setBackgroundResource(R.drawable.face_buddy_default);
		}
		if (bitmap != null) {
			holder.faceView.setImageBitmap(bitmap);
		}
		holder.agreeBox.setChecked(JoinGroupSettings.isAllowJoin(ui.groups.get(position).uin));
		holder.nameView.setText(ui.groups.get(position).name);
		// Concatenating with an empty string turns the count into text; passing a bare int to
		// setText would be read as a resource id.
		holder.msgView.setText(ui.serviceConnection.getService().getMessageCount(ui.groups.get(position).uin) + "");
		holder.numberView.setText(ui.groups.get(position).account + "");
		return holder.rootView;
	}

}
