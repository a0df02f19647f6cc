/*
 * Main screen with three swipeable pages: a P1 item list, a course list and an account page.
 * onCreate builds the pages, tab bar and lists, then opens a login dialog that cannot be
 * dismissed. A successful login fills the account page through showUser and loads the P1 items,
 * the courses and the unread message count. uid, currency and vip from the login reply go to every
 * activity this screen starts, and onRestart repeats the login with the saved credentials and
 * reloads the lists. All requests go through post, and OKHttpTool returns replies on the main
 * thread.
 */
package com.cloud.share;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity
{
	private ViewPager pager;
	private View page1,page3,page4;
	/**
	 * Indexed by tab position 0 to 2, the same order as the pages given to the pager.
	 */
	private LinearLayout[] tabs=new LinearLayout[3];
	private TextView[] tabTexts=new TextView[3];
	private ImageView[] tabImages=new ImageView[3];
	private ListView sourceList,courseList;
	private AlertDialog loginDialog;

	/**
	 * Stays null until showUser runs after a successful login; onRestart uses that to decide
	 * whether to refresh.
	 */
	private String uid;
	/**
	 * Credentials JSON from the last login attempt, replayed in onRestart to refresh the account
	 * page.
	 */
	private JSONObject loginData;
	private int My_currency;
	private boolean my_vip;
	private ArrayList<P1> sources=new ArrayList<P1>();
	private ArrayList<Course> courses=new ArrayList<Course>();
	private P1Adapter p1Adapter;
	private CourseAdapter courseAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getWindow().setStatusBarColor(Color.parseColor("#FFFFFF"));
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		LayoutInflater inflater=LayoutInflater.from(this);
		page1 = inflater.inflate(R.layout.page1, null);
		page3 = inflater.inflate(R.layout.page3, null);
		page4 = inflater.inflate(R.layout.page4, null);
		ArrayList<View> pages=new ArrayList<View>();
		pages.add(page1);
		pages.add(page3);
		pages.add(page4);
		pager = findViewById(R.id.activitymainViewPager1);
		pager.setAdapter(new MYPagerAdapter(pages));
		// The page listener and TabClickListener both call markTab, so the highlight follows
		// swipes as well as taps.
		pager.addOnPageChangeListener(new TabPageChangeListener());
		int[] tabIds={R.id.activitymainLinearLayout1,R.id.activitymainLinearLayout2,R.id.activitymainLinearLayout3};
		int[] textIds={R.id.activitymainTextView1,R.id.activitymainTextView2,R.id.activitymainTextView3};
		int[] imageIds={R.id.activitymainImageView1,R.id.activitymainImageView2,R.id.activitymainImageView3};
		for (int i=0;i < 3;i++)
		{
			tabs[i] = findViewById(tabIds[i]);
			tabTexts[i] = findViewById(textIds[i]);
			tabImages[i] = findViewById(imageIds[i]);
			tabs[i].setOnClickListener(new TabClickListener(i));
		}
		// Starts with the first tab highlighted to match the pager's initial page.
		markTab(0);
		sourceList = page1.findViewById(R.id.page1ListView1);
		p1Adapter = new P1Adapter(this, sources);
		sourceList.setAdapter(p1Adapter);
		sourceList.setOnItemClickListener(new SourceItemClickListener());
		courseList = page3.findViewById(R.id.page3ListView1);
		courseAdapter = new CourseAdapter(this, courses);
		courseList.setAdapter(courseAdapter);
		courseList.setOnItemClickListener(new CourseItemClickListener());
		// The inquiry screen receives type "1" from the first page and "2" from the course page.
		page1.findViewById(R.id.page1ImageView1).setOnClickListener(new InquireClickListener("1"));
		page1.findViewById(R.id.page1ImageView2).setOnClickListener(new UploadClickListener());
		page3.findViewById(R.id.page3ImageView1).setOnClickListener(new InquireClickListener("2"));
		// Parallel arrays: the entry at each index opens the class at the same index, so both must
		// keep the same length and order.
		int[] entryIds={R.id.page4LinearLayout2,R.id.page4LinearLayout3,R.id.page4LinearLayout4,R.id.page4LinearLayout5,R.id.page4LinearLayout6,R.id.page4LinearLayout7,R.id.page4LinearLayout8,R.id.page4LinearLayout9};
		Class[] entryClasses={MyCourse.class,MyLike.class,MyDownLoad.class,MsgActivity.class,MallActivity.class,ApiActivity.class,HonorActivity.class,CommentActivity.class};
		for (int i=0;i < entryIds.length;i++)
		{
			page4.findViewById(entryIds[i]).setOnClickListener(new EntryClickListener(entryClasses[i]));
		}
		// Opened last, so every view and adapter exists before a login reply can fill them.
		showLogin();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Before login uid is null, so returning to this screen refreshes nothing until a login
		// has succeeded.
		if (uid != null)
		{
			post("/users/login.php", loginData, new UserCallBack());
			getSources();
			getCourses();
			getMsgNum();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one UploadClickListener uses; a result code of 1 from that screen
		// reloads the P1 list.
		if (requestCode == 1 && resultCode == 1)
		{
			getSources();
		}
	}

	/**
	 * The selected tab gets #FC5531 text and a selected icon; the others get #999999 text and an
	 * unselected icon.
	 */
	private void markTab(int position)
	{
		for (int i=0;i < 3;i++)
		{
			tabTexts[i].setTextColor(i == position ? Color.parseColor("#FC5531") : Color.parseColor("#999999"));
			tabImages[i].setSelected(i == position);
		}
	}

	private void showLogin()
	{
		View view=LayoutInflater.from(this).inflate(R.layout.login_dialog, null);
		// Not cancelable, so back presses and outside taps cannot close it; only a successful
		// login dismisses it.
		loginDialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();
		loginDialog.show();
		EditTextView user=view.findViewById(R.id.logindialogEditTextView1);
		EditTextView pass=view.findViewById(R.id.logindialogEditTextView2);
		((ButtonView) view.findViewById(R.id.logindialogButtonView1)).setClick(new LoginClickListener(user, pass));
		view.findViewById(R.id.logindialogTextView1).setOnClickListener(new SignClickListener());
	}

	private void post(String path, JSONObject data, CallBack callBack)
	{
		FormBody body=new FormBody.Builder().add("data", Tools.encode(data.toString())).build();
		OKHttpTool.getInstance().postData(new StringBuffer().append("http://").append(Tools.getSwLink()).append(path).toString(), body, callBack);
	}

	/**
	 * Both list queries send this same single-field body, a Base64-encoded "a" under the key "a";
	 * a JSONException only shows a toast, and the object is still returned.
	 */
	private JSONObject queryData()
	{
		JSONObject data=new JSONObject();
		try
		{
			data.put("a", Base64.encodeToString("a".getBytes(), Base64.NO_WRAP));
		}
		catch (JSONException e)
		{
			Tools.makeToast(this, e.getMessage());
		}
		return data;
	}

	private void getSources()
	{
		post("/files/query.php", queryData(), new SourceQueryCallBack());
	}

	private void getCourses()
	{
		post("/course/query.php", queryData(), new CourseQueryCallBack());
	}

	/**
	 * Needs a non-null uid, so it runs only after showUser; the reply is counted by
	 * MsgNumCallBack.
	 */
	private void getMsgNum()
	{
		JSONObject data=new JSONObject();
		try
		{
			data.put("uid", Base64.encodeToString(uid.getBytes(), Base64.NO_WRAP));
		}
		catch (JSONException e)
		{
			Tools.makeToast(this, e.getMessage());
		}
		post("/msg/query.php", data, new MsgNumCallBack());
	}

	/**
	 * Sets uid, currency and vip, which later intents carry, then fills the account page; a
	 * missing field throws before the fields after it are set.
	 */
	private void showUser(JSONObject user) throws JSONException
	{
		uid = user.getString("uid");
		// currency arrives as a string and is parsed to an int; it is shown with the "云币" suffix,
		// so 30 reads "30云币".
		My_currency = Integer.parseInt(user.getString("currency"));
		my_vip = user.getBoolean("vip");
		Glide.with(this).load(user.getString("avatar")).error(R.drawable.ic_launcher).into((FontIconView) page4.findViewById(R.id.page4FontIconView1));
		((TextView) page4.findViewById(R.id.page4TextView1)).setText(user.getString("username"));
		((TextView) page4.findViewById(R.id.page4TextView2)).setText(new StringBuffer().append(My_currency).append("云币").toString());
		HonorView honor=page4.findViewById(R.id.page4HonorView1);
		// "无" selects HonorView type 1; any other value selects type 2 and shows that text.
		if (user.getString("honor").equals("无"))
		{
			honor.setType(1);
		}
		else
		{
			honor.setType(2);
			honor.setText(user.getString("honor"));
		}
	}

	class TabClickListener implements View.OnClickListener
	{
		private final int position;

		TabClickListener(int position)
		{
			this.position = position;
		}

		@Override
		public void onClick(View p1)
		{
			// Marks the tab directly as well as switching pages; the page listener marks it again
			// when the page actually changes.
			pager.setCurrentItem(position);
			markTab(position);
		}
	}

	class TabPageChangeListener extends ViewPager.SimpleOnPageChangeListener
	{
		@Override
		public void onPageSelected(int position)
		{
			markTab(position);
		}
	}

	class SignClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View p1)
		{
			startActivity(new Intent(MainActivity.this, SignActivity.class));
		}
	}

	class LoginClickListener implements View.OnClickListener
	{
		private final EditTextView user;
		private final EditTextView pass;

		LoginClickListener(EditTextView user, EditTextView pass)
		{
			this.user = user;
			this.pass = pass;
		}

		@Override
		public void onClick(View p1)
		{
			// A null value from either field stops the attempt with a toast before any request is
			// sent.
			if (user.getValue() == null || pass.getValue() == null)
			{
				Tools.makeToast(MainActivity.this, "请输入账号和密码");
				return;
			}
			JSONObject data=new JSONObject();
			try
			{
				data.put("user", Base64.encodeToString(user.getValue().getBytes(), Base64.NO_WRAP));
				data.put("pass", Base64.encodeToString(pass.getValue().getBytes(), Base64.NO_WRAP));
			}
			catch (JSONException e)
			{
				Tools.makeToast(MainActivity.this, e.getMessage());
				return;
			}
			// The loading dialog opened here is closed by Tools.dismissDialog in both
			// LoginCallBack methods.
			Tools.showDialog(MainActivity.this);
			// Saved before the reply arrives; it is used again only by onRestart, which requires
			// the uid that a successful login sets.
			loginData = data;
			post("/users/login.php", data, new LoginCallBack());
		}
	}

	class LoginCallBack implements CallBack
	{
		@Override
		public void onData(String p1)
		{
			Tools.dismissDialog();
			try
			{
				JSONObject json=new JSONObject(p1);
				// Only code 1 logs in; any other code keeps the dialog open and reports a wrong
				// account or password.
				if (json.getInt("code") == 1)
				{
					// The user object arrives as a JSON string and is parsed again; showUser runs
					// first so uid is set before getMsgNum needs it.
					showUser(new JSONObject(json.getString("user")));
					loginDialog.dismiss();
					Tools.makeToast(MainActivity.this, "登录成功");
					getSources();
					getCourses();
					getMsgNum();
				}
				else
				{
					Tools.makeToast(MainActivity.this, "账号或密码错误");
				}
			}
			catch (JSONException e)
			{
				Tools.makeToast(MainActivity.this, e.getMessage());
			}
		}

		@Override
		public void onError(Exception p1)
		{
			Tools.dismissDialog();
			Tools.makeToast(MainActivity.this, p1.getMessage());
		}
	}

	class UserCallBack implements CallBack
	{
		@Override
		public void onData(String p1)
		{
			try
			{
				JSONObject json=new JSONObject(p1);
				// Silent refresh: a code other than 1 leaves the shown user data as it was.
				if (json.getInt("code") == 1)
				{
					showUser(new JSONObject(json.getString("user")));
				}
			}
			catch (JSONException e)
			{
				Tools.makeToast(MainActivity.this, e.getMessage());
			}
		}

		@Override
		public void onError(Exception p1)
		{
			Tools.makeToast(MainActivity.this, p1.getMessage());
		}
	}

	class MsgNumCallBack implements CallBack
	{
		@Override
		public void onData(String p1)
		{
			try
			{
				JSONObject json=new JSONObject(p1);
				// Counts entries whose status is false: with statuses true, false, false the badge
				// shows 2, and with none it is hidden. Code -1 leaves the badge untouched.
				if (json.getInt("code") != -1)
				{
					JSONArray data=new JSONArray(json.getString("data"));
					int num=0;
					for (int i=0;i < data.length();i++)
					{
						if (!data.getJSONObject(i).getBoolean("status"))
						{
							num++;
						}
					}
					TextView msgNum=page4.findViewById(R.id.page4TextView5);
					msgNum.setText(String.valueOf(num));
					msgNum.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
				}
			}
			catch (JSONException e)
			{
				Tools.makeToast(MainActivity.this, e.getMessage());
			}
		}

		@Override
		public void onError(Exception p1)
		{
			Tools.makeToast(MainActivity.this, p1.getMessage());
		}
	}

	class SourceQueryCallBack implements CallBack
	{
		@Override
		public void onData(String p1)
		{
			try
			{
				JSONObject json=new JSONObject(p1);
				if (json.getInt("code") == 1)
				{
					// Clears only after a code of 1, so a failed reply keeps the old list on
					// screen.
					sources.clear();
					JSONArray data=new JSONArray(json.getString("data"));
					// Walks the array from last to first, so the list shows items in reverse of
					// the server's order.
					for (int i=data.length();i > 0;i--)
					{
						JSONObject item=data.getJSONObject(i - 1);
						sources.add(new P1(item.getString("number"), item.getString("download"), item.getString("fid"), item.getString("details"), item.getString("type"), item.getString("image")));
					}
					p1Adapter.notifyDataSetChanged();
				}
			}
			catch (JSONException e)
			{
				Tools.makeToast(MainActivity.this, e.getMessage());
			}
		}

		@Override
		public void onError(Exception p1)
		{
			Tools.makeToast(MainActivity.this, p1.getMessage());
		}
	}

	class CourseQueryCallBack implements CallBack
	{
		@Override
		public void onData(String p1)
		{
			try
			{
				JSONObject json=new JSONObject(p1);
				if (json.getInt("code") == 1)
				{
					courses.clear();
					JSONArray data=new JSONArray(json.getString("data"));
					for (int i=data.length();i > 0;i--)
					{
						JSONObject item=data.getJSONObject(i - 1);
						// type is sent as a string and parsed to the int that Course expects.
						courses.add(new Course(Integer.parseInt(item.getString("type")), item.getString("title"), item.getString("text"), item.getString("number"), item.getString("time"), item.getString("user_data"), item.getString("cid"), item.getString("number1")));
					}
					courseAdapter.notifyDataSetChanged();
				}
			}
			catch (JSONException e)
			{
				Tools.makeToast(MainActivity.this, e.getMessage());
			}
		}

		@Override
		public void onError(Exception p1)
		{
			Tools.makeToast(MainActivity.this, p1.getMessage());
		}
	}

	class SourceItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> p1, View p2, int p3, long p4)
		{
			Intent intent=new Intent(MainActivity.this, SourceActivity.class);
			// The clicked position indexes sources directly, which matches the row because the
			// adapter was built on this same list.
			intent.putExtra("fid", sources.get(p3).getFid());
			intent.putExtra("uid", uid);
			intent.putExtra("currency", My_currency);
			intent.putExtra("vip", my_vip);
			startActivity(intent);
		}
	}

	class CourseItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> p1, View p2, int p3, long p4)
		{
			Intent intent=new Intent(MainActivity.this, CourseActivity.class);
			// Passes the course id plus the viewer's uid and currency, the extras CourseActivity
			// reads in onCreate.
			intent.putExtra("cid", courses.get(p3).getCid());
			intent.putExtra("uid", uid);
			intent.putExtra("currency", My_currency);
			startActivity(intent);
		}
	}

	class InquireClickListener implements View.OnClickListener
	{
		private final String type;

		InquireClickListener(String type)
		{
			this.type = type;
		}

		@Override
		public void onClick(View p1)
		{
			Intent intent=new Intent(MainActivity.this, InquireActivity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("type", type);
			intent.putExtra("currency", My_currency);
			intent.putExtra("vip", my_vip);
			startActivity(intent);
		}
	}

	class UploadClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View p1)
		{
			Intent intent=new Intent(MainActivity.this, ChoiceActivity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("type", "1");
			// Request code 1 ties this launch to onActivityResult, which reloads the P1 list when
			// the result code is 1.
			startActivityForResult(intent, 1);
		}
	}

	class EntryClickListener implements View.OnClickListener
	{
		private final Class target;

		EntryClickListener(Class target)
		{
			this.target = target;
		}

		@Override
		public void onClick(View p1)
		{
			// Every entry page receives the same uid, currency and vip extras.
			Intent intent=new Intent(MainActivity.this, target);
			intent.putExtra("uid", uid);
			intent.putExtra("currency", My_currency);
			intent.putExtra("vip", my_vip);
			startActivity(intent);
		}
	}
}
