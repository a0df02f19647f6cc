/*
 * Keeps a keyword search history in a JSON array of {"keyword": ...} objects on external storage,
 * shows it through InquireAdapter, and opens SearchActivity for a typed or tapped keyword.
 * inquires and keywords are parallel lists kept index-for-index; getInquire clears and rebuilds
 * both from the file. Each add, delete or clear rewrites the whole file. The uid, type, currency
 * and vip extras from the starting intent are passed unchanged to SearchActivity.
 */
package com.cloud.share;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InquireActivity extends Activity
{
	private String uid;
	private String type;
	private ImageView back;
	private TextView ok;
	private TextView clear;
	private ListView list;
	private InquireAdapter adapter;
	private ArrayList<Inquire> inquires=new ArrayList<>();
	/**
	 * Holds the same keywords as inquires in the same order; the search button uses it for the
	 * duplicate check with contains.
	 */
	private ArrayList<String> keywords=new ArrayList<String>();
	private EditText text;
	private String path="/sdcard/com.cloud.share/files/inquire.dat";
	/**
	 * Loads the history. A missing file is first created holding "[]" so the parse succeeds on
	 * first run. Any failure, whether I/O, bad JSON or an entry without "keyword", shows the
	 * message and closes the activity.
	 */
	private void getInquire()
	{
		inquires.clear();
		keywords.clear();
		File file=new File(path);
		try
		{
			if (!file.exists())
			{
				file.getParentFile().mkdirs();
				file.createNewFile();
				FileWriter fileWriter=new FileWriter(path);
				fileWriter.write("[]");
				fileWriter.close();
			}
			FileInputStream in = new FileInputStream(path);
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			in.close();
			JSONArray jsonArray=new JSONArray(new String(buffer,"UTF-8"));
			for (int i=0;i<jsonArray.length();i++)
			{
				Inquire inquire=new Inquire(jsonArray.getJSONObject(i).getString("keyword"));
				keywords.add(jsonArray.getJSONObject(i).getString("keyword"));
				inquires.add(inquire);
			}
			// The adapter must already exist here, since this call would otherwise fail.
			adapter.notifyDataSetChanged();
		}
		catch (Exception e)
		{
			Tools.makeToast(this,e.getMessage());
			finish();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ADRTLogCatReader.onContext(this,"com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_Inquire);
		getWindow().setStatusBarColor(Color.parseColor("#FFFFFF"));
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		this.uid=this.getIntent().getStringExtra("uid");
		this.type=this.getIntent().getStringExtra("type");
		this.back=findViewById(R.id.activityInquireImageView2);
		this.ok=findViewById(R.id.activityInquireTextView1);
		this.list=findViewById(R.id.activityInquireListView1);
		this.clear=findViewById(R.id.activityInquireTextView2);
		this.text=findViewById(R.id.activityInquireEditText1);
		// The adapter keeps this same inquires list, so later edits to it appear after
		// notifyDataSetChanged.
		this.adapter=new InquireAdapter(this,inquires);
		this.list.setAdapter(adapter);
		// Must run after the adapter is created, because getInquire refreshes it.
		getInquire();
		this.clear.setOnClickListener(new ClearHistoryClickListener());
		this.list.setOnItemClickListener(new InquireItemClickListener());
		this.adapter.setClick(new DeleteInquireListener());
		this.ok.setOnClickListener(new SearchClickListener());
		this.back.setOnClickListener(new BackClickListener());
	}

	class SearchClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View p1)
		{
			// An empty field stops with a prompt; text made only of spaces still passes.
			if (text.getText().length()==0)
			{
				Tools.makeToast(InquireActivity.this,"请输入搜索内容");
				return;
			}
			// Only new keywords are stored. Searching an existing one again does not move it to
			// the top.
			if (!keywords.contains(text.getText().toString()))
			{
				try
				{
					// The new keyword is written first, then the existing entries, so the file is
					// newest first. For example, history [b, a] plus "c" is saved as [c, b, a].
					JSONArray jsonArray=new JSONArray();
					jsonArray.put(new JSONObject().put("keyword",text.getText().toString()));
					for (int i=0;i<inquires.size();i++)
					{
						JSONObject jsonObject=new JSONObject();
						jsonObject.put("keyword",inquires.get(i).getKeyWord());
						jsonArray.put(jsonObject);
					}
					FileWriter fileWriter=new FileWriter(path);
					fileWriter.write(jsonArray.toString());
					fileWriter.close();
					// The in-memory lists change only after the write succeeds, so a failed write
					// leaves the shown history unchanged.
					inquires.add(0,new Inquire(text.getText().toString()));
					keywords.add(0,text.getText().toString());
					adapter.notifyDataSetChanged();
				}
				catch (Exception e)
				{
					Tools.makeToast(InquireActivity.this,e.getMessage());
				}
			}
			// The search starts whether or not saving the keyword succeeded.
			Intent intent=new Intent(InquireActivity.this,SearchActivity.class);
			intent.putExtra("uid",uid);
			intent.putExtra("type",type);
			intent.putExtra("keyword",text.getText().toString());
			intent.putExtra("currency",getIntent().getIntExtra("currency",0));
			intent.putExtra("vip",getIntent().getBooleanExtra("vip",false));
			startActivity(intent);
		}
	}
	
	class DeleteInquireListener implements InquireAdapter.Click
	{

		@Override
		public void delete(int p1)
		{
			// The same index is removed from both lists to keep them aligned, then the file is
			// rebuilt from what remains.
			inquires.remove(p1);
			keywords.remove(p1);
			InquireActivity.this.adapter.notifyDataSetChanged();
			try
			{
				JSONArray jsonArray=new JSONArray();
				for (int i=0;i<inquires.size();i++)
				{
					JSONObject jsonObject=new JSONObject();
					jsonObject.put("keyword",inquires.get(i).getKeyWord());
					jsonArray.put(jsonObject);
				}
				FileWriter fileWriter=new FileWriter(path);
				fileWriter.write(jsonArray.toString());
				fileWriter.close();
			}
			catch (Exception e)
			{
				Tools.makeToast(InquireActivity.this,e.getMessage());
			}
		}
	}
	
	class InquireItemClickListener implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> p1, View p2, int p3, long p4)
		{
			Intent intent=new Intent(InquireActivity.this,SearchActivity.class);
			intent.putExtra("uid",uid);
			intent.putExtra("type",type);
			// The tapped row position is used directly as the index into inquires.
			intent.putExtra("keyword",inquires.get(p3).getKeyWord());
			intent.putExtra("currency",getIntent().getIntExtra("currency",0));
			intent.putExtra("vip",getIntent().getBooleanExtra("vip",false));
			startActivity(intent);
		}
	}
	class ClearHistoryClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View p1)
		{
			try
			{
				// Writes an empty array, then reloads, which empties both lists and refreshes the
				// view.
				FileWriter fileWriter=new FileWriter(path);
				fileWriter.write("[]");
				fileWriter.close();
				getInquire();
			}
			catch (IOException e)
			{
				Tools.makeToast(InquireActivity.this,e.getMessage());
			}
		}
	}
	class BackClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View p1)
		{
			finish();
		}
	}
}
