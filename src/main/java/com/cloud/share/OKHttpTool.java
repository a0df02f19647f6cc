/*
 * A lazily created singleton holds one shared OkHttpClient, sends asynchronous requests and hands
 * every result back on the main thread. postData enqueues a POST, and PostCallback reads the body
 * on OkHttp's worker thread, then posts it, or the IOException, through a main-looper Handler to
 * CallBack.onData or onError. uploadImage wraps a file as a multipart form part and reuses
 * postData. Download streams a response into a file and reports Success with its path, or Error,
 * through the same Handler.
 */
package com.cloud.share;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OKHttpTool
{
	private static OKHttpTool instance;
	private OkHttpClient client=new OkHttpClient();
	private Handler handler=new Handler(Looper.getMainLooper());

	/**
	 * synchronized so that two threads making the first call cannot create two instances.
	 */
	public static synchronized OKHttpTool getInstance()
	{
		if (instance == null)
		{
			instance = new OKHttpTool();
		}
		return instance;
	}

	public void postData(String url, RequestBody body, CallBack callBack)
	{
		client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new PostCallback(callBack));
	}

	public void uploadImage(String path, CallBack callBack)
	{
		File file=new File(path);
		MultipartBody body=new MultipartBody.Builder().setType(MultipartBody.FORM)
			.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file)).build();
		postData("http://" + Tools.getSwLink() + "/image/upload.php", body, callBack);
	}

	public void Download(String url, String dir, DownloadCallBack callBack)
	{
		client.newCall(new Request.Builder().url(url).build()).enqueue(new DownloadCallback(url, dir, callBack));
	}

	class PostCallback implements Callback
	{
		private final CallBack callBack;

		PostCallback(CallBack callBack)
		{
			this.callBack = callBack;
		}

		@Override
		public void onFailure(Call call, IOException e)
		{
			handler.post(new ErrorRunnable(e));
		}

		@Override
		public void onResponse(Call call, Response response)
		{
			try
			{
				// The body is read here, off the main thread, where Android allows network reads;
				// the HTTP status is not checked, so any reply body reaches onData.
				handler.post(new DataRunnable(response.body().string()));
			}
			catch (IOException e)
			{
				// A body read failure takes the same path as a network failure.
				onFailure(call, e);
			}
		}

		class DataRunnable implements Runnable
		{
			private final String data;

			DataRunnable(String data)
			{
				this.data = data;
			}

			@Override
			public void run()
			{
				callBack.onData(data);
			}
		}

		class ErrorRunnable implements Runnable
		{
			private final Exception e;

			ErrorRunnable(Exception e)
			{
				this.e = e;
			}

			@Override
			public void run()
			{
				callBack.onError(e);
			}
		}
	}

	class DownloadCallback implements Callback
	{
		private final String url;
		private final String dir;
		private final DownloadCallBack callBack;

		DownloadCallback(String url, String dir, DownloadCallBack callBack)
		{
			this.url = url;
			this.dir = dir;
			this.callBack = callBack;
		}

		@Override
		public void onFailure(Call call, IOException e)
		{
			handler.post(new ResultRunnable(null, e));
		}

		@Override
		public void onResponse(Call call, Response response)
		{
			try
			{
				// A non-success status becomes an IOException carrying the status message, so it
				// reaches Error like a network failure.
				if (!response.isSuccessful())
				{
					throw new IOException(response.message());
				}
				List<String> segments=HttpUrl.parse(url).pathSegments();
				new File(dir).mkdirs();
				// The file is named after the last path segment of url, so ".../files/a.zip" with
				// dir "d" is saved as "d/a.zip", replacing any file already there.
				File file=new File(dir, segments.get(segments.size() - 1));
				InputStream in=response.body().byteStream();
				FileOutputStream out=new FileOutputStream(file);
				byte[] buffer=new byte[8192];
				int length;
				// Copies in 8192-byte chunks until read returns -1 at the end of the stream.
				while ((length = in.read(buffer)) != -1)
				{
					out.write(buffer, 0, length);
				}
				out.close();
				in.close();
				handler.post(new ResultRunnable(file.getPath(), null));
			}
			catch (IOException e)
			{
				onFailure(call, e);
			}
		}

		class ResultRunnable implements Runnable
		{
			private final String path;
			private final Exception e;

			ResultRunnable(String path, Exception e)
			{
				this.path = path;
				this.e = e;
			}

			@Override
			public void run()
			{
				// A null exception marks success; path is null only on failure.
				if (e == null)
				{
					callBack.Success(path);
				}
				else
				{
					callBack.Error(e);
				}
			}
		}
	}
}
