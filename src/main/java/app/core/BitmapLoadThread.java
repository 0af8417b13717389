/*
 * Fetches one avatar off the caller's thread with QqApi.getHeadImage, stores it in
 * AvatarCache.bitmapCache, then posts it to the handler so the listener runs on the handler's
 * thread.
 */
package app.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import app.api.QqApi;

import com.talnonex.setqq.Client;

class BitmapLoadThread extends Thread {

    private final long uin;
    private final boolean skip;
    private final Handler handler;

    BitmapLoadThread(long uin, boolean skip, Handler handler) {
        super();
        this.uin = uin;
        this.skip = skip;
        this.handler = handler;
    }

    @Override
    public void run() {
        Bitmap bm = QqApi.getHeadImage(Client.user.session, uin, skip);
        // A null result is neither cached nor posted, so the listener is never called and the next
        // getAvatar tries again.
        if (bm != null) {
            AvatarCache.bitmapCache.put(uin, bm);
            Message msg = new Message();
            msg.obj = bm;
            handler.sendMessage(msg);
        }
    }

}
