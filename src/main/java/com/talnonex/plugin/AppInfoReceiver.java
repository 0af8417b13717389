/*
 * Builds an AppInfo from the six string extras of an incoming broadcast and hands it to
 * AppManager.add, which merges it with any earlier entry for the same package; a missing extra
 * arrives as null.
 */
package com.talnonex.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns a plugin's ACTION_INFO answer into an AppInfo for AppManager.
 */
public class AppInfoReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		AppManager.add(new AppInfo(intent.getStringExtra(AppManager.EXTRA_PACKAGE),
				intent.getStringExtra(AppManager.EXTRA_NAME), intent.getStringExtra(AppManager.EXTRA_AUTHOR),
				intent.getStringExtra(AppManager.EXTRA_VERSION), intent.getStringExtra(AppManager.EXTRA_INFO),
				intent.getStringExtra(AppManager.EXTRA_ACTION)));
	}
}
