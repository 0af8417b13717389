package com.talnonex.setqq.ui;

import android.graphics.Bitmap;

/**
 * Puts the loaded avatar on the holder captured when the row was bound, if it still shows that
 * sender.
 */
class AvatarCallback implements BitmapListener {
    final MessageAdapter adapter;
    AvatarCallback(MessageAdapter adapter, ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
        this.qq = holder.qq;
    }

    @Override
    public void onLoaded(Bitmap bitmap) {
        if (holder.qq == qq) {
            holder.faceView.setImageBitmap(bitmap);
        }
    }
    private final ViewHolder holder;
    private final long qq;
}
