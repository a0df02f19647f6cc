/*
 * Static helpers that the screens share: a custom toast, Base64 encoding, the backend host,
 * turning a picked Uri into a file path, one dialog slot, posting a message and a tunnel-interface
 * check. The loading dialog and the list dialog both go into the same static field. Whichever of
 * showDialog or ShowListDialog ran last is the one dismissDialog closes. Requests build their URL
 * from getSwLink, so the "swlink" system property decides which server every call reaches.
 */
package com.cloud.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class Tools
{
	// 加载框与列表框共用
	private static AlertDialog dialog;

	/**
	 * The text goes into toast_text in a custom layout; the tests read toasts back through that
	 * same view id, so a toast built any other way would not be seen by them.
	 */
	public static void makeToast(Context context, String text)
	{
		View view=LayoutInflater.from(context).inflate(R.layout.toast_layout,null);
		((TextView)view.findViewById(R.id.toast_text)).setText(text);
		Toast toast=new Toast(context);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	public static String encode(String text)
	{
		// Encodes the UTF-8 bytes with NO_WRAP, so the result has no line breaks and fits in a
		// single form field.
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	// 服务器地址，默认指向本机
	public static String getSwLink()
	{
		// The property is read on every call, so setting it before a screen starts sends all later
		// requests there; the tests set it to their stub's host and port.
		return System.getProperty("swlink", "127.0.0.1:8080");
	}

	/**
	 * A file: Uri gives its path directly. Any other Uri is looked up through the MediaStore DATA
	 * column. The result is null when the query returns no cursor or no rows.
	 */
	public static String getPath(Context context, Uri uri)
	{
		if ("file".equals(uri.getScheme()))
		{
			return uri.getPath();
		}
		String path=null;
		Cursor cursor=context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{
				// getColumnIndexOrThrow throws if the provider has no DATA column rather than
				// returning -1.
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	public static void showDialog(Context context)
	{
		// Not cancelable, so back presses and outside taps leave it up; only dismissDialog closes
		// it. The field is replaced without closing any dialog it held before.
		dialog = new AlertDialog.Builder(context).setView(LayoutInflater.from(context).inflate(R.layout.loading_dialog, null)).setCancelable(false).create();
		dialog.show();
	}

	public static void dismissDialog()
	{
		// Clearing the field makes a second call do nothing.
		if (dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
	}

	public static void ShowListDialog(Context context, boolean cancelable, String[] items, String title, AdapterView.OnItemClickListener listener)
	{
		View view=LayoutInflater.from(context).inflate(R.layout.list_dialog, null);
		((TextView)view.findViewById(R.id.listdialogTextView1)).setText(title);
		ListView list=view.findViewById(R.id.listdialogListView1);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		list.setOnItemClickListener(listener);
		// Stored in the same field as the loading dialog, so dismissDialog also closes a list
		// dialog. Row clicks reach the given listener with the row's position.
		dialog = new AlertDialog.Builder(context).setView(view).setCancelable(cancelable).create();
		dialog.show();
	}

	public static void sendMsg(String sender, String receiver, String title, String text)
	{
		// Each field is Base64 encoded on its own, then the whole JSON text is encoded again by
		// encode and sent as the single form field "data".
		JSONObject object=new JSONObject();
		try
		{
			object.put("sender", Base64.encodeToString(sender.getBytes(), Base64.NO_WRAP));
			object.put("receiver", Base64.encodeToString(receiver.getBytes(), Base64.NO_WRAP));
			object.put("title", Base64.encodeToString(title.getBytes(), Base64.NO_WRAP));
			object.put("text", Base64.encodeToString(text.getBytes(), Base64.NO_WRAP));
		}
		catch (JSONException e)
		{
			return;
		}
		// A JSONException drops the message without any request being made.
		FormBody body=new FormBody.Builder().add("data", encode(object.toString())).build();
		OKHttpTool.getInstance().postData("http://" + getSwLink() + "/msg/send.php", body, new SendMsgCallBack());
	}

	/**
	 * Both methods are empty, so sendMsg never reports whether sending worked.
	 */
	static class SendMsgCallBack implements CallBack
	{
		@Override
		public void onData(String p1)
		{
		}

		@Override
		public void onError(Exception p1)
		{
		}
	}

	// 客服聊天
	public static Intent getKF()
	{
		return new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa"));
	}

	/**
	 * Returns true as soon as an interface that is up has a name starting with "tun" or "ppp", for
	 * example an up "tun0". Any exception during the scan ends it with false.
	 */
	public static boolean isVpnUsed()
	{
		try
		{
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				if (ni.isUp() && (ni.getName().startsWith("tun") || ni.getName().startsWith("ppp")))
				{
					return true;
				}
			}
		}
		catch (Exception e)
		{
		}
		return false;
	}
}
