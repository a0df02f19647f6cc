/*
 * Shows the courses liked by the uid passed in the launching Intent and opens one in
 * CourseActivity on tap. onCreate binds the shared courses list to a CourseAdapter. getCourse
 * posts the Base64 uid as the encoded data field. LoadLikedCoursesCallback then refills the list
 * in reverse server order and notifies the adapter. There is no long-press delete here, and any
 * load or parse failure shows the message and closes the screen.
 */
package com.cloud.share;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLike extends Activity
{
    private ImageView back;
    private ListView list;
    private String uid;
    /**
     * Backing list shared with courseAdapter; the callback clears and refills it in place rather
     * than replacing it.
     */
    private ArrayList<Course> courses = new ArrayList<Course>();
    private CourseAdapter courseAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ADRTLogCatReader.onContext(this,"com.aide.ui");
		
		super.onCreate(savedInstanceState);
		// Reuses the activity_mylike layout, so the view ids below carry that layout's names.
		this.setContentView(R.layout.activity_mylike);
		getWindow().setStatusBarColor(Color.parseColor("#FFFFFF"));
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		// getCourse calls uid.getBytes(), so the Intent must supply a non-null uid extra.
		uid = getIntent().getStringExtra("uid");
		
		back = findViewById(R.id.activitymylikeImageView1);
		list = findViewById(R.id.activitymylikeListView1);
		courseAdapter = new CourseAdapter(MyLike.this, courses);
		list.setAdapter(courseAdapter);
		getCourse();
		
		list.setOnItemClickListener(new LikeItemClickListener());
		back.setOnClickListener(new LikeBackClickListener());
	}
	private void getCourse()
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("uid", Base64.encodeToString(uid.getBytes(), Base64.NO_WRAP));
		}
		catch (JSONException e){
			Tools.makeToast(MyLike.this, e.getMessage());
			MyLike.this.finish();
		}
		final FormBody fb = new FormBody.Builder()
		.add("data", Tools.encode(json.toString())).build();
		String url = "http://" + Tools.getSwLink() + "/users/like.php";
		// The request is asynchronous; the list stays empty until LoadLikedCoursesCallback.onData
		// refills it.
		OKHttpTool.getInstance().postData(url, fb, new LoadLikedCoursesCallback());
	}
	class LikeBackClickListener implements View.OnClickListener
	{
		private final MyLike activity = MyLike.this;
		@Override
		public void onClick(View view)
		{
			activity.finish();
		}
		
	}
	class LoadLikedCoursesCallback implements CallBack
	{
		private final MyLike activity = MyLike.this;
		@Override
		public void onData(String data)
		{
			try{
				JSONObject json = new JSONObject(data);
				// A missing code throws JSONException, which closes the screen; code -1 silently
				// keeps whatever the list already holds.
				int code = json.getInt("code");
				if (code != -1)
				{
					JSONArray array = new JSONArray(json.getString("data"));
					activity.courses.clear();
					// newest entries first
					for(int i = array.length() ; i > 0 ; i--)
					{
						// Example: with entries at 0, 1 and 2, the loop reads 2, 1, 0, so the
						// server's last entry becomes the first row.
						JSONObject now = array.getJSONObject(i - 1);
						// Each listed key must exist or getString throws JSONException, and type
						// must be a decimal integer string for Integer.parseInt.
						Course co = new Course(Integer.parseInt(now.getString("type")), 
											   now.getString("title"),
											   now.getString("text"),
											   now.getString("number"),
											   now.getString("time"),
											   now.getString("user_data"),
											   now.getString("cid"),
											   now.getString("number1"));
						activity.courses.add(co);
					}
					activity.courseAdapter.notifyDataSetChanged();
				}
			}
			catch (JSONException e){
				Tools.makeToast(activity, e.getMessage());
				activity.finish();
			}
		}
		@Override
		public void onError(Exception e)
		{
			Tools.makeToast(activity, e.getMessage());
			activity.finish();
		}
	}
	class LikeItemClickListener implements AdapterView.OnItemClickListener
	{
		private final MyLike activity = MyLike.this;
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Course co = activity.courses.get(position);
			Intent i = new Intent(activity, CourseActivity.class);
			i.putExtra("cid", co.getCid());
			i.putExtra("uid", activity.uid);
			// Sends the course's cid and this screen's uid; the result for request code 1 is not
			// read in this class.
			activity.startActivityForResult(i, 1);
		}
	}
}
