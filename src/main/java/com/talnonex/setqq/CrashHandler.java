package com.talnonex.setqq;

import android.content.Context;

/**
 * The default handler of uncaught exceptions: it shows the error and logs out.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler instance = new CrashHandler();
	Context context;

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable error) {
		new CrashExitThread(this, error).start();
	}
}
