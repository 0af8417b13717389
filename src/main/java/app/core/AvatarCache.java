package app.core;

import android.content.res.Resources;
import android.graphics.Bitmap;

import app.api.QqApi;

import com.talnonex.setqq.Client;
import com.talnonex.setqq.ui.BitmapListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AvatarCache {

    static Map bitmapCache = Collections.synchronizedMap(new HashMap());
    static Map levelCache = Collections.synchronizedMap(new HashMap());
    static Map nameCache = Collections.synchronizedMap(new HashMap());
    public static boolean cacheEnabled = true;
    
    /**
     * Returns the cached bitmap, or null on a miss. Every miss starts a new load thread, even
     * while an earlier one for the same uin is still running.
     */
    public static Bitmap getAvatar(Resources res, long uin, boolean needDownload, BitmapListener listener){
        Bitmap bm = (Bitmap) bitmapCache.get(uin);
        if (bm == null) {
            // The listener is called only after a successful download, on the thread that owns the
            // handler.
            Thread t = new BitmapLoadThread(uin, needDownload, new BitmapHandler(listener));
            t.start();
        }
        return bm;
    }
    
    public static Long getLevel(long uin, boolean ssimg) {
        if (cacheEnabled) {
            Long lvl = (Long) levelCache.get(uin);
            // A cached -1 marks a failed lookup, so it is retried like a missing entry.
            if (lvl == null || lvl.longValue() == -1) {
                // Requires Client.user to be set.
                lvl = QqApi.getFriendUin(uin, Client.user.session, Client.user.vfwebqq, ssimg);
                // On -1 the caller still gets -1 now, while a background task retries and stores
                // its result.
                if (lvl.longValue() == -1) {
                    Thread t = new Thread(new FetchLevelTask(uin, ssimg));
                    t.start();
                } else{
                    AvatarCache.levelCache.put(uin, lvl);
                }
            }
            
            return lvl;
        }else {
            Long lvl = QqApi.getFriendUin(uin, Client.user.session, Client.user.vfwebqq, ssimg);
            return lvl;
        }
        
    }
    
    public static String getName(long uin) {
        if (cacheEnabled) {
            String name = (String) nameCache.get(uin);
            // An empty name counts as missing and is fetched again.
            if (name == null || name.equals("")) {
                name = QqApi.getPortraitUrl(uin);
                if (name == null || name.equals("")) {
                    Thread t = new Thread(new FetchNameTask(uin));
                    t.start();
                } else{
                    AvatarCache.nameCache.put(uin, name);
                }
            }
            
            return name;
        }else {
            String name = QqApi.getPortraitUrl(uin);
            return name;
        }
    }
}
