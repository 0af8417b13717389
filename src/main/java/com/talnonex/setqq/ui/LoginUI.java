/*
 * If the device has a network, binds to SQService through a ServiceConnector that feeds a
 * LoginHandler, then shows a warning dialog whose buttons either continue to login or quit.
 * Without a network it only shows a toast. loggedIn records that the first branch ran, and it
 * decides what a second back press does.
 */
package com.talnonex.setqq.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.core.JoinGroupSettings;
import app.message.Command;
import com.talnonex.service.ServiceConnector;
import com.talnonex.service.SQService;
import com.talnonex.setqq.R;

public class LoginUI extends Activity{
	private long lastBackPressTime;
	boolean loggedIn = false;
	ImageView qrCodeView;
	Handler handler;
	ServiceConnector serviceConnection;
	TextView infoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only one instance is kept; a duplicate launch closes itself
		if ((!isTaskRoot())) {
			super.onCreate(savedInstanceState);
			finish();
			return;
		}
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ui_login);

		if (JoinGroupSettings.isNetworkAvailable(this)) {
			// This is set before any login takes place; it only marks that the service was bound,
			// so a LoginOut can be sent.
			loggedIn = true;
			infoView = (TextView) findViewById(R.id.info);
			qrCodeView = (ImageView) findViewById(R.id.qrcode);
			handler = new LoginHandler(this);
			serviceConnection = new ServiceConnector(handler);
			bindService(new Intent(this, SQService.class), serviceConnection, Context.BIND_AUTO_CREATE);
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setIcon(android.R.drawable.ic_dialog_alert);
			ab.setMessage(R.string.alert);
			ab.setPositiveButton("继续", new LoginConfirmListener(this));
			ab.setNegativeButton("退出", new LoginCancelListener(this));
			ab.show();
		} else {
			Toast.makeText(this, "无法连接到网络！", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	protected void onDestroy() {
		// Null when the network check failed or the duplicate-instance path returned early; in
		// either case nothing was bound.
		if (serviceConnection != null) {
			unbindService(serviceConnection);
		}
		qrCodeView = null;
		handler = null;
		serviceConnection = null;
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				Toast t = Toast.makeText(this, "再按一次，退出程序", Toast.LENGTH_SHORT);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
				lastBackPressTime = System.currentTimeMillis();

			} else if (loggedIn) {
				// With the service bound, the second press sends LoginOut instead of finishing;
				// otherwise it closes the screen.
				startService(Command.createIntent(this, SQService.class, Command.LoginOut));
			} else {
				finish();
			}
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
	

}
