/*
 * Reports an outcome: response text on success, or the exception.
 */
package com.cloud.share;

public interface CallBack{
	void onData(String data);
	void onError(Exception e);
}
