/*
 * Lists group and friend entries from SQService and opens a MessageUI for the one tapped. onCreate
 * binds to SQService with a ServiceConnector that forwards to a GroupHandler, then starts a
 * GetGroupList command; the handler fills groups through addGroup and redraws the GroupAdapter.
 * Pull to refresh repeats that command, and the app button opens AppUI. onDestroy unbinds and
 * nulls the fields, and GroupHandler checks them so it can drop messages that arrive late.
 */
package com.talnonex.setqq.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import app.message.Command;
import com.talnonex.model.GroupInfo;
import com.talnonex.service.ServiceConnector;
import com.talnonex.service.SQService;
import com.talnonex.setqq.R;

import java.util.ArrayList;

public class GroupUI2 extends Activity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener,View.OnClickListener{
	/**
	 * Starts at zero, so the first back press always falls outside the two-second window.
	 */
	private long lastBackPressTime;
	ArrayList<GroupInfo> groups = new ArrayList<GroupInfo>();
	GroupAdapter adapter;
	ListView listView;
	ServiceConnector serviceConnection;
	Handler handler;
	ImageButton joinButton;
	SwipeRefreshLayout refreshLayout;
	Button appButton;

	// Adds the entry unless one with the same uin is already listed
	void addGroup(GroupInfo g) {
		// A linear scan, so each add costs time in proportion to the list size; on a duplicate uin
		// the entry seen first is kept.
		for (GroupInfo gr : groups) {
			if (gr.uin == g.uin) {
				return;
			}
		}
		groups.add(g);
	}

	@Override
	public void onRefresh() {
		// This only starts the command; GroupHandler turns the spinner off when a 2048 message
		// arrives.
		startService(Command.createIntent(this, SQService.class, Command.GetGroupList));
	}

	/**
	 * Appends the key to a fixed deep link and tries to open it; returns false when startActivity
	 * throws, for example when no installed app handles the link.
	 */
	public boolean openQrCode(String key) {
		Intent intent = new Intent();
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
		try {
			startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	
	@Override
	public void onClick(View v) {
		if (v == appButton) {
			startActivity(new Intent(this, AppUI.class));
		} else if (v == joinButton) {
			openQrCode("gH_kfrFTrK4YU4WyWA8W6BHegBCN6HXS");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ui_group);
		listView = (ListView) findViewById(R.id.grouplist);
		adapter = new GroupAdapter(this, this);
		
		appButton = (Button) findViewById(R.id.app);
		refreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipe);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,  
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		handler = new GroupHandler(this);
		joinButton = (ImageButton) findViewById(R.id.join);
		refreshLayout.setOnRefreshListener(this);
		joinButton.setOnClickListener(this);
		appButton.setOnClickListener(this);
		serviceConnection = new ServiceConnector(handler);
		// The binding lets GroupAdapter read message counts through serviceConnection, and the
		// separate start below asks for the group list.
		bindService(new Intent(this, SQService.class), serviceConnection, Context.BIND_AUTO_CREATE);
		Toast.makeText(this, "正在加载群组,可能需要比较长的时间，请稍后...(如果长时间[30s]没有完成，请尝试下拉刷新！)", Toast.LENGTH_SHORT).show();
		Toast.makeText(this, "由于目前版本存在BUG，请不要使用群数量过多的号码进行登录！否则将可能无法获取消息!", Toast.LENGTH_SHORT).show();
		startService(Command.createIntent(this, SQService.class, Command.GetGroupList));
		
	}

	@Override
	protected void onDestroy() {
		// Unbinding comes first, while serviceConnection is still set; nulling groups afterwards
		// makes GroupHandler drop any later message.
		unbindService(serviceConnection);
		groups = null;
		adapter = null;
		listView = null;
		serviceConnection = null;
		handler = null;
		refreshLayout = null;
		appButton = null;
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Intent intent = new Intent(this, MessageUI.class);
		// MessageUI reads this back with getLongExtra, which uses -1 when the extra is missing.
		intent.putExtra("uin", groups.get(position).uin);
		intent.putExtra("name", groups.get(position).name);
		startActivity(intent);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A second press within two seconds logs out
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				Toast t = Toast.makeText(this, "再按一次，退出程序", Toast.LENGTH_SHORT);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				// The second press does not finish this activity; it only sends LoginOut to the
				// service.
				startService(Command.createIntent(this, SQService.class, Command.LoginOut));
			}
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	

	
}
