/*
 * Application subclass holding process-wide static state: the app context, the logged-in user's
 * session data, and a map from group uin to GroupInfo that updateGroups rebuilds. onCreate
 * installs CrashHandler before publishing the context.
 */
package com.talnonex.setqq;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.talnonex.model.GroupInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class Client extends Application
{
  public static final String baseDir = Environment.getExternalStorageDirectory() + "/SQ/";
  public static Context context;
  public static UserInfo user = new UserInfo();
  public static HashMap groupMap = new HashMap();

  public static void updateGroups(ArrayList group)
  {
    // Clearing first makes groups absent from the new list disappear; if two entries share a uin,
    // the later one wins.
    groupMap.clear();
    for (int i = 0; i < group.size(); i++) {
      groupMap.put(Long.valueOf(((GroupInfo)group.get(i)).uin), (GroupInfo)group.get(i));
    }
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    CrashHandler.getInstance().init(this);
    context = this;
  }
}
