/*
 * Shows a list of entries fetched from a server and lets the user open one, copy the uid or leave.
 * onCreate binds an ApiAdapter to the apiArrays list and then calls getApi. getApi posts an
 * encoded form request, and its ApiListCallback refills that same list and refreshes the adapter.
 * Tapping a row starts WebActivity with that entry's url. Any request or parse failure shows a
 * toast and closes the screen.
 */
package com.cloud.share;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiActivity extends Activity{
	
	private String uid;
	private ImageView back,getuid;
	/**
	 * Shared with the adapter by reference, so the callback changes it in place and only needs
	 * notifyDataSetChanged to redraw the rows.
	 */
	private ArrayList<ApiArray> apiArrays=new ArrayList<ApiArray>();
	private ListView list;
	private ApiAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_api);
		Window window=ApiActivity.this.getWindow(); 
		window.setStatusBarColor(Color.parseColor("#FFFFFF"));
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		uid=getIntent().getStringExtra("uid");
		back=findViewById(R.id.activityapiImageView1);
		list=findViewById(R.id.activityapiListView1);
		getuid=findViewById(R.id.activityapiImageView2);
		adapter=new ApiAdapter(ApiActivity.this,apiArrays);
		list.setAdapter(adapter);
		getApi();
		list.setOnItemClickListener(new ApiItemClickListener());
		getuid.setOnClickListener(new UidCopyListener());
		back.setOnClickListener(new ApiBackClickListener());
	}
	
	class ApiItemClickListener implements OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes apiArrays directly because the adapter's rows are this same list in
			// the same order.
			ApiArray apiArray=apiArrays.get(position);
			Intent intent=new Intent(ApiActivity.this,WebActivity.class);
			intent.putExtra("url",apiArray.getUrl());
			startActivity(intent);
		}
		
	}
	
	class UidCopyListener implements OnClickListener{
		
		

		@Override
		public void onClick(View view) {
			ClipboardManager cm = (ClipboardManager)ApiActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData mClipData = ClipData.newPlainText(null,uid);
			cm.setPrimaryClip(mClipData);
			Tools.makeToast(ApiActivity.this,"已复制uid");
		}
	}
	
	class ApiBackClickListener implements OnClickListener{

		

		@Override
		public void onClick(View view) {
			finish();
		}
		
	}
	
	private void getApi(){
		JSONObject data=new JSONObject();
		try{
			data.put("love",Base64.encodeToString("ljj".getBytes(),Base64.NO_WRAP));
		}catch(JSONException e){
			Tools.makeToast(ApiActivity.this,e.getMessage());
			finish();
		}
		// The JSON object is serialized, passed through Tools.encode and sent as the single form
		// field "data".
		FormBody body=new FormBody.Builder().add("data",Tools.encode(data.toString())).build();
		OKHttpTool.getInstance().postData("http://"+Tools.getSwLink()+"/api/query.php",body,new ApiListCallback());
	}
	
	class ApiListCallback implements CallBack{

		

		@Override
		public void onData(String data) {
			try{
				JSONObject object=new JSONObject(data);
				// Calling getString and then parsing accepts the field either as a nested array or
				// as a string holding one, since both give the same JSON text.
				JSONArray array=new JSONArray(object.getString("data"));
				apiArrays.clear();
				// entries are added in reverse order
				for(int a=array.length();a>0;a--){
					JSONObject object1=array.getJSONObject(a-1);
					// Every element must have title, image and doc; if one is missing, getString
					// throws and the whole screen closes.
					ApiArray array1=new ApiArray(object1.getString("title"),object1.getString("image"),object1.getString("doc"));
					apiArrays.add(array1);
				}
				adapter.notifyDataSetChanged();
			}catch(JSONException e){
				Tools.makeToast(ApiActivity.this,e.getMessage());
				finish();
			}
		}

		@Override
		public void onError(Exception e) {
			Tools.makeToast(ApiActivity.this,e.getMessage());
			finish();
		}
		
	}
	
}
