/*
 * Checks on a worker thread whether the login redirect succeeded and, if so, reconnects the
 * service, then posts the outcome to listeners under code 1024. The code is -1 if the redirect
 * check fails, 0 if it passes but the service is not logged in, 1 if reconnect fails and 2 if it
 * succeeds. On 2, a status-bar notification that opens GroupUI2 is also posted, but only when the
 * service has a notification manager.
 */
package com.talnonex.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import app.api.QqApi;

import com.talnonex.setqq.Client;
import com.talnonex.setqq.R;
import com.talnonex.setqq.ui.GroupUI2;

class LoginNotifyThread
  extends Thread
{
  LoginNotifyThread(SQService service) {
    this.service = service;
  }
  
  final SQService service;
  @Override
public void run()
  {
    int code = -1;
    
    if (QqApi.isRedirect(Client.user.session, Client.user.ptwebqq)) {
      if (this.service.isLoggedIn()) {
        code = 1;
        
        if (this.service.reconnect()) {
          code = 2;
          
          if (this.service.notificationManager != null)
          {
            Intent notificationIntent = new Intent(this.service, GroupUI2.class);
            
            // NEW_TASK is needed to start an activity from a service context; SINGLE_TOP with
            // CLEAR_TOP brings back an existing GroupUI2 instead of stacking a new one.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            PendingIntent contentIntent = PendingIntent.getActivity(this.service, 0, notificationIntent, 0);
            
            Notification notification = new Notification.Builder(this.service).setSmallIcon(R.drawable.ic_launcher).setTicker("SetQQ登录成功咯*★,°*:.☆\\(￣▽￣)/$:*.°★* ").setContentTitle("忙碌中Ծ‸Ծ").setContentText("_(:3 」∠)_").setContentIntent(contentIntent).getNotification();
            

            this.service.notificationManager.notify(3026, notification);
          }
        }
      } else { code = 0;
      }
    }
    

    this.service.sendMessage(1024, Integer.valueOf(code));
  }
}
