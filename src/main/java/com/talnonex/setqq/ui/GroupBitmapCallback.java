/*
 * Puts a loaded avatar on the face view of the one row holder it was created for in
 * GroupAdapter.getView.
 */
package com.talnonex.setqq.ui;

import android.graphics.Bitmap;

class GroupBitmapCallback implements BitmapListener {
	final GroupAdapter adapter;
	private final GroupViewHolder holder;

	GroupBitmapCallback(GroupAdapter adapter, GroupViewHolder holder) {
		super();
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onLoaded(Bitmap bitmap) {
		holder.faceView.setImageBitmap(bitmap);

	}

}
