package com.cloud.share;

public interface CallBack{
	void onData(String arg0);
	void onError(Exception arg0);
}
