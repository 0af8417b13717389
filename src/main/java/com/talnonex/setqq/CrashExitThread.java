/*
 * After a crash, shows a toast naming the error on a worker thread and sends SQService a LoginOut
 * command intent. Looper.prepare is required because Toast needs a Looper on the calling thread,
 * and Looper.loop keeps this thread alive so the toast can be shown.
 */
package com.talnonex.setqq;

import android.os.Looper;
import android.widget.Toast;

import app.message.Command;

import com.talnonex.service.SQService;

class CrashExitThread
  extends Thread
{
  final CrashHandler handler;
  private final Throwable error;
  
  CrashExitThread(CrashHandler handler, Throwable error)
  {
    this.handler = handler;
    this.error = error;
  }
  
  @Override
public void run()
  {
    Looper.prepare();
    Toast.makeText(this.handler.context, "程序发生异常(" + this.error.toString() + ")正在退出...", Toast.LENGTH_SHORT).show();
    

    this.handler.context.startService(Command.createIntent(this.handler.context, SQService.class, Command.LoginOut));
    Looper.loop();
  }
}
