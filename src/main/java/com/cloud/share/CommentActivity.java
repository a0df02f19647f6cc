/*
 * Shows the comments for the user id passed in the launching intent and lets the viewer delete one
 * by long-pressing it. onCreate binds a CommentAdapter to the activity's own comments list, then
 * calls getComment, which posts the encoded uid to the query endpoint. CommentQueryCallBack
 * rebuilds that same list from the reply. A confirmed long-press posts the comment's cid to the
 * delete endpoint, and DeleteCallBack drops that row. Because the adapter reads the shared list
 * directly, every change to it is followed by notifyDataSetChanged.
 */
package com.cloud.share;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class CommentActivity extends Activity
{
	/**
	 * Shared with commentAdapter by reference, so it is changed in place and never reassigned.
	 */
	private ArrayList<Comment> comments=new ArrayList<Comment>();
	private CommentAdapter commentAdapter;
	private ImageView back;
	private ListView commentList;
	
	private String uid;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		
		getWindow().setStatusBarColor(Color.parseColor("#FFFFFF"));
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		
		back=findViewById(R.id.activitycommentImageView1);
		commentList=findViewById(R.id.activitycommentListView1);
		
		// getComment reads this value, so it has to be assigned before that call below.
		uid=getIntent().getStringExtra("uid");
		
		commentAdapter=new CommentAdapter(CommentActivity.this,comments);
		commentList.setAdapter(commentAdapter);
		
		getComment();
		
		commentList.setOnItemLongClickListener(new CommentLongClickListener());
		back.setOnClickListener(new BackClickListener());
	}
	class CommentLongClickListener implements AdapterView.OnItemLongClickListener
	{
		
		private final CommentActivity activity=CommentActivity.this;
		@Override
		public boolean onItemLongClick(AdapterView<?> parent,View view,int pos,long id)
		{
			final AlertDialog alert=new AlertDialog.Builder(activity).setTitle("提醒").setMessage("是否删除此评论").setNeutralButton("取消",null).create();
			// The confirm button gets its own listener holding the pressed row index; the neutral
			// button has no listener and only closes the dialog.
			alert.setButton("确定",new DeleteConfirmListener(alert,pos));
			alert.show();
			// Returning true consumes the long press, so it is not also handled as an ordinary
			// item click.
			return true;
		}
		class DeleteConfirmListener implements DialogInterface.OnClickListener
		{
			private AlertDialog dialog;
			private int position;
			DeleteConfirmListener(AlertDialog alert,int pos)
			{
				dialog=alert;
				position=pos;
			}
			
			@Override
			public void onClick(DialogInterface p1, int p2)
			{
				dialog.dismiss();
				JSONObject obj=new JSONObject();
				try
				{
					// The cid is sent Base64-encoded without line breaks, the same way getComment
					// encodes the uid.
					obj.put("cid",Base64.encodeToString(comments.get(position).getCid().getBytes(),Base64.NO_WRAP));
				}
				catch(JSONException e)
				{
					Tools.makeToast(activity,e.getMessage());
				}
				// The JSON is passed through Tools.encode and sent as the single form field data,
				// matching the query request.
				FormBody body=new FormBody.Builder().add("data",Tools.encode(obj.toString())).build();
				OKHttpTool.getInstance().postData("http://"+Tools.getSwLink()+"/comment/delete.php",body,new DeleteCallBack(position));
			}
			class DeleteCallBack implements CallBack
			{
				private int position;
				
				DeleteCallBack(int pos)
				{
					position=pos;
				}
				
				@Override
				public void onData(String json)
				{
					try
					{
						JSONObject obj=new JSONObject(json);
						if(obj.getInt("code")==1)
						{
							// The row is removed by the index captured when the dialog opened, and
							// only after the server answers with code 1.
							comments.remove(position);
							commentAdapter.notifyDataSetChanged();
							Tools.makeToast(activity,"删除成功");
						}
						else
							Tools.makeToast(activity,"删除失败");
					}
					catch(JSONException e)
					{
						Tools.makeToast(activity,e.getMessage());
					}
				}

				@Override
				public void onError(Exception e)
				{
					Tools.makeToast(activity,e.getMessage());
				}
			}
		}
	}
	class CommentQueryCallBack implements CallBack
	{
		private final CommentActivity activity=CommentActivity.this;
		@Override
		public void onData(String s)
		{
			try
			{
				JSONObject raw=new JSONObject(s);
				if(raw.getInt("code")==1)
				{
					// The list is cleared only on code 1; any other code leaves the current rows
					// untouched.
					comments.clear();
					// The data value holds the array as a JSON string, so it is parsed a second
					// time.
					JSONArray arr=new JSONArray(raw.getString("data"));
					int length=arr.length();
					// newest comments first
					while(length>0)
					{
						JSONObject obj=arr.getJSONObject(length-1);
						Comment item=new Comment(obj.getString("user"),obj.getString("text"),obj.getString("time"),obj.getString("cid"));
						comments.add(item);
						length-=1;
					}
					commentAdapter.notifyDataSetChanged();
				}
			}
			catch(JSONException e)
			{
				Tools.makeToast(activity,e.getMessage());
			}
		}
		@Override
		public void onError(Exception e)
		{
			Tools.makeToast(activity,e.getMessage());
		}
	}
	private void getComment()
	{
		JSONObject obj=new JSONObject();
		try
		{
			obj.put("uid",Base64.encodeToString(uid.getBytes(),Base64.NO_WRAP));
		}
		catch(JSONException e)
		{
			Tools.makeToast(CommentActivity.this,e.getMessage());
		}
		FormBody body=new FormBody.Builder().add("data",Tools.encode(obj.toString())).build();
		OKHttpTool.getInstance().postData("http://"+Tools.getSwLink()+"/comment/query.php",body,new CommentQueryCallBack());
	}
	class BackClickListener implements View.OnClickListener
	{
		private final CommentActivity activity=CommentActivity.this;
		@Override
		public void onClick(View p1)
		{
			activity.finish();
		}
	}
}
