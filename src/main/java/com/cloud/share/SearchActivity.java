/*
 * Shows keyword search results from the server in one list: resources when the type extra is "1",
 * courses for any other type. onCreate reads keyword, uid and type from the launching intent,
 * binds the matching adapter and starts the matching search. The callback clears and refills the
 * shared result list, then notifies the adapter. Tapping a row opens a detail screen with request
 * code 1, and on return onActivityResult runs the same search again so the list is reloaded. A
 * failed request or an unparseable reply shows a toast and closes the screen.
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

public class SearchActivity extends Activity {

	private ImageView back;
	private ListView list;
	private String keyword;
	private String type;
	private String uid;
	private SearchAdapter searchAdapter;
	private CourseAdapter courseAdapter;
	/**
	 * Both result lists are created once and reused for every search, and each callback clears its
	 * list before refilling it.
	 */
	private ArrayList<Search> searchResults = new ArrayList<Search>();
	private ArrayList<Course> courseResults = new ArrayList<Course>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
			case 1:
				if (type.equals("1")) {
					searchSource();
				} else {
					searchCourse();
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		getWindow().setStatusBarColor(Color.parseColor("#FFFFFF"));
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		
		// type must be present, because a missing extra leaves it null and every type.equals call
		// would then throw.
		keyword = getIntent().getStringExtra("keyword");
		uid = getIntent().getStringExtra("uid");
		type = getIntent().getStringExtra("type");
		back = findViewById(R.id.activitysearchImageView1);
		list = findViewById(R.id.activitysearchListView1);
		if (type.equals("1")) {
			// The adapter holds this same ArrayList, so clearing and adding to searchResults and
			// then calling notifyDataSetChanged is enough to redraw the rows.
			searchAdapter = new SearchAdapter(SearchActivity.this, searchResults);
			list.setAdapter(searchAdapter);
			searchSource();
		} else {
			courseAdapter = new CourseAdapter(SearchActivity.this, courseResults);
			list.setAdapter(courseAdapter);
			searchCourse();
		}
		list.setOnItemClickListener(new ResultItemClickListener());
		back.setOnClickListener(new BackClickListener());
	}

	private void searchSource() {
		JSONObject json = new JSONObject();
		try {
			// The keyword is Base64-encoded without line breaks. The whole JSON object is then
			// passed through Tools.encode into the single form field named data.
			json.put("keyword", Base64.encodeToString(keyword.getBytes(), Base64.NO_WRAP));
		} catch (JSONException e) {
			Tools.makeToast(SearchActivity.this, e.getMessage());
		}

		final FormBody formBody = new FormBody.Builder()
				.add("data", Tools.encode(json.toString()))
				.build();

		OKHttpTool.getInstance().postData(new StringBuffer().append("http://").append(Tools.getSwLink()).append("/files/search.php").toString(), formBody, new SourceSearchCallback());
	}

	private void searchCourse() {
		JSONObject json = new JSONObject();
		try {
			json.put("keyword", Base64.encodeToString(keyword.getBytes(), Base64.NO_WRAP));
		} catch (JSONException e) {
			Tools.makeToast(SearchActivity.this, e.getMessage());
			finish();
		}

		final FormBody formBody = new FormBody.Builder()
				.add("data", Tools.encode(json.toString()))
				.build();

		// This is the same request shape as searchSource, but it goes to /course/search.php and is
		// handled by CourseSearchCallback.
		OKHttpTool.getInstance().postData(new StringBuffer().append("http://").append(Tools.getSwLink()).append("/course/search.php").toString(), formBody, new CourseSearchCallback());
	}

	class SourceSearchCallback implements CallBack {

		@Override
		public void onData(String response) {
			try {
				JSONObject json = new JSONObject(response);
				// Only code 1 counts as success, and any other code shows a failure toast and
				// closes the screen.
				switch(json.getInt("code")) {
					case 1:
						// Clearing first means a rerun after returning from a detail screen
						// replaces the rows rather than appending duplicates.
						searchResults.clear();
						JSONArray data = new JSONArray(json.getString("data"));
						for (int i = 0; i < data.length(); i++) {
							JSONObject jsonObject = data.getJSONObject(i);
							// The current keyword is stored with each result so SearchAdapter can
							// highlight it inside the name.
							Search result = new Search(jsonObject.getString("number"), jsonObject.getString("download"), jsonObject.getString("fid"), jsonObject.getString("type"), jsonObject.getString("image"), jsonObject.getString("details"), keyword);
							searchResults.add(result);
						}
						searchAdapter.notifyDataSetChanged();
						break;
					default:
						Tools.makeToast(SearchActivity.this, "搜索失败");
						finish();
						break;
				}
			} catch (JSONException e) {
				// A malformed reply or a missing field shows the parser message and closes the
				// screen.
				Tools.makeToast(SearchActivity.this, e.getMessage());
				finish();
			}
		}

		@Override
		public void onError(Exception e) {
			Tools.makeToast(SearchActivity.this, e.getMessage());
			finish();
		}

	}

	class CourseSearchCallback implements CallBack {

		@Override
		public void onData(String response) {
			try {
				JSONObject json = new JSONObject(response);
				// Any code other than -1 is treated as success, and -1 leaves the previous list
				// untouched without a message.
				if (json.getInt("code") != -1) {
					JSONArray data = new JSONArray(json.getString("data"));
					courseResults.clear();
					// The loop walks the array backwards, so the list shows the server order
					// reversed. With 3 entries, i runs 3, 2, 1 and reads indices 2, 1, 0.
					for (int i = data.length(); i > 0; i--) {
						JSONObject jsonObject = data.getJSONObject(i -1);
						Course course = new Course(Integer.parseInt(jsonObject.getString("type")), jsonObject.getString("title"), jsonObject.getString("text"), jsonObject.getString("number"), jsonObject.getString("time"), jsonObject.getString("user_data"), jsonObject.getString("cid"), jsonObject.getString("number1"));
						courseResults.add(course);
					}
					courseAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				Tools.makeToast(SearchActivity.this, e.getMessage());
				finish();
			}
		}

		@Override
		public void onError(Exception e) {
			Tools.makeToast(SearchActivity.this, e.getMessage());
			finish();
		}
	}

	class ResultItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> p1, View p2, int p3, long p4) {
			// p3 is the row position and indexes the same list the adapter shows. currency and vip
			// are copied from the intent that opened this screen, defaulting to 0 and false. Only
			// the resource screen receives vip.
			if (type.equals("1")) {
				Search s = searchResults.get(p3);
				startActivityForResult(new Intent(SearchActivity.this, SourceActivity.class).putExtra("fid", s.getFid()).putExtra("uid", uid).putExtra("currency", getIntent().getIntExtra("currency", 0)).putExtra("vip", getIntent().getBooleanExtra("vip", false)), 1);

			} else {
				Course c = courseResults.get(p3);
				startActivityForResult(new Intent(SearchActivity.this, CourseActivity.class).putExtra("cid", c.getCid()).putExtra("uid", uid).putExtra("currency", getIntent().getIntExtra("currency", 0)), 1);
			}
		}

	}

	class BackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View p1) {
			finish();
		}

	}

}
