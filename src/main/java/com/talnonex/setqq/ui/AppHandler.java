package com.talnonex.setqq.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talnonex.plugin.AppInfo;

/**
 * Created in AppUI.onCreate on the main thread, so its messages run there and may touch views.
 */
class AppHandler extends Handler {
	final AppUI ui;

	AppHandler(AppUI ui) {
		super();
		this.ui = ui;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Messages arriving after onDestroy has nulled the views are dropped.
		if (ui.refreshLayout == null) {
			return;
		}
		// -9 is the refresh timeout; anything else carries a loaded app
		if (msg.what == -9) {
			if (ui.refreshLayout.isRefreshing()) {
				ui.refreshLayout.setRefreshing(false);
				Toast.makeText(ui, "加载超时！", Toast.LENGTH_SHORT).show();
			}
		} else {
			// Any what other than -9 is cast to AppInfo; any other type in obj throws
			// ClassCastException.
			ui.addApp((AppInfo) msg.obj);
			if (ui.refreshLayout.isRefreshing()) {
				ui.refreshLayout.setRefreshing(false);
			}
		}

	}
}
