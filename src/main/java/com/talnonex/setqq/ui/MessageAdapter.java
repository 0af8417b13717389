package com.talnonex.setqq.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.AvatarCache;
import app.message.Message2;

import com.talnonex.setqq.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Chat list adapter; every entry is read as a Message2, and a null list shows as empty.
 */
class MessageAdapter extends BaseAdapter {

    final MessageUI messageUi;
    Context context;
    ArrayList messages;
    LayoutInflater inflater = null;

    public MessageAdapter(MessageUI ui, Context context, ArrayList messages) {
        this.messageUi = ui;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages != null ? messages.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // two row layouts, so recycled rows are only reused for the same layout
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // incoming gives type 0 and the other-side layout, matching the choice in getView, so a
        // recycled row always has the right layout.
        return ((Message2) messages.get(position)).incoming ? 0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder(this);
            // The layout is picked only on inflation; recycled views depend on the view type
            // matching it.
            convertView = inflater.inflate(((Message2) messages.get(position)).incoming ? R.layout.msg_item_other : R.layout.msg_item_self, null);
            holder.faceView = (ImageView) convertView.findViewById(R.id.face);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.contentView = (TextView) convertView
                    .findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameView.setText(((Message2) messages.get(position)).nick);
        // timestamp is read as epoch milliseconds and shown in 24-hour form, e.g. 13:05:09.
        holder.timeView.setText(new SimpleDateFormat("HH:mm:ss").format(new Date(((Message2) messages.get(position)).timestamp)));
        holder.contentView.setText(((Message2) messages.get(position)).text);
        long qq = ((Message2) messages.get(position)).account;
        holder.qq = qq;
        // A null result clears a recycled row's image; AvatarCallback fills this holder once the
        // avatar loads, unless the holder shows another sender by then.
        Bitmap avatar = AvatarCache.getAvatar(
                messageUi.getResources(), qq, false,
                new AvatarCallback(this, holder));
        holder.faceView.setImageBitmap(avatar);
        return convertView;
    }
}
