package com.talnonex.setqq.ui;

import android.os.Handler;
import android.os.Message;

/**
 * Posts the timeout message 15 s after each pull, even if results have already arrived.
 */
class  AppRefreshTimer  implements Runnable {
	final AppUI ui;
	AppRefreshTimer(AppUI ui){
		this.ui = ui;
	}
	@Override
	public void run() {
		try {
			// If the thread is interrupted, no timeout message is sent.
			Thread.sleep(15000);
			Message msg = new Message();
			msg.what = -9;
			// AppUI clears its handler at destroy; a timeout for a closed screen is dropped.
			Handler handler = ui.handler;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		} catch (InterruptedException e) {
		}
	}
}
