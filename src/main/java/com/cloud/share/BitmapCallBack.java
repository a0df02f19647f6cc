package com.cloud.share;

import android.graphics.Bitmap;

public interface BitmapCallBack{
	void onBitmap(Bitmap arg0);
	void onError(Exception arg0);
}
