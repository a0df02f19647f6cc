/*
 * Shows the current user's messages and marks them read when the user leaves. uid, currency and
 * vip come from the launching Intent. queryMsg fills the shared messages list, which MsgAdapter
 * displays from the same instance. Tapping a message whose title carries an id tag opens the
 * source or course screen. Both the back key and the back image call readMsg before finish.
 */
package com.cloud.share;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgActivity extends Activity
{
	private ListView list;
	/**
	 * The adapter keeps this exact instance, so it must be changed in place and followed by
	 * notifyDataSetChanged, never reassigned.
	 */
	private ArrayList<Msg> messages = new ArrayList<Msg>();
	private String uid;
	private boolean vip_status;
	/**
	 * Currency and vip are never used here; they are only forwarded to the screens opened from a
	 * message.
	 */
	private int My_currency;
	private MsgAdapter msgAdapter;

	@Override
	protected void onCreate(Bundle p1)
	{
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(p1);
		setContentView(R.layout.activity_msg);
		getWindow().setStatusBarColor(Color.parseColor("#FFFFFF"));
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		list = findViewById(R.id.activitymsgListView1);
		uid = getIntent().getStringExtra("uid");
		My_currency = getIntent().getIntExtra("currency", 0);
		vip_status = getIntent().getBooleanExtra("vip", false);
		msgAdapter = new MsgAdapter(this, messages);
		list.setAdapter(msgAdapter);
		queryMsg();
		list.setOnItemClickListener(new MsgItemClickListener());
		findViewById(R.id.activitymsgImageView1).setOnClickListener(new BackClickListener());
	}

	@Override
	public boolean onKeyDown(int p1, KeyEvent p2)
	{
		// Back is intercepted so the read report is sent first; all other keys keep their default
		// handling.
		if (p1 == KeyEvent.KEYCODE_BACK)
		{
			readMsg();
			finish();
			return false;
		}
		else
		{
			return super.onKeyDown(p1, p2);
		}
	}
	
	private void readMsg()
	{
		try
		{
			JSONArray jsonArray = new JSONArray();
			// Every loaded message is reported as read, not only the tapped ones. An empty list
			// sends an empty array.
			for (int i = 0;i < messages.size();i++)
			{
				Msg msg = messages.get(i);
				jsonArray.put(new JSONObject().put("mid", msg.getMid()));
			}
			FormBody formBody = new FormBody.Builder().add("data", Tools.encode(jsonArray.toString())).build();
			String url = new StringBuffer().append("http://").append(Tools.getSwLink()).append("/msg/read.php").toString();
			OKHttpTool.getInstance().postData(url, formBody, new ReadMsgCallback());
		}
		catch (Exception e)
		{
			Tools.makeToast(MsgActivity.this, e.getMessage());
		}
	}

	private void queryMsg()
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			// uid must be present in the launching Intent, because a missing extra makes getBytes
			// throw here.
			jsonObject.put("uid", Base64.encodeToString(uid.getBytes(), Base64.NO_WRAP));
		}
		catch (JSONException e)
		{
			Tools.makeToast(MsgActivity.this, e.getMessage());
			finish(); 
		}
		FormBody formBody = new FormBody.Builder().add("data", Tools.encode(jsonObject.toString())).build();
		String url = new StringBuffer().append("http://").append(Tools.getSwLink()).append("/msg/query.php").toString();
		OKHttpTool.getInstance().postData(url, formBody, new QueryMsgCallback());
	}

	class ReadMsgCallback implements CallBack
	{
		@Override
		public void onData(String p1)
		{
			
		}

		@Override
		public void onError(Exception p1)
		{
			Tools.makeToast(MsgActivity.this, p1.getMessage());
		}
	}
	
	class QueryMsgCallback implements CallBack
	{
		@Override
		public void onData(String p1)
		{
			try
			{
				final JSONObject jsonObject = new JSONObject(p1);
				// A code of -1 closes the screen, and so does any parse error or network error
				// below, so the list never stays half-loaded.
				if (jsonObject.getInt("code") == -1)
				{
					Tools.makeToast(MsgActivity.this, "请求失败");
					finish();
				}
				else
				{
					final JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
					messages.clear();
					// The loop walks the array from last to first. Collections.sort is stable, so
					// messages with equal times keep that reversed order, and the reverse
					// afterwards puts them back in server order. For example, server [A,B] with
					// equal times becomes [B,A] after the loop, stays [B,A] after the sort, and
					// ends as [A,B]. Distinct times end newest first.
					for (int i = jsonArray.length();i > 0;i--)
					{
						final JSONObject jsonObject2 = jsonArray.getJSONObject(i - 1);
						messages.add(new Msg(jsonObject2.getString("sender"), jsonObject2.getString("receiver"), jsonObject2.getString("title"), jsonObject2.getString("text"), jsonObject2.getString("status"), jsonObject2.getString("time"), jsonObject2.getString("mid")));
					}
					Collections.sort(messages);
					Collections.reverse(messages);
					msgAdapter.notifyDataSetChanged();
				}
			}
			catch (JSONException e)
			{
				Tools.makeToast(MsgActivity.this, e.getMessage());
				finish();
			}
		}

		@Override
		public void onError(Exception p1)
		{
			Tools.makeToast(MsgActivity.this, p1.getMessage());
			finish();
		}
	}
	
	class MsgItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> p1, View p2, int p3, long p4)
		{
			// The list has no header rows, so the click position indexes messages directly.
			Msg msg = messages.get(p3);
			// Group 1 picks the target screen and group 2 is its id; the greedy .* runs to the
			// last closing tag in the title. Titles tagged honor, or with no tag, open nothing.
			final Matcher matcher = Pattern.compile("<id\\stype=(course|source|honor)>(.*)</id>").matcher(msg.getTitle());
			if (matcher.find())
			{
				String type = matcher.group(1);
				switch (type)
				{
					case "source":
						Intent intent = new Intent(MsgActivity.this, SourceActivity.class);
						intent.putExtra("fid", matcher.group(2));
						intent.putExtra("uid", uid);
						intent.putExtra("currency", My_currency);
						intent.putExtra("vip", vip_status);
						startActivity(intent);
						break;
					case "course":
						// The course screen gets cid, currency and uid but not the vip flag that
						// the source screen receives.
						Intent intent2 = new Intent(MsgActivity.this, CourseActivity.class);
						intent2.putExtra("cid", matcher.group(2));
						intent2.putExtra("currency", My_currency);
						intent2.putExtra("uid", uid);
						startActivity(intent2);
						break;
				}
			}
		}
	}
	
	class BackClickListener implements  View.OnClickListener
	{
		@Override
		public void onClick(View p1)
		{
			readMsg();
			finish();
		}
	}
}
