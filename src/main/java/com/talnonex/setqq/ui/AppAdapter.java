/*
 * Binds the plugin list held in AppUI.apps to rows of the app_item layout for a ListView. A row's
 * child views are found once, cached in an AppViewHolder and stored as the view's tag, so a
 * recycled row reuses them. Each bind reads the AppInfo at that position afresh and attaches a new
 * AppItemCheckListener for it.
 */
package com.talnonex.setqq.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talnonex.setqq.R;

class AppAdapter extends BaseAdapter {
	final AppUI ui;
	Context context;
	LayoutInflater inflater;

	public AppAdapter(AppUI ui, Context c) {
		super();
		this.ui = ui;
		context = c;
		this.inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows instead of failing.
		return ui.apps == null ? 0 : ui.apps.size();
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
		AppViewHolder holder;
		// Only a fresh row is inflated and searched for its child views; a recycled row already
		// carries its holder as its tag.
		if (convertView == null) {
			holder = new AppViewHolder(this);
			convertView = inflater.inflate(R.layout.app_item, null);
			holder.infoView = (TextView) convertView.findViewById(R.id.info);
			holder.authorView = (TextView) convertView.findViewById(R.id.author);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.versionView = (TextView) convertView.findViewById(R.id.version);
			holder.enabledBox = (CheckBox) convertView.findViewById(R.id.off);
			convertView.setTag(holder);
		} else {
			holder = (AppViewHolder) convertView.getTag();
		}
		// A recycled row may now show a different position, so the listener is replaced on every
		// bind rather than kept from creation.
		holder.enabledBox.setOnClickListener(new AppItemCheckListener(this, position, holder));
		
		holder.infoView.setText(ui.apps.get(position).getInfo());
		holder.authorView.setText(ui.apps.get(position).getAuthor());
		holder.nameView.setText(ui.apps.get(position).getName());
		holder.versionView.setText(ui.apps.get(position).getVersion());
		holder.enabledBox.setChecked(ui.apps.get(position).isEnabled());
		return convertView;
	}

}
