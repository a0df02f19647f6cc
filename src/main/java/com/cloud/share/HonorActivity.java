/*
 * Shows pending honour-title applications and lets the current user approve or refuse each one.
 * onCreate binds the views, attaches HonorAdapter to the honors list and calls getHonor, whose
 * HonorQueryCallback rebuilds that list from the server reply. Tapping a row opens a two-option
 * dialog, and ApproveClickListener posts the decision to honor_change.php. AgreeCallback or
 * RefuseCallback then messages the applicant, removes the row by its saved index and refreshes the
 * list. Every change to honors must be followed by adapter.notifyDataSetChanged, because the
 * adapter reads the same list object.
 */
package com.cloud.share;

import adrt.ADRTLogCatReader;

import android.app.Activity;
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

public class HonorActivity extends Activity
{
	/*=========控件============*/
	private ImageView back;
	private ListView list;
	
	/*=========变量============*/
	private String uid;
	/**
	 * This one list object is shared with HonorAdapter, so it is cleared and refilled in place
	 * rather than replaced.
	 */
	private ArrayList<Honor> honors=new ArrayList<>();
	private HonorAdapter adapter;
	
	@Override   
    protected void onCreate(Bundle savedInstanceState)
	{
		ADRTLogCatReader.onContext(this, "com.aide.ui");//开始捕捉错误信息

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_honor);
		//让状态栏颜色变成其他色
        getWindow().setStatusBarColor(Color.parseColor("#ffffff")); 
        //将状态栏字体变深色
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        //绑定控件
        back=findViewById(R.id.activityhonorImageView1);
        list=findViewById(R.id.activityhonorListView1);
        //获取用户数据
        uid=getIntent().getStringExtra("uid");
        //设置适配器
        adapter=new HonorAdapter(this,honors);
        list.setAdapter(adapter);
        //查询荣誉称号申请
        getHonor();
        //设置监听器
        list.setOnItemClickListener(new HonorItemClickListener());
        back.setOnClickListener(new BackClickListener());
    }
    
    /*==============回调===================*/
    class HonorQueryCallback implements CallBack
    {
    	/**
    	 * Alias of the enclosing activity, used as the Context for toasts and for finish.
    	 */
    	private final HonorActivity activity=HonorActivity.this;
    	@Override
    	public void onData(String data)
    	{
    		try
    		{
    			JSONObject json=new JSONObject(data);
    			// Codes other than 1 leave the list as it was and show nothing.
    			if(json.getInt("code")==1)//成功
    			{
    				activity.honors.clear();//先清空，再将数据全部保存，最后再刷新
    				JSONArray array=new JSONArray(json.getString("data"));
    				// Walks the array from its end, so rows appear in reverse server order: with 3
    				// entries, indices 2, 1 and 0 are added, and the last server entry becomes row
    				// 0.
    				for(int i=array.length();i>0;i--)
    				{
    					JSONObject object=array.getJSONObject(i-1);
    					// The "user" value is itself a JSON string, parsed later by HonorAdapter
    					// and the callbacks; a missing key throws here and closes the screen.
    					Honor honor=new Honor(object.getString("user"),object.getString("honor"),object.getString("text"),object.getString("hid"));
    					activity.honors.add(honor);
    				}
    				activity.adapter.notifyDataSetChanged();//刷新列表
    			}
    		}
    		catch(JSONException e)
    		{
    			// Any malformed reply closes the screen after showing the parser message.
    			Tools.makeToast(activity,e.getMessage());
    			activity.finish();
    		}
    	}
    	
    	@Override
    	public void onError(Exception e)
    	{
    		// Network failures also close the screen, so the list must be reopened to retry.
    		Tools.makeToast(activity,e.getMessage());
    		activity.finish();
    	}
    }
    
    /*=============监听器================*/
    class HonorItemClickListener implements AdapterView.OnItemClickListener
    {
    	private final HonorActivity activity=HonorActivity.this;
    	
    	@Override
    	public void onItemClick(AdapterView<?> parent,View view,int position,long id)
    	{
    		// Option 0 is agree and 1 is refuse, matching the switch in ApproveClickListener. The
    		// row position goes to the constructor because the dialog's own callback position is
    		// the chosen option, not the row.
    		Tools.ShowListDialog(activity,true,new String[]{"同意","拒绝"},"申请管理",new ApproveClickListener(position));
    	}
    	
    	class ApproveClickListener implements AdapterView.OnItemClickListener
    	{
    		private final HonorItemClickListener itemListener=HonorItemClickListener.this;
    		/**
    		 * Index of the tapped row in honors; the onItemClick parameter of the same name
    		 * shadows it and means the dialog choice.
    		 */
    		private final int position;
    		
    		ApproveClickListener(int position)
    		{
    			this.position=position;
    		}
    		
    		@Override
    		public void onItemClick(AdapterView<?> parent,View view,int position,long id)
    		{
    			Tools.dismissDialog();
    			switch(position)
    			{
    				case 0://同意
    				{
    					Tools.showDialog(itemListener.activity);
    					JSONObject json=new JSONObject();
    					try
    					{
    						// Each value is Base64-encoded on its own, then the whole JSON is
    						// passed through Tools.encode into the single form field "data".
    						json.put("operation",Base64.encodeToString("agree".getBytes(),Base64.NO_WRAP));
    						// The applicant's uid is taken from the nested user JSON; if that
    						// string is not JSON or lacks "uid", the catch shows the error and
    						// breaks before any request is sent.
    						json.put("uid",Base64.encodeToString(new JSONObject(itemListener.activity.honors.get(this.position).getUser()).getString("uid").getBytes(),Base64.NO_WRAP));
    						json.put("honor",Base64.encodeToString(itemListener.activity.honors.get(this.position).getHonor().getBytes(),Base64.NO_WRAP));
    						json.put("hid",Base64.encodeToString(itemListener.activity.honors.get(this.position).getHid().getBytes(),Base64.NO_WRAP));
    					}
    					catch(JSONException e)
    					{
    						Tools.makeToast(itemListener.activity,e.getMessage());
    						Tools.dismissDialog();
    						break;
    					}
    					FormBody body=new FormBody.Builder().add("data",Tools.encode(json.toString())).build();
    					// Agree and refuse use this same endpoint and differ by the "operation"
    					// field; agree also sends uid and honor, while refuse sends only hid.
    					OKHttpTool.getInstance().postData(new StringBuffer().append("http://").append(Tools.getSwLink()).append("/users/honor_change.php").toString(),body,new AgreeCallback(this.position));
    					break;
    				}
    				case 1://拒绝
    				{
    					Tools.showDialog(itemListener.activity);
    					JSONObject json=new JSONObject();
    					try
    					{
    						json.put("operation",Base64.encodeToString("refuse".getBytes(),Base64.NO_WRAP));
    						json.put("hid",Base64.encodeToString(itemListener.activity.honors.get(this.position).getHid().getBytes(),Base64.NO_WRAP));
    					}
    					catch(JSONException e)
    					{
    						Tools.makeToast(itemListener.activity,e.getMessage());
    						Tools.dismissDialog();
    					}
    					FormBody body=new FormBody.Builder().add("data",Tools.encode(json.toString())).build();
    					OKHttpTool.getInstance().postData(new StringBuffer().append("http://").append(Tools.getSwLink()).append("/users/honor_change.php").toString(),body,new RefuseCallback(this.position));
    					break;
    				}
    			}
    		}
    	
			/*==========回调==========*/
    		class AgreeCallback implements CallBack
    		{
    			private final ApproveClickListener approveListener=ApproveClickListener.this;
    			/**
    			 * Row index copied when the request was made; a successful reply removes honors at
    			 * this index.
    			 */
    			private final int position;
    			
    			AgreeCallback(int position)
	    		{
	    			this.position=position;
	    		}
    			
    			@Override
    			public void onData(String data)
    			{
    				try
    				{
    					JSONObject json=new JSONObject(data);
    					switch(json.getInt("code"))
    					{
    						case 1:
    						{
    							// The row is read before it is removed, so its user and title are
    							// still available for the message.
    							Honor honor=approveListener.itemListener.activity.honors.get(this.position);
    							try
    							{
    								// A parse failure here is swallowed, so the row is still
    								// removed and the success toast still shown even when the
    								// applicant cannot be messaged.
    								JSONObject userJson=new JSONObject(honor.getUser());
	    							if(json.getInt("code")==1)//成功
	    							{
	    								// Sends a notice from the current uid to the applicant's
	    								// uid that names the approved title.
	    								Tools.sendMsg(approveListener.itemListener.activity.uid,userJson.getString("uid"),"[申请称号<id type=honor>null</id>]结果",new StringBuffer().append("您申请的【").append(honor.getHonor()).append("】称号已审核通过").toString());
	    							}
    							}
    							catch(JSONException e){}
    							approveListener.itemListener.activity.honors.remove(this.position);
				    			approveListener.itemListener.activity.adapter.notifyDataSetChanged();
				    			Tools.makeToast(approveListener.itemListener.activity,"审核成功");
				    			Tools.dismissDialog();
    							break;
    						}
    						// Both -1 and -2 keep the row and ask the user to try again.
    						case -1:
    						{
    							Tools.makeToast(approveListener.itemListener.activity,"提交失败，请重试");
				    			Tools.dismissDialog();
    							break;
    						}
    						case -2:
    						{
    							Tools.makeToast(approveListener.itemListener.activity,"提交失败，请重试");
				    			Tools.dismissDialog();
    							break;
    						}
    					}
    				}
    				catch(JSONException e)
    				{
    					Tools.makeToast(approveListener.itemListener.activity,e.getMessage());
    					Tools.dismissDialog();
    				}
    			}
    			
				@Override
				public void onError(Exception e)
				{
					Tools.makeToast(approveListener.itemListener.activity,e.getMessage());
    				Tools.dismissDialog();
				}
    		}
    	
    		class RefuseCallback implements CallBack
    		{
    			private final ApproveClickListener approveListener=ApproveClickListener.this;
    			private final int position;
    			
    			RefuseCallback(int position)
	    		{
	    			this.position=position;
	    		}
    			
    			@Override
    			public void onData(String data)
    			{
    				try
    				{
    					JSONObject json=new JSONObject(data);
    					switch(json.getInt("code"))
    					{
    						case 1:
    						{
    							Honor honor=approveListener.itemListener.activity.honors.get(this.position);
    							try
    							{
    								JSONObject userJson=new JSONObject(honor.getUser());
	    							if(json.getInt("code")==1)//成功
	    							{
	    								// Same flow as approval, but the notice tells the
	    								// applicant the title was refused.
	    								Tools.sendMsg(approveListener.itemListener.activity.uid,userJson.getString("uid"),"[申请称号]<id type=honor>null</id>结果",new StringBuffer().append("您申请的【").append(honor.getHonor()).append("】称号被拒绝").toString());
	    							}
    							}
    							catch(JSONException e){}
    							// Removing the row and then notifying keeps the adapter in step
    							// with the shared list.
    							approveListener.itemListener.activity.honors.remove(this.position);
				    			approveListener.itemListener.activity.adapter.notifyDataSetChanged();
				    			Tools.makeToast(approveListener.itemListener.activity,"审核成功");
				    			Tools.dismissDialog();
    							break;
    						}
    						case -1:
    						{
    							Tools.makeToast(approveListener.itemListener.activity,"提交失败，请重试");
				    			Tools.dismissDialog();
    							break;
    						}
    					}
    				}
    				catch(JSONException e)
    				{
    					Tools.makeToast(approveListener.itemListener.activity,e.getMessage());
    					Tools.dismissDialog();
    				}
    			}
    			
				@Override
				public void onError(Exception e)
				{
					Tools.makeToast(approveListener.itemListener.activity,e.getMessage());
    				Tools.dismissDialog();
				}
    		}
    	}
    }
    
    class BackClickListener implements View.OnClickListener
    {
    	private final HonorActivity activity=HonorActivity.this;
    	
    	@Override
    	public void onClick(View view)
    	{
    		// The back icon only closes this screen.
    		activity.finish();
    	}
    }
    
   	/*============自定义函数===============*/
    //查询荣誉称号申请
	private void getHonor()
	{
		JSONObject json=new JSONObject();
		try
		{
			// The query body carries a single field "a" holding Base64 of "a", wrapped in the same
			// Tools.encode form field as the change requests.
			json.put("a",Base64.encodeToString("a".getBytes(),Base64.NO_WRAP));
		}
		catch(JSONException e)
		{
			Tools.makeToast(this,e.getMessage());
			finish();
		}
		FormBody body=new FormBody.Builder().add("data",Tools.encode(json.toString())).build();
		// The reply goes to HonorQueryCallback, which refills honors.
		OKHttpTool.getInstance().postData(new StringBuffer().append("http://").append(Tools.getSwLink()).append("/users/honor_query.php").toString(),body,new HonorQueryCallback());
	}
}
