/*
 * Polls QqApi.checkLoginResult every two seconds and posts each status to listeners under code
 * 512. From the 61st poll on, the status sent is forced to -1, but polling continues. The loop is
 * left only when the thread is interrupted during its sleep, which also clears the service's
 * reference to this thread.
 */
package com.talnonex.service;

import app.api.QqApi;

import com.talnonex.setqq.Client;

class LoginPollThread
  extends Thread
{
  LoginPollThread(SQService service) {
    this.service = service;
  }
  
  final SQService service;
  @Override
public void run()
  {
    int times = 0;
    
    for (;;) {
      times++;
      
      int status = QqApi.checkLoginResult(Client.user.session, SQService.APP_ID, Client.user);
      
      // Give up after 60 polls
      if (times > 60) {
        status = -1;
      }
      
      this.service.sendMessage(512, Integer.valueOf(status));
      try
      {
        Thread.sleep(2000L);
      } catch (InterruptedException e) {
        this.service.loginPollThread = null;
        return;
      }
    }
  }
}
