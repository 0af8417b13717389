package com.talnonex.setqq.ui;

import android.graphics.Bitmap;

/**
 * Puts the loaded avatar on the holder captured when the row was bound.
 */
class AvatarCallback implements BitmapListener {
    final MessageAdapter adapter;
    AvatarCallback(MessageAdapter adapter, ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onLoaded(Bitmap bitmap) {
        holder.faceView.setImageBitmap(bitmap);
    }
    private final ViewHolder holder;
}
