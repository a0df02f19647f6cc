/*
 * Loads one course and its comments and lets the viewer like it or comment on it. onCreate reads
 * cid and uid from the intent and posts to /course/details.php, whose callback fills the header,
 * author block and like icon and rebuilds the comment list. Liking posts to /course/like.php and
 * adjusts the count locally; commenting posts to /comment/send.php, then reloads the details and
 * messages the author. Each request Base64-encodes its fields into JSON that is sent through
 * Tools.encode as the form field "data", and OKHttpTool delivers replies on the main thread, so
 * the callbacks update views directly.
 */
package com.cloud.share;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseActivity extends Activity
{
	// -----------------------UI控件
	private ImageView back;
	private TextView titleText;
	private TextView timeText;
	private TextView numberText;
	private TextView likeText;
	private FontIconView avatar;
	private TextView user_name;
	private ImageView vip;
	private HonorView honor;
	private TextView contentText;
	private NoScrollListView list;
	private RelativeLayout send;
	private ImageView like;

	// -----------------------变量
	private String cid;
	private String uid;
	private int My_currency;
	/**
	 * Author uid taken from the last successful details reply; the comment callback compares it
	 * with uid so the author is not messaged about their own comment.
	 */
	private String user_uid;
	private CommentAdapter commentAdapter;
	/**
	 * The same list instance is handed to CommentAdapter, so the details callback must clear and
	 * refill this list rather than replace it, then notify the adapter.
	 */
	private ArrayList<Comment> comments=new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course);
		getWindow().setStatusBarColor(Color.parseColor("#FFFFFF"));
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		back=findViewById(R.id.activitycourseImageView1);
		titleText=findViewById(R.id.activitycourseTextView1);
		timeText=findViewById(R.id.activitycourseTextView2);
		numberText=findViewById(R.id.activitycourseTextView3);
		likeText=findViewById(R.id.activitycourseTextView4);
		avatar=findViewById(R.id.activitycourseImageView2);
		user_name=findViewById(R.id.activitycourseTextView7);
		vip=findViewById(R.id.activitycourseImageView4);
		honor=findViewById(R.id.activitycourseHonorView1);
		contentText=findViewById(R.id.activitycourseTextView8);
		list=findViewById(R.id.activitycourseNoScrollListView1);
		send=findViewById(R.id.activitycourseRelativeLayout2);
		like=findViewById(R.id.activitycourseImageView5);
		// The adapter is attached before getDetails runs, so the first reply already has a list to
		// fill.
		commentAdapter=new CommentAdapter(this,comments);
		list.setAdapter(commentAdapter);
		//----------------------初始化各项信息
		cid=getIntent().getStringExtra("cid");
		uid=getIntent().getStringExtra("uid");
		My_currency=getIntent().getIntExtra("currency",0);
		getDetails();
		//-------------------------------------------
		like.setOnClickListener(new LikeClickListener());
		send.setOnClickListener(new CommentSendDialogListener());
		back.setOnClickListener(new ActivityFinishListener());
	}

	/**
	 * 获取详细信息
	 */
	private void getDetails(){
		// The dialog opened here is closed by Tools.dismissDialog in both methods of
		// CourseDetailsCallBack.
		Tools.showDialog(this);
		JSONObject data=new JSONObject();
		try
		{
			// NO_WRAP keeps the Base64 output on one line, so no newline ends up inside the JSON
			// string.
			data.put("cid",Base64.encodeToString(cid.getBytes(),Base64.NO_WRAP));
			data.put("uid",Base64.encodeToString(uid.getBytes(),Base64.NO_WRAP));
		}
		catch (JSONException ec)
		{
			Tools.makeToast(this,ec.getMessage());
			finish();
		}
		// The whole JSON text goes through Tools.encode and travels as one form field named
		// "data"; the other requests in this activity use the same shape.
		FormBody formBody=new FormBody.Builder().add("data",
													 Tools.encode(data.toString())).build();
		OKHttpTool.getInstance().postData("http://" + Tools.getSwLink() +
										  "/course/details.php",
										  formBody,new CourseDetailsCallBack());
	}

	/**
	 * Only the icon changes here; the like count text is updated separately by the like callback.
	 */
	private void showLike(boolean liked)
	{
		like.setImageResource(liked?R.drawable.blin_up_seleted:R.drawable.blin_up);
	}

	/**
	 * 强制退出
	 */
	class ActivityFinishListener implements View.OnClickListener
	{
		private final CourseActivity activity=CourseActivity.this;
		@Override
		public void onClick(View p1)
		{
			activity.finish();
		}
	}

	/**
	 * 获取详细信息
	 */
	private class CourseDetailsCallBack implements CallBack
	{
		private final CourseActivity activity=CourseActivity.this;
		@Override
		public void onError(Exception e)
		{
			// A network failure leaves the page empty, so the message is shown and the activity
			// closes.
			Tools.dismissDialog();
			Tools.makeToast(activity,e.getMessage());
			activity.finish();
		}

		@Override
		public void onData(String p1)
		{
			Tools.dismissDialog();
			try
			{
				JSONObject mJsonObject=new JSONObject(p1);
				// Any code other than -1 is taken as success; -1 means the course is gone, so a
				// toast is shown and the activity closes.
				if(mJsonObject.getInt("code")!=-1){
					// Clearing first keeps a reload, such as the one after posting a comment, from
					// duplicating rows.
					activity.comments.clear();
					activity.titleText.setText(mJsonObject.getString("title"));
					activity.timeText.setText(mJsonObject.getString("time"));
					activity.numberText.setText(mJsonObject.getString("number"));
					// number1 fills likeText, the text that the like callback later parses as an
					// integer and changes by one.
					activity.likeText.setText(mJsonObject.getString("number1"));
					activity.contentText.setText(mJsonObject.getString("text"));
					activity.showLike(mJsonObject.getBoolean("like"));
					// user_data arrives as a JSON-encoded string inside the reply, so it is parsed
					// a second time to reach the author fields.
					JSONObject user=new JSONObject(mJsonObject.getString("user_data"));
					activity.user_uid=user.getString("uid");
					activity.user_name.setText(user.getString("username"));
					Glide.with(activity).load(user.getString("avatar")).error(R.drawable.ic_launcher).into(activity.avatar);
					// A honor value of "无" selects HonorView type 1 with no text; any other value
					// selects type 2 and shows the honor text.
					if(user.getString("honor").equals("无")){
						activity.honor.setType(1);
					}else{
						activity.honor.setType(2);
						activity.honor.setText(user.getString("honor"));
					}
					activity.vip.setVisibility(user.getBoolean("vip")?View.VISIBLE:View.GONE);
					JSONArray comments=new JSONArray(mJsonObject.getString("comment"));
					// Walks the array from its last element to its first, so rows appear in
					// reverse server order while each keeps its 1-based server position as its
					// floor label; with three comments the first row comes from index 2 and reads
					// "time | 3楼".
					for(int i=comments.length();i>0;i--){
						JSONObject comment=comments.getJSONObject(i-1);
						activity.comments.add(new Comment(comment.getString("user"),comment.getString("text"),
											   comment.getString("time")+" | "+i+"楼",
											   comment.getString("cid")));
					}
					activity.commentAdapter.notifyDataSetChanged();
				}else{
					Tools.makeToast(activity,"教程不存在");
					activity.finish();
				}
			}
			catch (JSONException e)
			{
				Tools.makeToast(activity,e.getMessage());
				activity.finish();
			}
		}
	}

	/**
	 * 喜欢监听
	 */
	class LikeClickListener implements View.OnClickListener
	{
		private final CourseActivity activity=CourseActivity.this;
		@Override
		public void onClick(View p1)
		{
			JSONObject object=new JSONObject();
			try
			{
				// The like request carries only the viewer and course ids; the reply says whether
				// the course is now liked.
				object.put("uid",Base64.encodeToString(activity.uid.getBytes(),Base64.NO_WRAP));
				object.put("cid",Base64.encodeToString(activity.cid.getBytes(),Base64.NO_WRAP));
			}
			catch (JSONException ec)
			{
				Tools.makeToast(activity,ec.getMessage());
				return;
			}
			FormBody requestBody=new FormBody.Builder().add("data",
															Tools.encode(object.toString())).build();
			OKHttpTool.getInstance().postData("http://" + Tools.getSwLink() +
											  "/course/like.php",
											  requestBody,new LikeResultCallBack());
		}

		class LikeResultCallBack implements CallBack
		{
			private final LikeClickListener outer=LikeClickListener.this;
			@Override
			public void onError(Exception e)
			{
				Tools.makeToast(outer.activity,e.getMessage());
			}

			@Override
			public void onData(String p1)
			{
				try
				{
					JSONObject mJsonObject=new JSONObject(p1);
					// Only code 1 counts as success; the reply's like flag decides both the icon
					// and the direction of the count change.
					if(mJsonObject.getInt("code")==1){
						boolean liked=mJsonObject.getBoolean("like");
						outer.activity.showLike(liked);
						// Adjusts the shown count without reloading: with "12" showing, a like
						// makes it 13 and an unlike makes it 11.
						outer.activity.likeText.setText(String.valueOf(Integer.parseInt(outer.activity.likeText.getText().toString())+(liked?1:-1)));
						Tools.makeToast(outer.activity,liked?"已喜欢":"已取消喜欢");
					}else{
						Tools.makeToast(outer.activity,"操作失败");
					}
				}
				catch (JSONException e)
				{
					Tools.makeToast(outer.activity,e.getMessage());
				}
			}
		}
	}

	/**
	 * 评论监听
	 */
	class CommentSendDialogListener implements View.OnClickListener
	{
		private final CourseActivity activity=CourseActivity.this;
		@Override
		public void onClick(View p1)
		{// 打开评论对话框
			// A new dialog is inflated on every click, so each one has its own EditText and
			// listeners.
			View view=LayoutInflater.from(activity).inflate(R.layout.send_dialog,null);
			AlertDialog alertDialog=new AlertDialog.Builder(activity).setView(view).create();
			alertDialog.show();
			// Resized after show() so the window already exists; with a null background only the
			// inflated layout's own drawing is visible.
			alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			alertDialog.getWindow().setBackgroundDrawable(null);
			ButtonView buttonView=view.findViewById(R.id.senddialogButtonView1);
			EditText ev=view.findViewById(R.id.senddialogEditText1);
			RelativeLayout rl=view.findViewById(R.id.senddialogRelativeLayout1);
			//--------------------------------------------
			ev.setOnFocusChangeListener(new CommentSendFocusChangeListener(rl));
			buttonView.setClick(new CommentSendClickListener(ev,alertDialog));
		}

		class CommentSendFocusChangeListener implements View.OnFocusChangeListener
		{
			private final RelativeLayout rl;
			@Override
			public void onFocusChange(View p1,boolean p2)
			{
				rl.setBackgroundResource(p2?R.drawable.ViewEditText_shape:R.drawable.ViewEditText_shape1);
			}

			CommentSendFocusChangeListener(RelativeLayout p1)
			{
				rl = p1;
			}
		}

		class CommentSendClickListener implements View.OnClickListener
		{
			private final CommentSendDialogListener outer=CommentSendDialogListener.this;
			private final EditText ev;
			private final AlertDialog dialog;

			@Override
			public void onClick(View p1)
			{
				// Empty text is rejected locally with a toast, and no request is sent.
				if (ev.getText().toString().length() == 0)
				{
					Tools.makeToast(outer.activity, "请输入评论内容");
					return;
				}
				JSONObject object=new JSONObject();
				try
				{
					object.put("uid", Base64.encodeToString(outer.activity.uid.getBytes(), Base64.NO_WRAP));
					// The course id is sent under the key "aid" in this request.
					object.put("aid", Base64.encodeToString(outer.activity.cid.getBytes(), Base64.NO_WRAP));
					object.put("text", Base64.encodeToString(ev.getText().toString().getBytes(), Base64.NO_WRAP));
					// type is the fixed string "2", Base64-encoded like the other fields.
					object.put("type",Base64.encodeToString("2".getBytes(),Base64.NO_WRAP));
				}
				catch (JSONException ec)
				{
					dialog.dismiss();
					Tools.makeToast(outer.activity, ec.getMessage());
					return;
				}
				FormBody requestBody=new FormBody.Builder().add("data",
																Tools.encode(object.toString())).build();
				OKHttpTool.getInstance().postData("http://" + Tools.getSwLink() +
												  "/comment/send.php",
												  requestBody,new CommentSendResultCallBack());
			}

			CommentSendClickListener(EditText p1, AlertDialog p2)
			{
				ev = p1;
				dialog = p2;
			}

			class CommentSendResultCallBack implements CallBack
			{
				private final CommentSendClickListener outer=CommentSendClickListener.this;
				@Override
				public void onError(Exception e)
				{
					dialog.dismiss();
					Tools.makeToast(outer.outer.activity,e.getMessage());
				}

				@Override
				public void onData(String p1)
				{
					// The dialog is closed before the reply is examined, so it closes whatever the
					// code is.
					dialog.dismiss();
					CourseActivity activity=outer.outer.activity;
					try
					{
						// Code 1 is success, -1 means the course was deleted and closes the page,
						// and any other value is reported as a failure.
						switch (new JSONObject(p1).getInt("code"))
						{
							case 1:
								Tools.makeToast(activity, "发表成功");
								// Reloads the details so the new comment appears with fresh floor
								// numbers; the request is asynchronous, so the check below still
								// uses user_uid from the previous load.
								activity.getDetails();
								// The author is messaged only when the commenter is someone else;
								// the message title carries the course id inside an id tag
								// followed by the course title, and the body is the comment text
								// still held by the EditText.
								if(!activity.user_uid.equals(activity.uid)){
									Tools.sendMsg(activity.uid,activity.user_uid,
												  "[回复]<id type=course>" +activity.cid+"</id>"+
												  activity.titleText.getText(),ev.getText().toString());
								}
								break;
							case -1:
								Tools.makeToast(activity, "教程已被删除");
								activity.finish();
								break;
							default:
								Tools.makeToast(activity, "发表失败");
								break;
						}
					}
					catch (JSONException e)
					{
						Tools.makeToast(activity, e.getMessage());
					}
				}
			}
		}
	}
}
