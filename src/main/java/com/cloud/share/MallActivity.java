/*
 * Shows a shop screen that posts the Base64-encoded uid to the mall query endpoint and lets
 * MallQueryCallBack fill the balance, the item count and the malls list that MallAdapter draws.
 * Tapping an item's buy button checks the cached balance against its price, then posts uid and
 * item id to the buy endpoint, and the reply code picks a toast, a refresh and a jump to the
 * intent from Tools.getKF(). The recharge and add-item screens are started for result with request
 * code 1, and onActivityResult re-queries on that code so balance and list catch up. Two order
 * controls open OrderActivity, either by uid with type 1 or by a typed order number with type 2.
 */
package com.cloud.share;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallActivity extends Activity 
{
	private LinearLayout has;
	private TextView has_num,currency,orderListText,orderQueryText;
	private RelativeLayout has_add,recharge;
	
	private String uid;
	/**
	 * Balance parsed from the latest query reply; BuyClickListener compares prices against it, so
	 * it stays 0 until the first reply arrives and any item priced above 0 is refused until then.
	 */
	private int money;
	
	/**
	 * Set from the user's "status" flag on each query reply; the same flag decides whether the has
	 * panel is shown.
	 */
	private boolean honor_status;
	
	/**
	 * This same list instance is handed to MallAdapter, so it is cleared and refilled in place and
	 * never reassigned, otherwise notifyDataSetChanged would not show the new items.
	 */
	private ArrayList<Mall> malls=new ArrayList<Mall>();
	private MallAdapter mallAdapter;
	private ListView list;

	/**
	 * Only request code 1 triggers a refresh; both PayActivity and MallAdd are started with it,
	 * and the result code is ignored, so the page reloads even when the user backs out.
	 */
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent i)
	{
		super.onActivityResult(requestCode,resultCode,i);
		
		switch(requestCode){
			default:
				break;
			case 1:
				queryMall();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		ADRTLogCatReader.onContext(this,"com.aide.ui");
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall);
        findViewById(R.id.activitymallImageView1).setOnClickListener(new BackClickListener());
        
        getWindow().setStatusBarColor(Color.parseColor("#FFFFFF"));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); 
        
        recharge=findViewById(R.id.activitymallRelativeLayout1);
        
        currency=findViewById(R.id.activitymallTextView2);
		has=findViewById(R.id.activitymallLinearLayout1);
		has_num=findViewById(R.id.activitymallTextView3);
		orderListText=findViewById(R.id.activitymallTextView5);
		orderQueryText=findViewById(R.id.activitymallTextView4);
		has_add=findViewById(R.id.activitymallRelativeLayout2);
		
		// uid is read once here and must not be null, because queryMall and the buy request both
		// call getBytes on it.
		uid=getIntent().getStringExtra("uid");
		
		list=findViewById(R.id.activitymallListView1);
		mallAdapter=new MallAdapter(this,malls);
		list.setAdapter(mallAdapter);
		
		queryMall();
		
		has_add.setOnClickListener(new AddMallClickListener());
		orderListText.setOnClickListener(new OrderListClickListener());
		orderQueryText.setOnClickListener(new OrderDialogClickListener());
		recharge.setOnClickListener(new RechargeClickListener());
		
		mallAdapter.setOnClick(new BuyClickListener());
	}

	/**
	 * Builds {"uid": Base64(uid)}, passes its JSON text through Tools.encode and sends it as the
	 * single "data" form field; the reply goes to MallQueryCallBack.
	 */
	private void queryMall()
	{
		JSONObject data=new JSONObject();
		
		try
		{
			data.put("uid",Base64.encodeToString(uid.getBytes(),Base64.NO_WRAP));
		}
		catch (JSONException e)
		{
			Tools.makeToast(this,e.getMessage());
			finish();
		}
		
		FormBody rb=new FormBody.Builder().add("data",Tools.encode(data.toString())).build();
		// The host comes from Tools.getSwLink(), placed between the scheme and the path.
		OKHttpTool.getInstance().postData(new StringBuffer().append("http://").append(Tools.getSwLink()).append("/mall/query.php").toString(),rb,new MallQueryCallBack());
	}
	
	/**
	 * Opens PayActivity with the uid under request code 1, so returning from it refreshes the
	 * balance through onActivityResult.
	 */
	class RechargeClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View p1)
		{
			// 充值云币
			Intent i =new Intent(MallActivity.this,PayActivity.class);
			i.putExtra("uid",uid);
			startActivityForResult(i,1);
		}
		
		/**
		 * Handles a purchase reply that carries a link: on code 1 it refreshes the page, copies
		 * jo's "link" to the clipboard and opens it with ACTION_VIEW, and codes -1 to -5 each show
		 * a toast and close the progress dialog.
		 */
		class RechargeCallBack implements CallBack
		{

			@Override
			public void onData(String p1)
			{
				
				try
				{
					JSONObject jo=new JSONObject(p1);
					
					switch(jo.getInt("code")){
						default:
							break;
						case 1:
							Tools.makeToast(MallActivity.this,"商品购买成功，链接已复制，正则前往浏览器");
							queryMall();
							// ↑提示显示，刷新页面
							
					        ClipboardManager cm=(ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

					        cm.setPrimaryClip(ClipData.newPlainText(null,jo.getString("link")));
							
							Tools.dismissDialog();
							
							Intent i=new Intent(Intent.ACTION_VIEW,Uri.parse(jo.getString("link")));
							startActivity(i);
							break;
						case -1:
							Tools.makeToast(MallActivity.this,"查询失败");
							Tools.dismissDialog();
							break;
						case -2:
							Tools.makeToast(MallActivity.this,"查询失败");
							Tools.dismissDialog();
							break;
						case -3:
							Tools.makeToast(MallActivity.this,"您的云币不足哦");
							Tools.dismissDialog();
							break;
						case -4:
							Tools.makeToast(MallActivity.this,"商品数量不足");
							Tools.dismissDialog();
							break;
						case -5:
							Tools.makeToast(MallActivity.this,"订单发送失败");
							Tools.dismissDialog();
							break;
					}
				}
				catch (JSONException e)
				{
					Tools.makeToast(MallActivity.this,e.getMessage());
					Tools.dismissDialog();
				}
			}

			@Override
			public void onError(Exception p1)
			{
				Tools.makeToast(MallActivity.this,p1.getMessage());
				Tools.dismissDialog();
			}
		}
	}
	
	/**
	 * Opens MallAdd under request code 1, so the list is re-queried when the user returns.
	 */
	class AddMallClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View p1)
		{
			// 跳转转至商品添加页面
			Intent i=new Intent(MallActivity.this,MallAdd.class);
			startActivityForResult(i,1);
		}
	}
	
	/**
	 * On code 1 fills balance, status panel and items; codes -1 and -2, a malformed reply or a
	 * network error all toast and close the activity, since the page has nothing to show without
	 * this data.
	 */
	class MallQueryCallBack implements CallBack
	{	

		@Override
		public void onData(String p1)
		{	
			try
			{
				JSONObject ob=new JSONObject(p1);
				
				switch(ob.getInt("code")){

					default:
						break;
					case 1:
						// "user" and "data" arrive as strings holding JSON, so each is parsed a
						// second time instead of read as a nested object.
						JSONObject user=new JSONObject(ob.getString("user"));
						
						currency.setText(user.getString("currency"));
						// The same currency string is shown as text and parsed into money for the
						// local price check.
						money=Integer.parseInt(user.getString("currency"));
						
						honor_status=user.getBoolean("status");
						
						if(!user.getBoolean("status")){
							has.setVisibility(View.GONE);
						}else{
							has.setVisibility(View.VISIBLE);
						}
						
						JSONArray data=new JSONArray(ob.getString("data"));
						
						malls.clear();
						// Walks the array from last to first, so rows appear in reverse of the
						// reply: with 3 entries, indices 2, 1, 0 are added. Entries whose quantity
						// string is exactly "0" are skipped.
						for(int t=data.length();t>0;t--){
							JSONObject mall=data.getJSONObject(t-1);
							
							if(!mall.getString("quantity").equals("0")){
								malls.add(new Mall(mall.getString("image"),mall.getString("title"),mall.getString("introduce"),mall.getString("price"),mall.getString("quantity"),mall.getString("mid")));
							}
						}
						
						mallAdapter.notifyDataSetChanged();
						
						// Counts items after filtering, e.g. 5 entries with 2 sold out show 3.
						has_num.setText(new StringBuffer().append(malls.size()).toString());
						break;
					case -1:
						Tools.makeToast(MallActivity.this,"请求失败");
						finish();
						break;
					case -2:
						Tools.makeToast(MallActivity.this,"请求失败");
						finish();
						break;
				}
			}
			catch (JSONException e)
			{
				Tools.makeToast(MallActivity.this,e.getMessage());
				finish();
			}
		}

		@Override
		public void onError(Exception p1)
		{
			Tools.makeToast(MallActivity.this,p1.getMessage());
			finish();
		}
	}
	
	/**
	 * p1 is the adapter position, which indexes malls directly because the adapter draws that same
	 * list.
	 */
	class BuyClickListener implements MallAdapter.Click
	{

		@Override
		public void onClick(int p1)
		{
			Mall m=malls.get(p1);
			
			// With money 50 and price "80" the toast is shown and no dialog or request starts; the
			// server can still refuse with -3 when the cached balance is stale.
			if(money<Integer.parseInt(m.getPrice())){
				Tools.makeToast(MallActivity.this,"您的云币不足哦");
				return;
			}
			
			// This progress dialog is closed by BuyCallBack on every handled code, on a parse
			// failure and on a network error.
			Tools.showDialog(MallActivity.this);
			
			JSONObject data=new JSONObject();
			
			try
			{
				data.put("uid",Base64.encodeToString(uid.getBytes(),Base64.NO_WRAP));
				data.put("mid",Base64.encodeToString(m.getMid().getBytes(),Base64.NO_WRAP));
			}
			catch (JSONException e)
			{
				Tools.makeToast(MallActivity.this,e.getMessage());
				Tools.dismissDialog();
			}
			
			// Same envelope as queryMall: uid and mid, both Base64-encoded, in a JSON object
			// passed through Tools.encode and sent as the "data" form field.
			FormBody rb=new FormBody.Builder().add("data",Tools.encode(data.toString())).build();
			OKHttpTool.getInstance().postData(new StringBuffer().append("http://").append(Tools.getSwLink()).append("/mall/buy.php").toString(),rb,new BuyCallBack());
		}
		
		/**
		 * Code 1 refreshes balance and stock through queryMall, closes the dialog and starts the
		 * intent from Tools.getKF(); codes -1 to -5 show a toast and close the dialog; any other
		 * code does nothing, so the dialog stays up.
		 */
		class BuyCallBack implements CallBack
		{

			@Override
			public void onData(String p1)
			{
				try
				{
					JSONObject jo=new JSONObject(p1);
					
					switch(jo.getInt("code")){
						default:
							break;
						case 1:
							Tools.makeToast(MallActivity.this,"商品购买成功，正在跳转至客服");
							queryMall();
							// ↑提示显示，刷新页面
							Tools.dismissDialog();
							startActivity(Tools.getKF());
							break;
						case -1:
							Tools.makeToast(MallActivity.this,"查询失败");
							Tools.dismissDialog();
							break;
						case -2:
							Tools.makeToast(MallActivity.this,"查询失败");
							Tools.dismissDialog();
							break;
						case -3:
							Tools.makeToast(MallActivity.this,"您的云币不足哦");
							Tools.dismissDialog();
							break;
						case -4:
							Tools.makeToast(MallActivity.this,"商品数量不足");
							Tools.dismissDialog();
							break;
						case -5:
							Tools.makeToast(MallActivity.this,"订单发送失败");
							Tools.dismissDialog();
							break;
					}
				}
				catch (JSONException e)
				{
					Tools.makeToast(MallActivity.this,e.getMessage());
					Tools.dismissDialog();
				}
			}

			@Override
			public void onError(Exception p1)
			{
				Tools.makeToast(MallActivity.this,p1.getMessage());
				Tools.dismissDialog();
			}
		}
	}
	
	/**
	 * Passes the uid with type 1, whereas the order-number path passes an oid with type 2, so
	 * OrderActivity gets one key or the other.
	 */
	class OrderListClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View p1)
		{
			// 订单列表
			Intent i=new Intent(MallActivity.this,OrderActivity.class);
			i.putExtra("uid",uid);
			i.putExtra("type",1);
			startActivity(i);
		}
	}
	
	class OrderDialogClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View p1)
		{
			// 显示对话框
			View view = LayoutInflater.from(MallActivity.this).inflate(R.layout.order_dialog,null);
			
			final AlertDialog alertDialog = new AlertDialog.Builder(MallActivity.this)
                .setView(view).create();
            alertDialog.show();
            // After showing, the dialog window is resized to wrap its content and its background
            // drawable is cleared.
            alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            alertDialog.getWindow().setBackgroundDrawable(null);
			
			ButtonView ok=view.findViewById(R.id.orderdialogButtonView1);
			EditTextView ev=view.findViewById(R.id.orderdialogEditTextView1);
			
			ok.setClick(new OrderNumberConfirmListener(ev,alertDialog));
		}
		
		/**
		 * Keeps the input field and the dialog it was built for, so confirming reads that field
		 * and dismisses that dialog.
		 */
		class OrderNumberConfirmListener implements View.OnClickListener
		{
			private final EditTextView ev;
			private final AlertDialog dialog;

			OrderNumberConfirmListener(EditTextView ev,AlertDialog dialog){
				this.ev=ev;
				this.dialog=dialog;
			}
			
			@Override
			public void onClick(View p1)
			{
				// Only a null value is rejected; whether an empty field gives the toast depends on
				// what getValue returns for it.
				if(ev.getValue()!=null){
					// 订单查询
					dialog.dismiss();
					
					Intent i=new Intent(MallActivity.this,OrderActivity.class);
					i.putExtra("oid",ev.getValue());
					i.putExtra("type",2);
					startActivity(i);
				}else{
					Tools.makeToast(MallActivity.this,"请输入订单号");
				}
			}
		}
	}

	class BackClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View p1)
		{
			// The back icon just finishes the activity, without setting a result.
			finish();
		}
	}
}
