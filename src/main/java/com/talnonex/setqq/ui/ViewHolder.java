/*
 * Holds one message row's views plus the sender number it currently shows, which AvatarCallback
 * compares before setting a loaded avatar.
 */
package com.talnonex.setqq.ui;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    public TextView nameView;
    public TextView timeView;
    public TextView contentView;
    public ImageView faceView;
    public long qq;
    final MessageAdapter adapter;
    ViewHolder(MessageAdapter adapter) {
        this.adapter = adapter;
    }
}
