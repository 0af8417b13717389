package com.talnonex.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import app.message.Message2;

import java.util.ArrayList;

/**
 * Finds plugin apps and hands them the kept messages. A plugin answers the ACTION_QUERY broadcast
 * with an ACTION_INFO broadcast that describes it; it gets each message as an ACTION_MESSAGE
 * broadcast to its package while it is enabled, and replies through SQService's commands.
 */
public class AppManager {
	public static final String ACTION_QUERY = "com.talnonex.setqq.plugin.QUERY";
	public static final String ACTION_INFO = "com.talnonex.setqq.plugin.INFO";
	public static final String ACTION_MESSAGE = "com.talnonex.setqq.plugin.MESSAGE";
	// Extras of ACTION_INFO
	public static final String EXTRA_PACKAGE = "package";
	public static final String EXTRA_NAME = "name";
	public static final String EXTRA_AUTHOR = "author";
	public static final String EXTRA_VERSION = "version";
	public static final String EXTRA_INFO = "info";
	public static final String EXTRA_ACTION = "action";
	// Extras of ACTION_MESSAGE
	public static final String EXTRA_POLL_TYPE = "pollType";
	public static final String EXTRA_SENDER_UIN = "senderUin";
	public static final String EXTRA_GROUP_CODE = "groupCode";
	public static final String EXTRA_GROUP_NUMBER = "targetGroupCode";
	public static final String EXTRA_TARGET_UIN = "targetUin";
	public static final String EXTRA_ACCOUNT = "account";
	public static final String EXTRA_NICK = "nick";
	public static final String EXTRA_TEXT = "text";

	private static final ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
	private static final ArrayList<Handler> listeners = new ArrayList<Handler>();

	/** Asks the installed plugins to describe themselves again. */
	public static void refresh(Context context) {
		context.sendBroadcast(new Intent(ACTION_QUERY));
	}

	public static synchronized ArrayList<AppInfo> getApps() {
		return new ArrayList<AppInfo>(apps);
	}

	public static synchronized void addListener(Handler handler) {
		listeners.add(handler);
	}

	public static synchronized void removeListener(Handler handler) {
		listeners.remove(handler);
	}

	/** Keeps a plugin's answer; a plugin known before keeps its enabled state. */
	static synchronized void add(AppInfo app) {
		int known = apps.indexOf(app);
		if (known >= 0) {
			app.setEnabled(apps.get(known).isEnabled());
			apps.set(known, app);
		} else {
			apps.add(app);
		}
		for (Handler handler : listeners) {
			handler.sendMessage(handler.obtainMessage(0, app));
		}
	}

	/** Hands a message to every enabled plugin. */
	public static synchronized void dispatch(Context context, Message2 message) {
		for (AppInfo app : apps) {
			if (!app.isEnabled()) {
				continue;
			}
			Intent intent = new Intent(ACTION_MESSAGE);
			intent.setPackage(app.getPackage());
			intent.putExtra(EXTRA_POLL_TYPE, message.pollType);
			intent.putExtra(EXTRA_SENDER_UIN, message.senderUin);
			intent.putExtra(EXTRA_GROUP_CODE, message.groupCode);
			intent.putExtra(EXTRA_GROUP_NUMBER, message.targetGroupCode);
			intent.putExtra(EXTRA_TARGET_UIN, message.targetUin);
			intent.putExtra(EXTRA_ACCOUNT, message.account);
			intent.putExtra(EXTRA_NICK, message.nick);
			intent.putExtra(EXTRA_TEXT, message.text);
			context.sendBroadcast(intent);
		}
	}
}
