/*
 * Caches avatar bitmaps, accounts and nicknames per uin in synchronized maps that this package's
 * loader threads and tasks also write to. getAvatar returns a cached bitmap at once, or null while
 * a BitmapLoadThread fetches it and hands it to the listener through a BitmapHandler. getAccount
 * and getName call QqApi synchronously on a miss and, when that yields no usable value, start a
 * background thread to try again. With cacheEnabled false they call QqApi every time.
 */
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

    /**
     * Keyed by boxed uin; in this package only BitmapLoadThread puts entries here.
     */
    static Map bitmapCache = Collections.synchronizedMap(new HashMap());
    static Map accountCache = Collections.synchronizedMap(new HashMap());
    static Map nameCache = Collections.synchronizedMap(new HashMap());
    public static boolean cacheEnabled = true;
    
    public static Bitmap getAvatar(Resources res, long uin, boolean needDownload, BitmapListener listener){
        Bitmap bm = (Bitmap) bitmapCache.get(uin);
        if (bm == null) {
            // Each miss starts its own thread, so calls for the same uin made before the first
            // load finishes each start another load.
            new BitmapLoadThread(uin, needDownload, new BitmapHandler(listener)).start();
        }
        return bm;
    }
    
    public static Long getAccount(long uin, boolean group) {
        if (cacheEnabled) {
            Long account = (Long) accountCache.get(uin);
            // A stored -1 counts as a miss, so the lookup runs again.
            if (account == null || account.longValue() == -1) {
                account = QqApi.getAccount(uin, Client.user.session, Client.user.vfwebqq, group);
                // The -1 is still returned to this caller while a FetchAccountTask thread runs.
                if (account.longValue() == -1) {
                    new Thread(new FetchAccountTask(uin, group)).start();
                } else{
                    AvatarCache.accountCache.put(uin, account);
                }
            }
            
            return account;
        }else {
            return QqApi.getAccount(uin, Client.user.session, Client.user.vfwebqq, group);
        }
        
    }
    
    public static String getName(long uin) {
        if (cacheEnabled) {
            String name = (String) nameCache.get(uin);
            // An empty name counts as a miss, like a missing one.
            if (name == null || name.equals("")) {
                name = QqApi.getNick(uin);
                if (name == null || name.equals("")) {
                    new Thread(new FetchNameTask(uin)).start();
                } else{
                    AvatarCache.nameCache.put(uin, name);
                }
            }
            
            return name;
        }else {
            return QqApi.getNick(uin);
        }
    }
}
