/*
 * Reports a download outcome: Success with the file path, or Error with the failure.
 */
package com.cloud.share;

public interface DownloadCallBack
{
	void Success(String path);
	void Error(Exception e);
}
