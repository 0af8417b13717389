/*
 * Passes the bitmap carried in a Message's obj to the BitmapListener. The no-argument Handler
 * binds to the constructing thread's Looper, so getAvatar must be called on a thread that has one.
 */
package app.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.talnonex.setqq.ui.BitmapListener;

class BitmapHandler extends Handler {

    private final BitmapListener callback;

    BitmapHandler(BitmapListener listener) {
        super();
        this.callback = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Bitmap bm = (Bitmap) msg.obj;
        this.callback.onLoaded(bm);
    }
}
