/*
 * Reports an outcome: a Bitmap on success, or the exception.
 */
package com.cloud.share;

import android.graphics.Bitmap;

public interface BitmapCallBack{
	void onBitmap(Bitmap bitmap);
	void onError(Exception e);
}
