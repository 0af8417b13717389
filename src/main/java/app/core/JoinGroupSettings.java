/*
 * Holds per-group join permission in a static in-memory map, so settings last only as long as the
 * process. Also offers a network availability check.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class JoinGroupSettings{
    private static HashMap joinGroups = new HashMap();
    private static ArrayList reqToGroup = new ArrayList();
    private static String joinReplyTemp = "[nick]([qq])请求加入本群,[robot]已自动审核！";
    
    public static final void setAllowJoin(long gin,boolean isAllow)
    {
        Log.v("setAllowJoinGroup",gin+"  "+isAllow) ;
        joinGroups.put(gin,isAllow);
    }
    
    public static final boolean isAllowJoin(long gin)
    {
         // A group that was never set is treated as not allowed.
         Boolean bool = (Boolean)joinGroups.get(gin) ;
         return bool == null ? false : bool.booleanValue() ;
    }
    
    public static final boolean isNetworkAvailable(Context context)
    {  
       ConnectivityManager connectivity=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
       // Checks only that an active network exists, not whether it is connected.
       return connectivity.getActiveNetworkInfo() != null;
    }  
}
