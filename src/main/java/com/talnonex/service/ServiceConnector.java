/*
 * Bridges a bound SQService to a UI Handler. On connect it takes the service from the LocalBinder
 * and registers itself as a listener. Each sendMessage then becomes a Message whose what is the
 * code and whose obj is the parameter. On disconnect it unregisters and drops both the service and
 * the handler, so later messages are discarded.
 */
package com.talnonex.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

public class ServiceConnector implements ServiceConnection, MessageListener
{
  Handler handler;
  
  public ServiceConnector(Handler handler)
  {
    this.handler = handler;
  }
  
  SQService serviceObject;
  
  public SQService getService() {
    return this.serviceObject;
  }
  
  @Override
  public void sendMessage(int msgCode, Object msgParam) {
    if (this.handler != null) {
      Message msg = Message.obtain();
      msg.what = msgCode;
      msg.obj = msgParam;
      this.handler.sendMessage(msg);
    }
  }
  
  @Override
public void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.serviceObject = ((LocalBinder)binder).getService();
    this.serviceObject.addListener(this);
  }
  
  @Override
public void onServiceDisconnected(ComponentName name)
  {
    this.serviceObject.removeListener(this);
    this.serviceObject = null;
    this.handler = null;
  }
}
