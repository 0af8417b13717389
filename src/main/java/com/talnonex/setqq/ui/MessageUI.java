/*
 * Shows the messages for one uin that GroupUI2 passes as an extra. onCreate binds to SQService
 * through a ServiceConnector with a MessageHandler, then starts the GetMessageList command for
 * that uin. appendMessage adds one message to the list and redraws it.
 */
package com.talnonex.setqq.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import app.message.Command;
import app.message.Message2;
import com.talnonex.service.ServiceConnector;
import com.talnonex.service.SQService;
import com.talnonex.setqq.R;

import java.util.ArrayList;

public class MessageUI extends Activity{
	ArrayList<Message2> messages = new ArrayList<Message2>();
	ListView listView;
	MessageAdapter adapter;
	MessageHandler handler;
	ServiceConnector serviceConnection;
	long uin;
	
	@SuppressLint("NewApi")
	final void appendMessage(Message2 s){
		// Both are nulled in onDestroy, so a message that arrives after the screen has closed is
		// ignored.
		if(messages!=null&&adapter!=null){
			messages.add(s);
			adapter.notifyDataSetChanged();
			listView.smoothScrollByOffset(listView.getCount()-1);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_msg);
		listView = (ListView) this.findViewById(R.id.msg_list);
		adapter = new MessageAdapter(this, this, messages);
		listView.setAdapter(adapter);

		handler = new MessageHandler(this);

		serviceConnection = new ServiceConnector(handler);
		bindService(new Intent(this, SQService.class), serviceConnection, Context.BIND_AUTO_CREATE);
		// Read after binding and before the command is built; a missing extra yields -1, which is
		// still sent.
		uin = getIntent().getLongExtra("uin", -1);
		// Ask the service for the message history of this uin
		Intent intent = new Intent(this, SQService.class);
		intent.putExtra("uin", uin);
		intent.putExtra("command", Command.GetMessageList);
		startService(intent);

	}

	@Override
	protected void onDestroy() {
		unbindService(serviceConnection);
		listView = null;
		adapter = null;
		serviceConnection = null;
		handler = null;
		messages = null;
		super.onDestroy();
	}

}
