/*
 * Android service that drives a login and chat session. onStartCommand reads a Command from the
 * intent, runs short network calls on fresh threads, and starts or interrupts three long-lived
 * worker threads, starting one only if its predecessor is not alive. Results reach bound listeners
 * through sendMessage as a numeric code and a payload. Received messages are kept in a list
 * guarded by its own lock, forwarded to AppManager for enabled plugins, and filtered by sender uin
 * on request. All network calls use the shared Client.user session.
 */
package com.talnonex.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import app.api.QqApi;
import app.core.MediaUtils;
import app.message.Command;
import app.message.Message2;

import com.talnonex.plugin.AppManager;
import com.talnonex.setqq.Client;
import com.talnonex.setqq.GroupMonitorThread;
import com.talnonex.setqq.MessagePollThread;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the login, the message poll and the group monitor, keeps the received messages and tells
 * its listeners (the bound screens) what happened, by numeric code. Commands arrive as the
 * "command" extra of startService; the network work runs off the main thread.
 */
public class SQService extends Service {
	public static final int CLIENT_ID = 53999199;
	public static final int APP_ID = 501004106;
	private static final String FONT = "宋体";
	private static final int FONT_SIZE = 10;
	private static final String FONT_COLOR = "000000";

	NotificationManager notificationManager;
	volatile LoginPollThread loginPollThread;
	volatile MessagePollThread messagePollThread;
	private volatile GroupMonitorThread groupMonitorThread;
	/**
	 * CopyOnWriteArrayList lets sendMessage iterate from worker threads while screens add or
	 * remove listeners, with no lock and no ConcurrentModificationException.
	 */
	private final CopyOnWriteArrayList<MessageListener> listeners = new CopyOnWriteArrayList<MessageListener>();
	/**
	 * Guarded by synchronizing on the list itself; this class only ever adds to it.
	 */
	private final ArrayList<Message2> messages = new ArrayList<Message2>();
	private Handler mainHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Toasts must be shown on the main thread, so showToast posts through this handler.
		mainHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder(this);
	}

	public void addListener(MessageListener listener) {
		listeners.add(listener);
	}

	public void removeListener(MessageListener listener) {
		listeners.remove(listener);
	}

	public void sendMessage(int msgCode, Object msgParam) {
		for (MessageListener listener : listeners) {
			listener.sendMessage(msgCode, msgParam);
		}
	}

	/** Keeps a received message and hands it to the enabled plugins. */
	public void addMessage(Message2 message) {
		synchronized (messages) {
			messages.add(message);
		}
		// Dispatch runs outside the messages lock, so the plugin broadcasts do not hold up readers
		// of the list.
		AppManager.dispatch(this, message);
	}

	/** How many kept messages came from the uin. */
	public int getMessageCount(long uin) {
		return messagesFrom(uin).size();
	}

	private ArrayList<Message2> messagesFrom(long uin) {
		// Matches are copied under the lock, so callers get a snapshot they can use while new
		// messages keep arriving.
		ArrayList<Message2> found = new ArrayList<Message2>();
		synchronized (messages) {
			for (Message2 message : messages) {
				if (message.senderUin == uin) {
					found.add(message);
				}
			}
		}
		return found;
	}

	public void showToast(final String text) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(SQService.this, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	public boolean isLoggedIn() {
		return QqApi.fetchVfWebQq(Client.user.session, CLIENT_ID, Client.user);
	}

	public boolean reconnect() {
		return QqApi.loginChannel(Client.user.session, CLIENT_ID, Client.user);
	}

	public boolean sendToGroup(long uin, String[] message) {
		return QqApi.sendGroupMessage(Client.user.session, Client.user, CLIENT_ID, uin, FONT, FONT_SIZE, FONT_COLOR,
				false, false, false, message);
	}

	private boolean sendToBuddy(long uin, String[] message) {
		return QqApi.sendBuddyMessage(Client.user.session, Client.user, CLIENT_ID, uin, FONT, FONT_SIZE, FONT_COLOR,
				false, false, false, message);
	}

	/**
	 * Only asks the thread to stop; the thread must check its interrupt status, and it may still
	 * be alive after this returns.
	 */
	private static void stop(Thread thread) {
		if (thread != null) {
			thread.interrupt();
		}
	}

	private static boolean running(Thread thread) {
		return thread != null && thread.isAlive();
	}

	private void inBackground(Runnable work) {
		new Thread(work).start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, or one without a command extra, does nothing; START_NOT_STICKY keeps the
		// system from restarting the service with no pending command.
		Command command = intent == null ? null : (Command) intent.getSerializableExtra("command");
		if (command == null) {
			return START_NOT_STICKY;
		}
		// The uin is -1 when absent and the message is null then; only the list and send commands
		// use them.
		final long uin = intent.getLongExtra("uin", -1);
		final String[] message = intent.getStringArrayExtra("message");
		switch (command) {
		case InitLogin:
			inBackground(new Runnable() {
				@Override
				public void run() {
					QqApi.requestLoginPage(Client.user.session, APP_ID);
					sendMessage(128, null);
				}
			});
			break;
		case GetQRCODE:
			// The earlier login poll is interrupted and dropped first, so a later WaitScan starts
			// a fresh poller for the new code.
			stop(loginPollThread);
			loginPollThread = null;
			inBackground(new Runnable() {
				@Override
				public void run() {
					fetchQrCode();
				}
			});
			break;
		case WaitScan:
			// Repeated WaitScan commands share the one poller while it is alive.
			if (!running(loginPollThread)) {
				loginPollThread = new LoginPollThread(this);
				loginPollThread.start();
			}
			break;
		case Login:
			stop(loginPollThread);
			loginPollThread = null;
			new LoginNotifyThread(this).start();
			break;
		case GetGroupList:
			stop(messagePollThread);
			// The old message poll is interrupted but the field keeps it, so StartSystemThread
			// starts a new one only once that thread has ended.
			new LoginInitThread(this).start();
			break;
		case GetMessageList:
			// Runs on the caller's thread; the payload is a fresh list of the kept messages from
			// uin.
			sendMessage(8192, messagesFrom(uin));
			break;
		case SendGroupMessage:
			inBackground(new Runnable() {
				@Override
				public void run() {
					sendToGroup(uin, message);
				}
			});
			break;
		case SendBuddyMessage:
		// Both commands go through the same buddy send call.
		case SendSessMessage:
			inBackground(new Runnable() {
				@Override
				public void run() {
					sendToBuddy(uin, message);
				}
			});
			break;
		case StartSystemThread:
			if (!running(messagePollThread)) {
				messagePollThread = new MessagePollThread(this);
				messagePollThread.start();
			}
			break;
		case StopSystemThread:
			stop(messagePollThread);
			messagePollThread = null;
			break;
		case StartGroupMemberThread:
			if (!running(groupMonitorThread)) {
				groupMonitorThread = new GroupMonitorThread(this);
				groupMonitorThread.start();
			}
			break;
		case stopGroupMemberThread:
			stop(groupMonitorThread);
			groupMonitorThread = null;
			break;
		case LoginOut:
			stop(loginPollThread);
			stop(messagePollThread);
			stop(groupMonitorThread);
			loginPollThread = null;
			messagePollThread = null;
			groupMonitorThread = null;
			if (notificationManager != null) {
				notificationManager.cancel(3026);
			}
			// Listeners get code 16384 with an empty text before the service stops itself.
			sendMessage(16384, "");
			stopSelf();
			break;
		}
		return START_NOT_STICKY;
	}

	private void fetchQrCode() {
		try {
			Bitmap qrCode = QqApi.getQrCode(Client.user.session, APP_ID);
			// A null image and a thrown exception both end with code 4096 and a text, so listeners
			// get 256 only with a usable bitmap.
			if (qrCode == null) {
				sendMessage(4096, "二维码无法解析");
				return;
			}
			// The user picks the saved image from the gallery to scan it.
			MediaUtils.saveBitmap(this, qrCode, Client.baseDir, "qrcode.png");
			sendMessage(256, qrCode);
		} catch (Exception e) {
			sendMessage(4096, e.toString());
		}
	}
}
