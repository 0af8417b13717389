/*
 * Activity that lists plugins from AppManager, lets the user enable them and opens their screens.
 * onCreate takes the list from AppManager.getApps, puts an AppAdapter over it and registers an
 * AppHandler with AppManager; onDestroy removes that handler before nulling the views. Pull to
 * refresh asks AppManager to reload and starts an AppRefreshTimer thread, and loaded entries come
 * back through the handler into addApp.
 */
package com.talnonex.setqq.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.talnonex.plugin.AppInfo;
import com.talnonex.plugin.AppManager;
import com.talnonex.setqq.R;

import java.util.ArrayList;

public class AppUI extends Activity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener{
	SwipeRefreshLayout refreshLayout;
	Handler handler;
	ListView listView;
	AppAdapter adapter;
	ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
	@Override
	public void onRefresh() {
		AppManager.refresh(this);
		// Stops the refresh indicator if nothing arrives in time
		new Thread(new AppRefreshTimer(this)).start();
	}
	
	/**
	 * An entry equal to the new one, by equals, is removed first, so a reloaded plugin moves to
	 * the end instead of appearing twice; the adapter is then told to redraw.
	 */
	public void addApp(AppInfo a){
		if(apps.contains(a)){
			apps.remove(a);
		}
		apps.add(a);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_app);
		apps = AppManager.getApps();
		refreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipe);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,  
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
		refreshLayout.setOnRefreshListener(this);
		listView = (ListView) this.findViewById(R.id.listView1);
		adapter = new AppAdapter(this, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		handler = new AppHandler(this);
		AppManager.addListener(handler);
	}

	


	@Override
	protected void onDestroy() {
		AppManager.removeListener(handler);
		listView = null;
		adapter = null;
		refreshLayout = null;
		handler = null;
		super.onDestroy();
	}




	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String action = apps.get(position).getAction();
		// Only a plain intent action is launched; any other text is shown as the plugin's description
		if(action == null||action.equals("")||!action.matches("[a-zA-Z_.]+")){
			Toast.makeText(this, action==null||action.equals("")?"此插件没有提供可供跳转的界面或说明！":action, Toast.LENGTH_LONG).show();
			return;
		}
		
		// An action can pass the pattern check and still match no activity; startActivity then
		// throws, and the failure is shown as a toast instead of crashing.
		try{
			Intent intent = new Intent(action);
			startActivity(intent);
		}catch(Exception e){
			Toast.makeText(this, "此插件提供了一个错误的跳转意向！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b;
		// Back closes only this screen at once, unlike the login and group screens, which need a
		// second press.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	
	

}
