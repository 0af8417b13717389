package com.talnonex.setqq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.message.Command;

import com.talnonex.plugin.AppManager;
import com.talnonex.service.SQService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import plugin.EchoPlugin;
import server.ChatServer;

/**
 * Plays Android's part for the app in Robolectric: launches the launcher activity, hands started
 * services and bindings to one SQService, opens started activities and closes finished ones, runs
 * the main looper in real time and prints what the screens show when it changes. Run as a test,
 * it reads touches from standard input, one a line: tap TEXT|ID, row N, check N, pull, back,
 * wait SECONDS.
 */
@RunWith(RobolectricTestRunner.class)
public class Host {
	private static final String EOF = "\u0000eof";

	public final StringBuffer transcript = new StringBuffer();
	public Application app;
	public SQService service;
	public final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
	private final PrintStream out = System.out;
	private int startId;
	private boolean plugin;
	private int toastsShown;
	private String lastScreen = "";
	private Instant lastPump;
	private Instant lastSnapshot = Instant.EPOCH;

	@Test
	public void start() throws Exception {
		final BlockingQueue<String> input = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null;) {
					input.add(line);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			input.add(EOF);
		});
		reader.setDaemon(true);
		reader.start();
		withPlugin().launch();
		for (;;) {
			String line = input.poll(50, TimeUnit.MILLISECONDS);
			if (EOF.equals(line)) {
				break;
			}
			if (line != null && !line.trim().isEmpty()) {
				print("> " + line.trim());
				touch(line.trim());
			}
			pump();
		}
	}

	/** Installs the stand-in plugin (stubs/plugin) at the next launch. */
	public Host withPlugin() {
		plugin = true;
		return this;
	}

	/** Starts the app as a phone would: one SQService, then the launcher activity. */
	public void launch() {
		app = RuntimeEnvironment.getApplication();
		Client.user = new UserInfo();
		// A phone's clock shows the date; Robolectric's starts near zero.
		ShadowSystemClock.advanceBy(Duration.ofMillis(Instant.now().toEpochMilli() - System.currentTimeMillis()));
		shadowOf(app).checkActivities(true);
		copySdcard();
		if (plugin) {
			app.registerReceiver(new EchoPlugin(), new IntentFilter(AppManager.ACTION_QUERY));
			app.registerReceiver(new EchoPlugin(), new IntentFilter(AppManager.ACTION_MESSAGE));
		}
		service = Robolectric.buildService(SQService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SQService.class),
				service.onBind(null));
		lastPump = Instant.now();
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		pump();
	}

	// The files of the folder that -Dhost.sdcard names go on the phone's storage.
	private void copySdcard() {
		String folder = System.getProperty("host.sdcard");
		if (folder == null) {
			return;
		}
		Path from = Paths.get(folder);
		try (Stream<Path> files = Files.walk(from)) {
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				Path to = Environment.getExternalStorageDirectory().toPath().resolve(from.relativize(file).toString());
				Files.createDirectories(to.getParent());
				Files.copy(file, to, StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Runs the main looper for the real time passed, routes services and activities, prints. */
	public void pump() {
		Instant now = Instant.now();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.between(lastPump, now));
		lastPump = now;
		for (boolean routed = true; routed;) {
			routed = false;
			for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; routed = true) {
				service.onStartCommand(intent, 0, ++startId);
			}
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; routed = true) {
				open(intent);
			}
			for (ActivityController<? extends Activity> screen : new ArrayList<ActivityController<? extends Activity>>(screens)) {
				if (screen.get().isFinishing()) {
					screens.remove(screen);
					screen.pause().stop().destroy();
					routed = true;
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		List<Toast> toasts = shadowOf(app).getShownToasts();
		for (; toastsShown < toasts.size(); toastsShown++) {
			print("toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsShown)), "text"));
		}
		if (Duration.between(lastSnapshot, now).toMillis() >= 300) {
			lastSnapshot = now;
			String screen = describeScreen();
			if (!screen.equals(lastScreen)) {
				lastScreen = screen;
				print(screen);
			}
		}
	}

	/** Pumps for the given time. */
	public void waitFor(double seconds) throws InterruptedException {
		Instant end = Instant.now().plusMillis((long) (seconds * 1000));
		while (Instant.now().isBefore(end)) {
			Thread.sleep(50);
			pump();
		}
	}

	/** Pumps until the transcript holds the text, at most the given seconds; true if it does. */
	public boolean waitFor(String text, double seconds) throws InterruptedException {
		Instant end = Instant.now().plusMillis((long) (seconds * 1000));
		while (transcript.indexOf(text) < 0 && Instant.now().isBefore(end)) {
			Thread.sleep(50);
			// A text may show only briefly, so every pump looks while something is awaited.
			lastSnapshot = Instant.EPOCH;
			pump();
		}
		return transcript.indexOf(text) >= 0;
	}

	/** Pumps until the transcript holds the text, or fails the test. */
	public void require(String text, double seconds) throws InterruptedException {
		if (!waitFor(text, seconds)) {
			throw new AssertionError("never shown: " + text + "\n" + transcript);
		}
	}

	/** Pumps until the stand-in's log of what the app sent holds the text, or fails the test. */
	public void requireSent(String text, double seconds) throws Exception {
		Instant end = Instant.now().plusMillis((long) (seconds * 1000));
		while (!ChatServer.ctl("sent").contains(text)) {
			if (Instant.now().isAfter(end)) {
				throw new AssertionError("never sent: " + text + "\n" + ChatServer.ctl("sent"));
			}
			waitFor(0.2);
		}
	}

	/** Logs in through the stand-in, as a user who scans and confirms on the phone. */
	public void login() throws Exception {
		ChatServer.startOnce();
		launch();
		touch("tap 继续");
		require("二维码未失效，请使用手机QQ扫描", 20);
		ChatServer.ctl("scan");
		require("等待验证...", 10);
		ChatServer.ctl("confirm");
		require("[GroupUI2]", 20);
		require("row 1:", 20);
	}

	/** Logs out, so that no thread of this login outlives it. */
	public void close() {
		if (service != null) {
			service.onStartCommand(Command.createIntent(app, SQService.class, Command.LoginOut), 0, ++startId);
			pump();
		}
	}

	public Activity top() {
		return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
	}

	/** Carries out one touch of the user. */
	public void touch(String line) throws Exception {
		String[] words = line.split("\\s+", 2);
		String arg = words.length > 1 ? words[1] : "";
		Activity top = top();
		switch (words[0]) {
		case "tap":
			View target = findDialogButton(arg);
			if (target == null && top != null) {
				target = findView(top.getWindow().getDecorView(), arg);
			}
			if (target == null) {
				print("nothing to tap: " + arg);
			} else {
				target.performClick();
			}
			break;
		case "row":
			ListView list = (ListView) find(top.getWindow().getDecorView(), ListView.class);
			int row = Integer.parseInt(arg);
			list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
			break;
		case "check":
			list = (ListView) find(top.getWindow().getDecorView(), ListView.class);
			View rowView = list.getAdapter().getView(Integer.parseInt(arg), null, list);
			find(rowView, CompoundButton.class).performClick();
			break;
		case "pull":
			SwipeRefreshLayout swipe = (SwipeRefreshLayout) find(top.getWindow().getDecorView(), SwipeRefreshLayout.class);
			swipe.setRefreshing(true);
			((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
			break;
		case "back":
			Dialog dialog = showingDialog();
			if (dialog != null) {
				dialog.cancel();
			} else {
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
			break;
		case "wait":
			waitFor(Double.parseDouble(arg));
			break;
		default:
			print("unknown touch: " + line);
		}
		lastSnapshot = Instant.EPOCH;
		pump();
	}

	private void open(Intent intent) {
		if (intent.getComponent() == null) {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			if (info == null) {
				print("no app opens " + intent);
				return;
			}
			intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		}
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			screens.add(Robolectric.buildActivity(type, intent).setup());
		} catch (ClassNotFoundException e) {
			print("no activity " + intent.getComponent().getClassName());
		}
	}

	private Dialog showingDialog() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing()) {
				return dialogs.get(i);
			}
		}
		return null;
	}

	private View findDialogButton(String text) {
		Dialog dialog = showingDialog();
		if (dialog instanceof AlertDialog) {
			for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
				Button button = ((AlertDialog) dialog).getButton(which);
				if (button != null && text.contentEquals(button.getText())) {
					return button;
				}
			}
		}
		return null;
	}

	private View findView(View view, String key) {
		if (view.getId() > 0 && key.equals(idName(view)) || view.getContentDescription() != null
				&& key.contentEquals(view.getContentDescription())
				|| view instanceof TextView && key.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup && !(view instanceof ListView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findView(((ViewGroup) view).getChildAt(i), key);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private String idName(View view) {
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (Exception e) {
			return "";
		}
	}

	private static View find(View view, Class<? extends View> type) {
		if (type.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The top screen's texts and rows, and the dialog shown over it. */
	public String describeScreen() {
		StringBuilder text = new StringBuilder();
		Activity top = top();
		if (top == null) {
			return "(no screen)";
		}
		text.append("[").append(top.getClass().getSimpleName()).append("]");
		try {
			describe(top.getWindow().getDecorView(), text);
		} catch (RuntimeException e) {
			text.append("\n  (").append(e).append(")");
		}
		Dialog dialog = showingDialog();
		if (dialog instanceof AlertDialog) {
			text.append("\n  dialog: ").append(shadowOf((AlertDialog) dialog).getMessage());
			for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
				Button button = ((AlertDialog) dialog).getButton(which);
				if (button != null) {
					text.append(" [").append(button.getText()).append("]");
				}
			}
		}
		return text.toString();
	}

	private void describe(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof ListView) {
			ListAdapter adapter = ((ListView) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				StringBuilder row = new StringBuilder();
				rowText(adapter.getView(i, null, (ListView) view), row);
				text.append("\n  row ").append(i).append(":").append(row);
			}
			return;
		}
		if (view instanceof CompoundButton) {
			text.append("\n  ").append(((CompoundButton) view).isChecked() ? "[x] " : "[ ] ")
					.append(((CompoundButton) view).getText());
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append("\n  ").append(((TextView) view).getText());
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null && view.getId() > 0) {
			text.append("\n  (image ").append(idName(view)).append(")");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	private void rowText(View view, StringBuilder row) {
		if (view instanceof CompoundButton) {
			row.append(((CompoundButton) view).isChecked() ? " [x]" : " [ ]");
		} else if (view instanceof TextView) {
			row.append(" ").append(((TextView) view).getText());
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			row.append(" (face)");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				rowText(((ViewGroup) view).getChildAt(i), row);
			}
		}
	}

	private void print(String line) {
		transcript.append(line).append('\n');
		out.println(line);
	}
}
