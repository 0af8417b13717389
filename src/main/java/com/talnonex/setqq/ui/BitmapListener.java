/*
 * Callback that receives a bitmap once it is loaded; GroupBitmapCallback implements it for group
 * rows.
 */
package com.talnonex.setqq.ui;

import android.graphics.Bitmap;

public interface BitmapListener {
	void onLoaded(Bitmap bitmap);
}
