/*
 * Shows the courses tied to the uid passed in the launching Intent, lets the user open one and
 * lets them delete one after a confirmation dialog. onCreate binds the shared courses list to a
 * CourseAdapter before getCourse posts the request, so the asynchronous LoadCoursesCallback only
 * has to refill that list and notify the adapter. Item taps hand the chosen cid and the uid to
 * CourseActivity. Long presses open a dialog whose confirm listener posts a delete request and,
 * when the server answers ok, removes the same position from courses. Failures while loading close
 * the screen, while failures while deleting only show a toast.
 */
package com.cloud.share;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class MyCourse extends Activity
{
    private ImageView back;
    private ListView list;
    private String uid;
    /**
     * Backing list shared with courseAdapter; it is only cleared, refilled or trimmed in place and
     * never replaced, so the adapter keeps seeing the same instance.
     */
    private ArrayList<Course> courses = new ArrayList<Course>();
    private CourseAdapter courseAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ADRTLogCatReader.onContext(this,"com.aide.ui");
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_mylike);
		getWindow().setStatusBarColor(Color.parseColor("#FFFFFF"));
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		// getCourse calls uid.getBytes(), so the launching Intent must carry a non-null uid extra.
		uid = getIntent().getStringExtra("uid");
		
		back = findViewById(R.id.activitymylikeImageView1);
		list = findViewById(R.id.activitymylikeListView1);
		// The adapter is attached before getCourse runs, so the later notifyDataSetChanged in the
		// callback reaches this ListView.
		courseAdapter = new CourseAdapter(MyCourse.this, courses);
		list.setAdapter(courseAdapter);
		getCourse();
		
		list.setOnItemClickListener(new CourseItemClickListener());
		list.setOnItemLongClickListener(new CourseItemLongClickListener());
		back.setOnClickListener(new CourseBackClickListener());
	}
	private void getCourse()
	{
		JSONObject json = new JSONObject();
		try
		{
			// NO_WRAP keeps line breaks out of the Base64 value; the whole JSON text then goes
			// through Tools.encode as the single form field data.
			json.put("uid", Base64.encodeToString(uid.getBytes(), Base64.NO_WRAP));
		}
		catch (JSONException e){
			Tools.makeToast(MyCourse.this, e.getMessage());
			MyCourse.this.finish();
		}
		final FormBody fb = new FormBody.Builder()
		.add("data", Tools.encode(json.toString())).build();
		String url = "http://" + Tools.getSwLink() + "/users/course.php";
		// postData returns at once; the reply arrives later in LoadCoursesCallback.onData or
		// onError.
		OKHttpTool.getInstance().postData(url, fb, new LoadCoursesCallback());
	}
	class CourseBackClickListener implements View.OnClickListener
	{
		private final MyCourse activity = MyCourse.this;
		@Override
		public void onClick(View view)
		{
			activity.finish();
		}
		
	}
	class LoadCoursesCallback implements CallBack
	{
		private final MyCourse activity = MyCourse.this;
		@Override
		public void onData(String data)
		{
			try{
				JSONObject json = new JSONObject(data);
				// A missing or non-integer code throws JSONException and lands in the catch below;
				// code -1 leaves the current list untouched and shows nothing.
				int code = json.getInt("code");
				if (code != -1)
				{
					JSONArray array = new JSONArray(json.getString("data"));
					activity.courses.clear();
					// newest entries first
					for(int i = array.length() ; i > 0 ; i--)
					{
						// Example: with three entries the loop reads indices 2, 1 and 0, so the
						// last item of the server array is shown first.
						JSONObject now = array.getJSONObject(i - 1);
						// Every listed key must be present or getString throws JSONException, and
						// type must hold a decimal integer string for Integer.parseInt.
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
	class CourseItemClickListener implements AdapterView.OnItemClickListener
	{
		private final MyCourse activity = MyCourse.this;
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Course co = activity.courses.get(position);
			Intent i = new Intent(activity, CourseActivity.class);
			i.putExtra("cid", co.getCid());
			i.putExtra("uid", activity.uid);
			activity.startActivityForResult(i, 1);
		}
	}
	class CourseItemLongClickListener implements AdapterView.OnItemLongClickListener
	{
		private final MyCourse activity = MyCourse.this;
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			AlertDialog ad = new AlertDialog.Builder(MyCourse.this)
			.setTitle("提示")
			.setMessage("是否删除该教程，删除后无法恢复，发布教程所得云币将扣除")
			.setPositiveButton("确定", new DeleteCourseConfirmListener(position))
			.setNegativeButton("取消", null)
			.create();
			ad.show();
			// Returning true consumes the long press, so the ordinary item click does not also
			// fire for the same touch.
			return true;
		}
		class DeleteCourseConfirmListener implements DialogInterface.OnClickListener
		{
			private final CourseItemLongClickListener longClickListener = CourseItemLongClickListener.this;
			private final int position;
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Every outcome of the request, and the JSON error branch below, ends with
				// Tools.dismissDialog to close what this opens.
				Tools.showDialog(longClickListener.activity);
				JSONObject json = new JSONObject();
				try
				{
					json.put("uid", Base64.encodeToString(longClickListener.activity.uid.getBytes(), Base64.NO_WRAP));
					json.put("cid", Base64.encodeToString(longClickListener.activity.courses.get(position).getCid().getBytes(), Base64.NO_WRAP));
				}
				catch (JSONException e){
					Tools.makeToast(longClickListener.activity, e.getMessage());
					Tools.dismissDialog();
				}
				final FormBody fb = new FormBody.Builder().add("data", Tools.encode(json.toString())).build();
				String url = "http://" + Tools.getSwLink() + "/course/delete.php";
				// The pressed position is copied into the callback so the reply removes that same
				// row.
				OKHttpTool.getInstance().postData(url, fb, new DeleteCourseCallback(position));
			}
			DeleteCourseConfirmListener(int p){
				position = p;
			}
			class DeleteCourseCallback implements CallBack
			{
				private final DeleteCourseConfirmListener confirmListener = DeleteCourseConfirmListener.this;
				private final int position;
				@Override
				public void onData(String data)
				{
					// Only a body of exactly ok counts as success; any other text, such as a JSON
					// reply, shows the failure toast and keeps the row.
					if (data.equals("ok"))
					{
						confirmListener.longClickListener.activity.courses.remove(position);
						confirmListener.longClickListener.activity.courseAdapter.notifyDataSetChanged();
						Tools.dismissDialog();
					}
					else
					{
						Tools.makeToast(confirmListener.longClickListener.activity, "删除失败");
						Tools.dismissDialog();
					}
				}
				@Override
				public void onError(Exception e)
				{
					Tools.makeToast(confirmListener.longClickListener.activity, e.getMessage());
					Tools.dismissDialog();
				}
				DeleteCourseCallback(int p)
				{
					position = p;
				}
			}
		}
	}
}
