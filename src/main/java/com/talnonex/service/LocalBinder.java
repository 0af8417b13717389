/*
 * Binder handed to in-process clients so they can reach the SQService instance it was built with.
 */
package com.talnonex.service;

import android.os.Binder;

public class LocalBinder extends Binder
{
  final SQService service;
  
  public LocalBinder(SQService service)
  {
    this.service = service;
  }
  
  public SQService getService() {
    return this.service;
  }
}
