/*
 * Shows one shared source-code entry identified by the intent's fid: getDetails posts to
 * /files/details.php, and SourceDetailsCallBack fills the views, derives price and isCharge,
 * records the uploader, and rebuilds the shared comments list that every CommentAdapter wraps. The
 * inner listener classes start the user actions: download, comment, reply, delete and reward. Each
 * one builds a JSON object whose values are Base64 strings, sends it as the single "data" form
 * field through Tools.encode and OKHttpTool.postData, and then reacts to the integer "code" in the
 * reply. Many successful actions call getDetails again to refresh the page. The balance and VIP
 * flag come only from the launching intent, and the code lowers My_currency locally after each
 * successful spend.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SourceActivity extends Activity implements View.OnClickListener
{
	// -----------------------UI控件
	private ImageView back;
	private TextView report;
	/**
	 * Set by SourceDetailsCallBack: type 1 when the uploader's honor is the placeholder string,
	 * otherwise type 2 with the honor text.
	 */
	private HonorView honor;
	private TextView file_name;
	private TextView timeText;
	private TextView sizeText;
	private TextView typeText;
	private TextView downloadCountText;
	private FontIconView avatar;
	private TextView user_name;
	private TextView introText;
	/**
	 * Preview targets loaded by Glide. Their view ids are also the keys that onClick maps to
	 * positions in image_arr.
	 */
	private FontIconView previewImageOne,previewImageTwo,previewImageThree;
	private RelativeLayout send;
	/**
	 * Download button. It is wired with ButtonView.setClick rather than setOnClickListener, and
	 * its label is rewritten by SourceDetailsCallBack to show either the free text or the price.
	 */
	private ButtonView download;
	/**
	 * Main comment list on the page. Its item click opens the reply dialog, and its long click
	 * offers deletion of the user's own comments.
	 */
	private NoScrollListView list;
	private ImageView vip;
	private ImageView reward;
	
	// -----------------------变量
	private String link;
	/**
	 * Uploader's uid, taken from the details reply. It is compared with uid to block rewarding
	 * yourself and to skip notifying yourself about your own comment.
	 */
	private String user_uid;
	/**
	 * Full JSON text of the uploader's record from the details reply, stored with
	 * JSONObject.toString().
	 */
	private String user_data;
	/**
	 * Current user's id, read from the intent's "uid" extra in onCreate. It is sent as the actor
	 * in comment, paid-download and reward requests.
	 */
	private String uid;
	/**
	 * Balance from the intent's "currency" extra, which defaults to 0. Successful paid downloads
	 * and rewards subtract from it locally, so the next balance check uses the reduced figure
	 * without asking the server.
	 */
	private int My_currency;
	/**
	 * True when the details reply has "charge" set. Together with my_vip it decides between the
	 * free and the paid download requests.
	 */
	private boolean isCharge;
	/**
	 * VIP flag from the intent's "vip" extra, which defaults to false. A VIP sees the free label
	 * and, in DownloadClickListener3, takes the free request path even for charged files.
	 */
	private boolean my_vip;
	/**
	 * Download cost derived from the file size in SourceDetailsCallBack. It is at least 1 and
	 * otherwise the whole number of megabytes.
	 */
	private int price;
	/**
	 * Identifier of the shown entry, read from the intent before getDetails runs. Every request
	 * that concerns this entry sends it Base64-encoded.
	 */
	private String fid;
	/**
	 * Indexed by the server's "type" value parsed as an int, so only 0 through 8 are valid. Any
	 * other value throws from the array access in SourceDetailsCallBack.
	 */
	private String[] typeNames={"Android","PHP","Java","C/C++","Python","JavaScript","Lua","Html","其他"};
	private CommentAdapter commentAdapter;
	/**
	 * Preview URLs, appended in the order one, two, three by SourceDetailsCallBack and read by
	 * position in onClick.
	 */
	private ArrayList<String> image_arr=new ArrayList<>();
	/**
	 * The single list that backs every CommentAdapter built here. Positions given by list
	 * callbacks index into it directly, and SourceDetailsCallBack clears it and refills it on each
	 * refresh.
	 */
	private ArrayList<Comment> comments=new ArrayList<>();
	// 评论栏拖动状态
	private int dragStartY;
	/**
	 * Together with dragStartY above, it is written on ACTION_DOWN and read on ACTION_MOVE by both
	 * drag listeners, so one drag's state lives on the activity and not in the listener.
	 */
	private int dragHeight;

	//----------------------点击监听
	/**
	 * 预览图监听
	 */
	@Override
	public void onClick(View p1)
	{
		// One intent is built for all three previews. Only a matching id starts ImageActivity,
		// with that preview's URL in the "url" extra.
		Intent intent=new Intent(this,ImageActivity.class);
		switch(p1.getId()){
			// ImageView3, ImageView4 and ImageView5 map to image_arr positions 0, 1 and 2,
			// matching the one, two and three order in which the URLs were added.
			case R.id.activitysourceImageView3:
				intent.putExtra("url",image_arr.get(0));
				startActivity(intent);
				break;
			case R.id.activitysourceImageView4:
				intent.putExtra("url",image_arr.get(1));
				startActivity(intent);
				break;
			case R.id.activitysourceImageView5:
				intent.putExtra("url",image_arr.get(2));
				startActivity(intent);
				break;
		}
	}
	
	/**
	 * 强制退出
	 */
	class ActivityFinishListener implements View.OnClickListener
	{
		/**
		 * Bound to the back view in onCreate. A click simply finishes the activity.
		 */
		private final SourceActivity activity=SourceActivity.this;
		@Override
		public void onClick(View p1)
		{
			activity.finish();
		}
	}
	
	/**
	 * 下载监听
	 */
	class DownloadClickListener3 implements View.OnClickListener{
		/**
		 * The download handler actually wired to the download button in onCreate. The free path
		 * posts fid with type "1". The paid path first checks the local balance, then posts fid,
		 * uid, price and type "2". Both paths use a two-stage callback: the server confirms first,
		 * and only then is the file fetched from link.
		 */
		private final SourceActivity activity=SourceActivity.this;
		
		@Override
		public void onClick(View p1)
		{//判断下载类型
			// VIP users, or anyone when the file is not charged, take the free path. Everyone else
			// must be able to pay price from My_currency.
			if(activity.my_vip||!activity.isCharge){//下载免费文件
				JSONObject object=new JSONObject();
				try{
					Tools.showDialog(activity);
					Tools.makeToast(activity,"正在下载...");
					// Each value is Base64 with NO_WRAP, so no line breaks enter the JSON. The
					// resulting JSON text then goes through Tools.encode into the one "data" form
					// field.
					object.put("fid",Base64.encodeToString(activity.fid.getBytes(),Base64.NO_WRAP));
					object.put("type",Base64.encodeToString("1".getBytes(),Base64.NO_WRAP));
				}
				catch(JSONException ec){
					Tools.makeToast(activity,ec.getMessage());
					activity.finish();
				}
				FormBody requestBody=new FormBody.Builder().add("data",
																Tools.encode(object.toString())).build();
				OKHttpTool.getInstance().postData("http://" + Tools.getSwLink() +
												  "/files/download.php",
												  requestBody,new DownloadFreeCallBack());
			}else{//下载付费文件
				// A local guard so that no request is made when the known balance is short. For
				// example, with My_currency 3 and price 5, only a toast is shown.
				if(activity.My_currency<activity.price){//余额不足
					Tools.makeToast(activity,"您的云币不够");
				}else{
					Tools.showDialog(activity);
					Tools.makeToast(activity,"正在下载...");
					// Makes sure the folder that is later handed to OKHttpTool.Download exists,
					// creating any parent folders with mkdirs.
					File file=new File("/sdcard/云共享/下载/");
					if(!file.isDirectory()){
						file.mkdirs();
					}
					JSONObject object=new JSONObject();
					try
					{
						object.put("fid",Base64.encodeToString(activity.fid.getBytes(),Base64.NO_WRAP));
						object.put("uid",Base64.encodeToString(activity.uid.getBytes(),Base64.NO_WRAP));
						object.put("price",Base64.encodeToString((activity.price+"").getBytes(),Base64.NO_WRAP));
						object.put("type",Base64.encodeToString("2".getBytes(),Base64.NO_WRAP));
					}
					catch (JSONException ec)
					{
						Tools.makeToast(activity,ec.getMessage());
						activity.finish();
					}
					FormBody requestBody=new FormBody.Builder().add("data",
															Tools.encode(object.toString())).build();
					OKHttpTool.getInstance().postData("http://" + Tools.getSwLink() +
													  "/files/download.php",
													  requestBody,new DownloadChargeCallBack());
				}
			}
		}
		
		/**
		 * First stage of the free download. A reply code of 1 starts the real file transfer from
		 * link into the download folder. Any other code, or unparsable JSON, dismisses the
		 * progress dialog with a message.
		 */
		class DownloadFreeCallBack implements CallBack
		{
			private final DownloadClickListener3 outer=DownloadClickListener3.this;
			@Override
			public void onError(Exception e)
			{
				Tools.dismissDialog();
				Tools.makeToast(outer.activity,e.getMessage());
			}

			@Override
			public void onData(String p1)
			{
				try
				{
					JSONObject mJsonObject=new JSONObject(p1);
					switch(mJsonObject.getInt("code")){
						case 1://下载文件
							OKHttpTool.getInstance().Download(outer.activity.link,"/sdcard/云共享/下载/",new DownloadFreeFileCallBack());
							break;
						default:
							Tools.dismissDialog();
							Tools.makeToast(outer.activity,"下载失败");
							break;
					}
				}
				catch (JSONException e)
				{
					Tools.dismissDialog();
					Tools.makeToast(outer.activity,e.getMessage());
				}
			}
			/**
			 * Second stage of the free download. On success it closes the dialog, adds one to the
			 * shown download count, and toasts the saved path p1. No balance is deducted on this
			 * path.
			 */
			class DownloadFreeFileCallBack implements DownloadCallBack
			{
				private final DownloadFreeCallBack outer=DownloadFreeCallBack.this;
				@Override
				public void Error(Exception e)
				{
					Tools.dismissDialog();
					Tools.makeToast(outer.outer.activity,e.getMessage());
				}
				@Override
				public void Success(String p1)
				{// 接收成功
					Tools.dismissDialog();
					// Reads the displayed count back as an int. This relies on the text still
					// holding the numeric "download" value set by SourceDetailsCallBack; for
					// example, "12" becomes "13".
					outer.outer.activity.downloadCountText.setText(String.valueOf(Integer.parseInt(outer.outer.activity.downloadCountText.getText().toString())+1));
					Tools.makeToast(outer.outer.activity,"源码已下载至:" + p1);
				}
			}
		}
		/**
		 * First stage of the paid download. Codes -1 and -2 end with a failure toast, and code 1
		 * starts the file transfer from link.
		 */
		class DownloadChargeCallBack implements CallBack
		{
			private final DownloadClickListener3 outer=DownloadClickListener3.this;
			@Override
			public void onError(Exception e)
			{
				Tools.dismissDialog();
				Tools.makeToast(outer.activity,e.getMessage());
			}

			@Override
			public void onData(String p1)
			{
				try
				{
					JSONObject mJsonObject=new JSONObject(p1);
					switch(mJsonObject.getInt("code")){
						case -1:
						case -2:
							Tools.dismissDialog();
							Tools.makeToast(outer.activity,"下载失败");
							break;
						case 1://下载文件
							OKHttpTool.getInstance().Download(outer.activity.link,"/sdcard/云共享/下载/",new DownloadChargeFileCallBack());
							break;
					}
				}
				catch (JSONException e)
				{
					Tools.dismissDialog();
					Tools.makeToast(outer.activity,e.getMessage());
				}
			}
			
			/**
			 * Second stage of the paid download. Besides closing the dialog and bumping the count,
			 * it charges price to the local balance, because the file was obtained through the
			 * paid request.
			 */
			class DownloadChargeFileCallBack implements DownloadCallBack
			{
				private final DownloadChargeCallBack outer=DownloadChargeCallBack.this;
				@Override
				public void Error(Exception e)
				{
					Tools.dismissDialog();
					Tools.makeToast(outer.outer.activity,e.getMessage());
				}
				@Override
				public void Success(String p1)
				{// 接收成功
					Tools.dismissDialog();
					outer.outer.activity.downloadCountText.setText(String.valueOf(Integer.parseInt(outer.outer.activity.downloadCountText.getText().toString())+1));
					Tools.makeToast(outer.outer.activity,"源码已下载至:" + p1);
					// For example, with My_currency 10 and price 3 the balance becomes 7, which
					// the next download or reward check will see.
					outer.outer.activity.My_currency=outer.outer.activity.My_currency-outer.outer.activity.price;
				}
			}
		}
	}
	
	/**
	 * 评论监听
	 */
	class CommentSendDialogListener implements View.OnClickListener
	{
		/**
		 * Wired to the send view in onCreate. It opens a send_dialog for a new top-level comment
		 * on this entry.
		 */
		private final SourceActivity activity=SourceActivity.this;
		@Override
		public void onClick(View p1)
		{// 打开评论对话框
			View view=LayoutInflater.from(activity).inflate(R.layout.send_dialog,null);
			AlertDialog alertDialog=new AlertDialog.Builder(activity).setView(view).create();
			alertDialog.show();
			// Sized after show(), because the dialog's window applies its own layout when shown. A
			// null background removes the default frame so only the inflated layout is visible.
			alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			alertDialog.getWindow().setBackgroundDrawable(null);
			ButtonView buttonView=view.findViewById(R.id.senddialogButtonView1);
			EditText ev=view.findViewById(R.id.senddialogEditText1);
			RelativeLayout rl=view.findViewById(R.id.senddialogRelativeLayout1);
			//--------------------------------------------
			ev.setOnFocusChangeListener(new CommentSendFocusChangeListener(rl));
			buttonView.setClick(new CommentSendClickListener(ev,alertDialog));
		}

		/**
		 * Swaps the input frame's drawable between the focused shape and the unfocused shape,
		 * following the EditText's focus.
		 */
		class CommentSendFocusChangeListener implements View.OnFocusChangeListener
		{
			private final CommentSendDialogListener outer=CommentSendDialogListener.this;
			private final RelativeLayout rl;
			@Override
			public void onFocusChange(View p1,boolean p2)
			{
				if(p2){
					rl.setBackgroundResource(R.drawable.ViewEditText_shape);
				}else{
					rl.setBackgroundResource(R.drawable.ViewEditText_shape1);
				}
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
				// Rejects empty input locally with a toast, and no request is sent.
				if (ev.getText().toString().length() == 0)
				{
					Tools.makeToast(outer.activity, "请输入评论内容");
				}
				else
				{
					JSONObject object=new JSONObject();
					try
					{
						// The comment request carries the poster uid, this entry's fid as "aid",
						// the text, and type "1", all Base64-encoded.
						object.put("uid", Base64.encodeToString(outer.activity.uid.getBytes(), Base64.NO_WRAP));
						object.put("aid", Base64.encodeToString(outer.activity.fid.getBytes(), Base64.NO_WRAP));
						object.put("text", Base64.encodeToString(ev.getText().toString().getBytes(), Base64.NO_WRAP));
						object.put("type",Base64.encodeToString("1".getBytes(),Base64.NO_WRAP));
					}
					catch (JSONException ec)
					{
						dialog.dismiss();
						Tools.makeToast(outer.activity, ec.getMessage());
					}
					FormBody requestBody=new FormBody.Builder().add("data", 
															Tools.encode(object.toString())).build();
					OKHttpTool.getInstance().postData("http://" + Tools.getSwLink() +
													  "/comment/send.php",
													  requestBody,new CommentSendResultCallBack(dialog,ev));
				}
			}

			CommentSendClickListener(EditText p1, AlertDialog p2)
			{
				ev = p1;
				dialog = p2;
			}
			/**
			 * Handles the /comment/send.php reply: 1 means posted, -2 and -3 mean failure, and -1
			 * means the entry no longer exists, which finishes the activity.
			 */
			class CommentSendResultCallBack implements CallBack
			{
				private final CommentSendClickListener outer=CommentSendClickListener.this;
				private final AlertDialog dialog;
				private final EditText ev;
				@Override
				public void onError(Exception e)
				{
					dialog.dismiss();
					Tools.makeToast(outer.outer.activity,e.getMessage());
				}

				@Override
				public void onData(String p1)
				{
					try
					{
						JSONObject mJsonObject=new JSONObject(p1);
						switch (mJsonObject.getInt("code"))
						{
							case 1:
								dialog.dismiss();
								Tools.makeToast(outer.outer.activity, "发表成功");
								// getDetails refetches the page, and its callback clears and
								// refills comments and notifies the adapter again. The notify on
								// the next line only redraws the current contents until that reply
								// arrives.
								outer.outer.activity.getDetails();
								outer.outer.activity.commentAdapter.notifyDataSetChanged();
								// Only notifies the uploader when someone else comments. The
								// message title embeds fid inside an id tag of type source,
								// followed by the file name.
								if(!outer.outer.activity.user_uid.equals(outer.outer.activity.uid)){
									Tools.sendMsg(outer.outer.activity.uid,outer.outer.activity.user_uid,
												  "[回复]<id type=source>" +outer.outer.activity.fid+"</id>"+
												  outer.outer.activity.file_name.getText(),ev.getText().toString());
								}
								break;
							case -2:
							case -3:
								dialog.dismiss();
								Tools.makeToast(outer.outer.activity, "发表失败");
								break;
							case -1:
								dialog.dismiss();
								Tools.makeToast(outer.outer.activity, "源码已被删除");
								outer.outer.activity.finish();
								break;
						}
					}
					catch (JSONException e)
					{
						dialog.dismiss();
						Tools.makeToast(outer.outer.activity, e.getMessage());
					}
				}

				CommentSendResultCallBack(AlertDialog p1, EditText p2)
				{
					dialog = p1;
					ev = p2;
				}
			}
		
		}
	}
	
	/**
	 * 评论删除监听
	 */
	class CommentDeleteLongClickListener implements AdapterView.OnItemLongClickListener
	{
		/**
		 * Long-press on a main-list comment. The delete confirmation appears only when that
		 * comment's user JSON carries the current uid; for everyone else nothing is shown.
		 */
		private final SourceActivity activity=SourceActivity.this;
		@Override
		public boolean onItemLongClick(AdapterView<?> p1,View p2,int p3,long p4)
		{
			Comment comment=activity.comments.get(p3);
			try
			{
				// Comment.getUser() is parsed as JSON text, and a comment without a "uid" key ends
				// in the JSONException toast.
				if (new JSONObject(comment.getUser()).getString("uid").equals(activity.uid))
				{
					AlertDialog alertDialog=new AlertDialog.Builder(activity).setTitle("提醒")
						.setMessage("是否删除此评论").setNeutralButton("取消", null).create();
					// This setButton overload sets the positive button. The neutral "cancel"
					// button was given a null listener, so it just closes the dialog.
					alertDialog.setButton("确定", new CommentDeleteConfirmListener(alertDialog, p3));
					alertDialog.show();
				}
			}
			catch (JSONException e)
			{
				Tools.makeToast(activity,e.getMessage());
			}
			// Always consumes the long press, even when no dialog was shown, so the item-click
			// reply dialog does not also open.
			return true;
		

		}
		
		/**
		 * Confirms a delete. It sends only the comment's cid to /comment/delete.php, using the
		 * position captured when the long press happened.
		 */
		class CommentDeleteConfirmListener implements DialogInterface.OnClickListener
		{
			private final CommentDeleteLongClickListener outer=CommentDeleteLongClickListener.this;
			private final AlertDialog dialog;
			private final int position;
			@Override
			public void onClick(DialogInterface p1,int p2)
			{
				dialog.dismiss();
				JSONObject object=new JSONObject();
				try
				{
					object.put("cid", Base64.encodeToString(outer.activity.comments.get(position).getCid().getBytes(), Base64.NO_WRAP));
				}
				catch (JSONException e)
				{
					Tools.makeToast(outer.activity,e.getMessage());
				}
				FormBody requestBody=new FormBody.Builder().add("data",
															Tools.encode(object.toString())).build();
				OKHttpTool.getInstance().postData("http://" + Tools.getSwLink() +
												  "/comment/delete.php",
												  requestBody,new CommentDeleteResultCallBack());
			}

			CommentDeleteConfirmListener(AlertDialog p1, int p2)
			{
				dialog = p1;
				position = p2;
			}
			class CommentDeleteResultCallBack implements CallBack
			{
				private final CommentDeleteConfirmListener outer=CommentDeleteConfirmListener.this;
				@Override
				public void onError(Exception e)
				{
					Tools.makeToast(outer.outer.activity,e.getMessage());
				}

				@Override
				public void onData(String p1)
				{
					try
					{
						JSONObject mJsonObject=new JSONObject(p1);
						// On success the page is refetched instead of removing the item locally,
						// so comments and floor numbers are rebuilt from the server.
						if(mJsonObject.getInt("code")==1){
							outer.outer.activity.getDetails();
							Tools.makeToast(outer.outer.activity,"删除成功");
						}else{
							Tools.makeToast(outer.outer.activity,"删除失败");
						}
					}
					catch (JSONException e)
					{
						Tools.makeToast(outer.outer.activity,e.getMessage());
					}
				}
			}
		}
	}
	
	/**
	 * 评论点击监听
	 */
	class CommentItemClickListener implements AdapterView.OnItemClickListener
	{
		/**
		 * Tapping a comment opens the same send_dialog layout, retitled, to post a reply that
		 * quotes the tapped comment.
		 */
		private final SourceActivity activity=SourceActivity.this;
		@Override
		public void onItemClick(AdapterView<?> p1,View p2,int p3,long p4)
		{
			Comment comment=activity.comments.get(p3);
			View view=LayoutInflater.from(activity).inflate(R.layout.send_dialog,null);
			AlertDialog alertDialog=new AlertDialog.Builder(activity).setView(view).create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			alertDialog.getWindow().setBackgroundDrawable(null);
			ButtonView buttonView=view.findViewById(R.id.senddialogButtonView1);
			EditText ev=view.findViewById(R.id.senddialogEditText1);
			RelativeLayout rl=view.findViewById(R.id.senddialogRelativeLayout1);
			TextView title=view.findViewById(R.id.senddialogTextView1);
			title.setText("回复评论");
			//--------------------------------------------
			ev.setOnFocusChangeListener(new ReplyFocusChangeListener(rl));
			buttonView.setClick(new ReplySendClickListener(ev,comment,alertDialog));
		}

		class ReplyFocusChangeListener implements View.OnFocusChangeListener
		{
			private final CommentItemClickListener outer=CommentItemClickListener.this;
			private final RelativeLayout rl;
			@Override
			public void onFocusChange(View p1,boolean p2)
			{
				if(p2){
					rl.setBackgroundResource(R.drawable.ViewEditText_shape);
				}else{
					rl.setBackgroundResource(R.drawable.ViewEditText_shape1);
				}
			}

			ReplyFocusChangeListener(RelativeLayout p1)
			{
				rl = p1;
			}
		}
		/**
		 * Builds the reply text, posts it as an ordinary comment with type "1", and hands the
		 * target author's details to the result callback for notification.
		 */
		class ReplySendClickListener implements View.OnClickListener
		{
			private final CommentItemClickListener outer=CommentItemClickListener.this;
			private final EditText ev;
			private final Comment comment;
			private final AlertDialog dialog;

			@Override
			public void onClick(View p1)
			{
				if (ev.getText().toString().length() == 0)
				{
					Tools.makeToast(outer.activity, "请输入评论内容");
				}
				else
				{
					String str=comment.getText();
					// Strips any reply header already inside the tapped comment, so quotes nest
					// only one level. For example, "<type type=reply name=A>quoted</type>hello"
					// matches as a whole and leaves str as "hello".
					Pattern p=Pattern.compile("<type\\stype=reply\\sname=(.*)>(.*)</type>");
					Matcher m=p.matcher(str);
					String sr=null;
					String rid=null;
					boolean isMe=false;
					// find() locates the first match. A comment without a header is quoted whole.
					if(m.find()){
						sr=m.group();
						str=str.replace(sr,"");
					}
					JSONObject object=new JSONObject();
					try
					{
						JSONObject user=new JSONObject(comment.getUser());
						String rname=null;
						// A user code of 1 gives the author's name and uid and tells whether the
						// reply targets the current user. Otherwise a fixed placeholder name and a
						// placeholder rid are used.
						if(user.getInt("code")==1){
							rname=user.getString("username");
							rid=user.getString("uid");
							isMe=user.getString("uid").equals(outer.activity.uid);
						}else{
							rname="用户不存在";
							rid="user_demo";
						}
						object.put("uid",Base64.encodeToString(outer.activity.uid.getBytes(),Base64.NO_WRAP));
						object.put("aid",Base64.encodeToString(outer.activity.fid.getBytes(),Base64.NO_WRAP));
						// The stored text becomes the header, then the quoted text, then the new
						// input. For example, replying "ok" to B's "hello" gives "<type type=reply
						// name=B>hello</type>ok".
						object.put("text",
								   Base64.encodeToString(new StringBuffer("<type type=reply name=" + rname + ">").append(str).append("</type>")
								   .append(ev.getText()).toString().getBytes(),Base64.NO_WRAP));
						object.put("type",Base64.encodeToString("1".getBytes(),Base64.NO_WRAP));
					}
					catch (JSONException ec)
					{
						dialog.dismiss();
						Tools.makeToast(outer.activity, ec.getMessage());
					}
					FormBody requestBody=new FormBody.Builder().add("data", 
															Tools.encode(object.toString())).build();
					OKHttpTool.getInstance().postData("http://" + Tools.getSwLink() +
													  "/comment/send.php",
													  requestBody,new ReplySendResultCallBack(dialog,isMe,rid,comment,ev));
				}
			}

			ReplySendClickListener(EditText p1, Comment p2, AlertDialog p3)
			{
				ev = p1;
				comment = p2;
				dialog = p3;
			}
			/**
			 * Result handling matches the plain comment callback. On success the notice goes to
			 * rid, the replied-to author, instead of the uploader, and it is skipped when isMe is
			 * true.
			 */
			class ReplySendResultCallBack implements CallBack
			{
				private final ReplySendClickListener outer=ReplySendClickListener.this;
				private final AlertDialog dialog;
				private final boolean isMe;
				private final String rid;
				private final Comment comment;
				private final EditText ev;
				
				@Override
				public void onError(Exception e)
				{
					dialog.dismiss();
					Tools.makeToast(outer.outer.activity,e.getMessage());
				}
				
				@Override
				public void onData(String p1)
				{
					try
					{
						JSONObject mJsonObject=new JSONObject(p1);
						switch (mJsonObject.getInt("code"))
						{
							case 1:
								dialog.dismiss();
								Tools.makeToast(outer.outer.activity, "发表成功");
								outer.outer.activity.getDetails();
								outer.outer.activity.commentAdapter.notifyDataSetChanged();
								// The notice title uses the tapped comment's full stored text,
								// including any header that str stripped out.
								if(!isMe){
									Tools.sendMsg(outer.outer.activity.uid,rid,
												  "[回复]<id type=source>" +outer.outer.activity.fid+"</id>"+
												  comment.getText(),ev.getText().toString());
								}
								break;
							case -2:
							case -3:
								dialog.dismiss();
								Tools.makeToast(outer.outer.activity, "发表失败");
								break;
							case -1:
								dialog.dismiss();
								Tools.makeToast(outer.outer.activity, "源码已被删除");
								outer.outer.activity.finish();
								break;
						}
					}
					catch (JSONException e)
					{
						dialog.dismiss();
						Tools.makeToast(outer.outer.activity, e.getMessage());
					}
				}

				ReplySendResultCallBack(AlertDialog p1, boolean p2, String p3, Comment p4, EditText p5)
				{
					dialog = p1;
					isMe = p2;
					rid = p3;
					comment = p4;
					ev = p5;
				}
			
			}
		}

	}
	
	/**
	 * 打赏监听
	 */
	class RewardClickListener implements View.OnClickListener
	{
		/**
		 * Wired to the reward view. It refuses self-reward by comparing the uploader uid with the
		 * current uid, then offers three amounts through Tools.ShowListDialog.
		 */
		private final SourceActivity activity=SourceActivity.this;
		@Override
		public void onClick(View p1)
		{
			if(activity.user_uid.equals(activity.uid)){
				Tools.makeToast(activity,"不能给自己打赏");
			}else{
				// The labels must stay in the same order as the ints array in onItemClick, because
				// the item position indexes both arrays.
				String[] amounts={"1云币","5云币","10云币"};
				Tools.ShowListDialog(activity,true,amounts,"打赏",new RewardAmountClickListener(amounts));
			}
		}

		class RewardAmountClickListener implements AdapterView.OnItemClickListener
		{
			private final RewardClickListener outer=RewardClickListener.this;
			private final String[] amounts;
			
			@Override
			public void onItemClick(AdapterView<?> p1,View p2,int p3,long p4)
			{
				Tools.dismissDialog();
				// Position maps to amount; for example, p3 = 1 picks 5, and amounts[1] supplies
				// its label for the notice.
				int[] ints={1,5,10};
				int money=ints[p3];
				// A local balance check; for example, My_currency 4 allows 1 but not 5 or 10. The
				// server still answers -2 if the balance is short on its side.
				if(outer.activity.My_currency>= money){//云币足够
					Tools.showDialog(outer.activity);
					JSONObject object=new JSONObject();
					try
					{
						// give is the payer, charge is the receiver (the uploader), and currency
						// is the amount, each Base64-encoded.
						object.put("give", Base64.encodeToString(outer.activity.uid.getBytes(), Base64.NO_WRAP));
						object.put("charge", Base64.encodeToString(outer.activity.user_uid.getBytes(), Base64.NO_WRAP));
						object.put("currency",
								   Base64.encodeToString((money + "").getBytes(), Base64.NO_WRAP));
					}
					catch (JSONException ec)
					{
						Tools.makeToast(outer.activity, ec.getMessage());
						Tools.dismissDialog();
					}
					FormBody requestBody=new FormBody.Builder().add("data", 
																	Tools.encode(object.toString())).build();
					OKHttpTool.getInstance().postData("http://" + Tools.getSwLink() +
													  "/users/reward.php",
													  requestBody,new RewardResultCallBack(money,amounts,p3));
				}else{//云币不足
					Tools.makeToast(outer.activity,"您的云币不足哦～");
				}
			}

			RewardAmountClickListener(String[] amounts){
				this.amounts = amounts;
			}
			/**
			 * Maps /users/reward.php codes to toasts. Only code 1 changes state: it deducts
			 * locally and sends the uploader a reward notice. Every handled code also dismisses
			 * the progress dialog.
			 */
			class RewardResultCallBack implements CallBack
			{
				private final RewardAmountClickListener outer=RewardAmountClickListener.this;
				private final int money;
				private final String[] amounts;
				private final int position;

				@Override
				public void onError(Exception e)
				{
					Tools.makeToast(outer.outer.activity,e.getMessage());
					Tools.dismissDialog();
				}

				@Override
				public void onData(String p1)
				{
					try
					{
						JSONObject mJsonObject=new JSONObject(p1);
						switch(mJsonObject.getInt("code")){
							case 1://成功
								Tools.makeToast(outer.outer.activity,"打赏成功");
								Tools.dismissDialog();
								// Mirrors the server-side transfer; for example, 12 minus 5 leaves
								// 7.
								outer.outer.activity.My_currency=outer.outer.activity.My_currency-money;
								Tools.sendMsg(outer.outer.activity.uid,outer.outer.activity.user_uid,
											  "[打赏]<id type=source>" +outer.outer.activity.fid+"</id>"+
											  outer.outer.activity.file_name.getText(),"打赏了"+amounts[position]);
								break;
							case -1://查询失败
								Tools.makeToast(outer.outer.activity,"查询失败");
								Tools.dismissDialog();
								break;
							case -2://云币不足
								Tools.makeToast(outer.outer.activity,"您的云币不足哦");
								Tools.dismissDialog();
								break;
							case -3://查询失败
								Tools.makeToast(outer.outer.activity,"查询失败");
								Tools.dismissDialog();
								break;
							case -4://修改失败
								Tools.makeToast(outer.outer.activity,"修改失败");
								Tools.dismissDialog();
								break;
							}
						}
					catch (JSONException e)
					{
						Tools.makeToast(outer.outer.activity,e.getMessage());
						Tools.dismissDialog();
					}
				}

				RewardResultCallBack(int p1, String[] p2, int p3)
				{
					money = p1;
					amounts = p2;
					position = p3;
				}
			
			}
		}
	}
	
	/**
	 * 下载监听
	 */
	class DownloadClickListener implements View.OnClickListener
	{
		/**
		 * Alternative download handler. Non-VIP users pay price through a type "2" request after
		 * the local balance check. VIP users send a type "1" request that carries no fid.
		 */
		private final SourceActivity activity=SourceActivity.this;
		@Override
		public void onClick(View p1)
		{//判断下载类型
			if(!activity.my_vip){
				if(activity.My_currency<activity.price){//余额不足
					Tools.makeToast(activity,"您的云币不够");
				}else{
					Tools.showDialog(activity);
					Tools.makeToast(activity,"正在下载...");
					File file=new File("/sdcard/云共享/下载/");
					if(!file.isDirectory()){
						file.mkdirs();
					}
					JSONObject object=new JSONObject();
					try
					{
						object.put("fid",Base64.encodeToString(activity.fid.getBytes(),Base64.NO_WRAP));
						object.put("uid",Base64.encodeToString(activity.user_data.getBytes(),Base64.NO_WRAP));
						object.put("price",Base64.encodeToString((activity.price+"").getBytes(),Base64.NO_WRAP));
						object.put("type",Base64.encodeToString("2".getBytes(),Base64.NO_WRAP));
					}
					catch (JSONException ec)
					{
						Tools.makeToast(activity,ec.getMessage());
						activity.finish();
					}
					FormBody requestBody=new FormBody.Builder().add("data",
															Tools.encode(object.toString())).build();
					OKHttpTool.getInstance().postData("http://" + Tools.getSwLink() +
													  "/files/download.php",
													  requestBody,new DownloadCurrencyCallBack());
				}
			}else{//会员下载
				JSONObject object=new JSONObject();
				try
				{
					object.put("type",Base64.encodeToString("1".getBytes(),Base64.NO_WRAP));
				}
				catch (JSONException ec)
				{
					Tools.makeToast(activity,ec.getMessage());
					activity.finish();
				}
				FormBody requestBody=new FormBody.Builder().add("data",
																Tools.encode(object.toString())).build();
				OKHttpTool.getInstance().postData("http://" + Tools.getSwLink() +
												  "/files/download.php",
												  requestBody,new DownloadPermissionCallBack());
			}
		}
		
		/**
		 * Handles the VIP reply. Only code 1 is acted on, and it starts the file transfer from
		 * link.
		 */
		class DownloadPermissionCallBack implements CallBack
		{
			private final DownloadClickListener outer=DownloadClickListener.this;
			
			@Override
			public void onError(Exception e)
			{
				Tools.dismissDialog();
				Tools.makeToast(outer.activity,e.getMessage());
			}
			
			@Override
			public void onData(String p1)
			{
				try
				{
					JSONObject mJsonObject=new JSONObject(p1);
					switch(mJsonObject.getInt("code")){
						case 1://下载文件
							OKHttpTool.getInstance().Download(outer.activity.link,"/sdcard/云共享/下载/",new DownloadPermissionFileCallBack());
							break;
					}
				}
				catch (JSONException e)
				{
					Tools.dismissDialog();
					Tools.makeToast(outer.activity,e.getMessage());
				}
			}
			/**
			 * Completion of the VIP transfer. It updates the count and toasts the path, and it
			 * also subtracts price from My_currency.
			 */
			class DownloadPermissionFileCallBack implements DownloadCallBack
			{
				private final DownloadPermissionCallBack outer=DownloadPermissionCallBack.this;
				@Override
				public void Error(Exception e)
				{
					Tools.dismissDialog();
					Tools.makeToast(outer.outer.activity,e.getMessage());
				}
				@Override
				public void Success(String p1)
				{// 接收成功
					Tools.dismissDialog();
					outer.outer.activity.downloadCountText.setText(String.valueOf(Integer.parseInt(outer.outer.activity.downloadCountText.getText().toString())+1));
					Tools.makeToast(outer.outer.activity,"源码已下载至:" + p1);
					outer.outer.activity.My_currency=outer.outer.activity.My_currency-outer.outer.activity.price;
				}
			}
		}
		
		/**
		 * Handles the paid reply from DownloadClickListener: -1 and -2 fail with a toast, and 1
		 * fetches the file from link.
		 */
		class DownloadCurrencyCallBack implements CallBack
		{
			private final DownloadClickListener outer=DownloadClickListener.this;
			@Override
			public void onError(Exception e)
			{
				Tools.dismissDialog();
				Tools.makeToast(outer.activity,e.getMessage());
			}

			@Override
			public void onData(String p1)
			{
				try
				{
					JSONObject mJsonObject=new JSONObject(p1);
					switch(mJsonObject.getInt("code")){
						case -1:
						case -2:
							Tools.dismissDialog();
							Tools.makeToast(outer.activity,"下载失败");
							break;
						case 1://下载文件
							OKHttpTool.getInstance().Download(outer.activity.link,"/sdcard/云共享/下载/",new DownloadCurrencyFileCallBack());
							break;
					}
				}
				catch (JSONException e)
				{
					Tools.dismissDialog();
					Tools.makeToast(outer.activity,e.getMessage());
				}
			}

			/**
			 * Completion of the paid transfer. It closes the dialog, increments the count, toasts
			 * the path and deducts price.
			 */
			class DownloadCurrencyFileCallBack implements DownloadCallBack
			 {
				 private final DownloadCurrencyCallBack outer=DownloadCurrencyCallBack.this;
				@Override
				public void Error(Exception e)
				{
					Tools.dismissDialog();
					Tools.makeToast(outer.outer.activity,e.getMessage());
				}
				@Override
				public void Success(String p1)
				{// 接收成功
					Tools.dismissDialog();
					outer.outer.activity.downloadCountText.setText(String.valueOf(Integer.parseInt(outer.outer.activity.downloadCountText.getText().toString())+1));
					Tools.makeToast(outer.outer.activity,"源码已下载至:" + p1);
					outer.outer.activity.My_currency=outer.outer.activity.My_currency-outer.outer.activity.price;
				}
			 }
		}
	
	}
	
	/**
	 * 下载监听
	 */
	class DownloadFreeClickListener implements View.OnClickListener
	{
		/**
		 * Same two-branch flow as DownloadClickListener, with its own request fields. Its
		 * callbacks pass user_data to OKHttpTool.Download as the source.
		 */
		private final SourceActivity activity=SourceActivity.this;
		
		@Override
		public void onClick(View p1)
		{//判断下载类型
			if(!activity.my_vip){
				if(activity.My_currency<activity.price){//余额不足
					Tools.makeToast(activity,"您的云币不够");
				}else{
					Tools.showDialog(activity);
					Tools.makeToast(activity,"正在下载...");
					File file=new File("/sdcard/云共享/下载/");
					if(!file.isDirectory()){
						file.mkdirs();
					}
					JSONObject object=new JSONObject();
					try
					{
						object.put("fid",Base64.encodeToString(activity.fid.getBytes(),Base64.NO_WRAP));
						object.put("uid",Base64.encodeToString(activity.link.getBytes(),Base64.NO_WRAP));
						object.put("price",Base64.encodeToString((activity.price+"").getBytes(),Base64.NO_WRAP));
						object.put("type",Base64.encodeToString("2".getBytes(),Base64.NO_WRAP));
					}
					catch (JSONException ec)
					{
						Tools.makeToast(activity,ec.getMessage());
						activity.finish();
					}
					FormBody requestBody=new FormBody.Builder().add("data",
																	Tools.encode(object.toString())).build();
					OKHttpTool.getInstance().postData("http://" + Tools.getSwLink() +
													  "/files/download.php",
													  requestBody,new DownloadFreeCurrencyCallBack());
				}
			}else{//会员下载
				JSONObject object=new JSONObject();
				try
				{
					object.put("type",Base64.encodeToString("1".getBytes(),Base64.NO_WRAP));
				}
				catch (JSONException ec)
				{
					Tools.makeToast(activity,ec.getMessage());
					activity.finish();
				}
				FormBody requestBody=new FormBody.Builder().add("data",
																Tools.encode(object.toString())).build();
				OKHttpTool.getInstance().postData("http://" + Tools.getSwLink() +
												  "/files/download.php",
												  requestBody,new DownloadFreeInfoCallBack());
			}
		}
		
		/**
		 * Handles the VIP-branch reply of DownloadFreeClickListener, acting only on code 1.
		 */
		class DownloadFreeInfoCallBack implements CallBack
		{
			private final DownloadFreeClickListener outer=DownloadFreeClickListener.this;
			
			@Override
			public void onError(Exception e)
			{
				Tools.dismissDialog();
				Tools.makeToast(outer.activity,e.getMessage());
			}
			
			@Override
			public void onData(String p1)
			{
				try
				{
					JSONObject mJsonObject=new JSONObject(p1);
					switch(mJsonObject.getInt("code")){
						case 1://下载文件
							OKHttpTool.getInstance().Download(outer.activity.user_data,"/sdcard/云共享/下载/",new DownloadFreeFileCallBack());
							break;
					}
				}
				catch (JSONException e)
				{
					Tools.dismissDialog();
					Tools.makeToast(outer.activity,e.getMessage());
				}
			}
			/**
			 * Completion callback. It shows the same count increment, toast and price deduction as
			 * the other completion callbacks.
			 */
			class DownloadFreeFileCallBack implements DownloadCallBack
			{
				private final DownloadFreeInfoCallBack outer=DownloadFreeInfoCallBack.this;
				@Override
				public void Error(Exception e)
				{
					Tools.dismissDialog();
					Tools.makeToast(outer.outer.activity,e.getMessage());
				}
				@Override
				public void Success(String p1)
				{// 接收成功
					Tools.dismissDialog();
					outer.outer.activity.downloadCountText.setText(String.valueOf(Integer.parseInt(outer.outer.activity.downloadCountText.getText().toString())+1));
					Tools.makeToast(outer.outer.activity,"源码已下载至:" + p1);
					outer.outer.activity.My_currency=outer.outer.activity.My_currency-outer.outer.activity.price;
				}
			}
		}
		
		/**
		 * Handles the paid-branch reply of DownloadFreeClickListener. Codes -1 and -2 fail, and 1
		 * starts the transfer.
		 */
		class DownloadFreeCurrencyCallBack implements CallBack
		{
			private final DownloadFreeClickListener outer=DownloadFreeClickListener.this;
			@Override
			public void onError(Exception e)
			{
				Tools.dismissDialog();
				Tools.makeToast(outer.activity,e.getMessage());
			}

			@Override
			public void onData(String p1)
			{
				try
				{
					JSONObject mJsonObject=new JSONObject(p1);
					switch(mJsonObject.getInt("code")){
						case -1:
						case -2:
							Tools.dismissDialog();
							Tools.makeToast(outer.activity,"下载失败");
							break;
						case 1://下载文件
							OKHttpTool.getInstance().Download(outer.activity.user_data,"/sdcard/云共享/下载/",new DownloadFreeCurrencyFileCallBack());
							break;
					}
				}
				catch (JSONException e)
				{
					Tools.dismissDialog();
					Tools.makeToast(outer.activity,e.getMessage());
				}
			}

			/**
			 * Completion of that transfer, with the same count, toast and balance updates.
			 */
			class DownloadFreeCurrencyFileCallBack implements DownloadCallBack
			{
				private final DownloadFreeCurrencyCallBack outer=DownloadFreeCurrencyCallBack.this;
				@Override
				public void Error(Exception e)
				{
					Tools.dismissDialog();
					Tools.makeToast(outer.outer.activity,e.getMessage());
				}
				@Override
				public void Success(String p1)
				{// 接收成功
					Tools.dismissDialog();
					outer.outer.activity.downloadCountText.setText(String.valueOf(Integer.parseInt(outer.outer.activity.downloadCountText.getText().toString())+1));
					Tools.makeToast(outer.outer.activity,"源码已下载至:" + p1);
					outer.outer.activity.My_currency=outer.outer.activity.My_currency-outer.outer.activity.price;
				}
			}
		}
	
	}
	
	/**
	 * 下载监听
	 */
	class DownloadChargeClickListener implements View.OnClickListener
	{
		/**
		 * Same branching as DownloadClickListener3: free for VIP users or uncharged files,
		 * otherwise a balance check and then a paid type "2" request with uid and price.
		 */
		private final SourceActivity activity=SourceActivity.this;
		
		@Override
		public void onClick(View p1)
		{//判断下载类型
			if(activity.my_vip||!activity.isCharge){//下载免费文件
				JSONObject object=new JSONObject();
				try
				{
					Tools.showDialog(activity);
					Tools.makeToast(activity,"正在下载...");
					object.put("fid",Base64.encodeToString(activity.fid.getBytes(),Base64.NO_WRAP));
					object.put("type",Base64.encodeToString("1".getBytes(),Base64.NO_WRAP));
				}
				catch(JSONException ec){
					Tools.makeToast(activity,ec.getMessage());
					activity.finish();
				}
				FormBody requestBody=new FormBody.Builder().add("data",
																Tools.encode(object.toString())).build();
				OKHttpTool.getInstance().postData("http://" + Tools.getSwLink() +
												  "/files/download.php",
												  requestBody,new DownloadChargeInfoCallBack());
			}else{//下载付费文件
				if(activity.My_currency<activity.price){//余额不足
					Tools.makeToast(activity,"您的云币不够");
				}else{
					Tools.showDialog(activity);
					Tools.makeToast(activity,"正在下载...");
					File file=new File("/sdcard/云共享/下载/");
					if(!file.isDirectory()){
						file.mkdirs();
					}
					JSONObject object=new JSONObject();
					try
					{
						object.put("fid",Base64.encodeToString(activity.fid.getBytes(),Base64.NO_WRAP));
						object.put("uid",Base64.encodeToString(activity.uid.getBytes(),Base64.NO_WRAP));
						object.put("price",Base64.encodeToString((activity.price+"").getBytes(),Base64.NO_WRAP));
						object.put("type",Base64.encodeToString("2".getBytes(),Base64.NO_WRAP));
					}
					catch (JSONException ec)
					{
						Tools.makeToast(activity,ec.getMessage());
						activity.finish();
					}
					FormBody requestBody=new FormBody.Builder().add("data",
																	Tools.encode(object.toString())).build();
					OKHttpTool.getInstance().postData("http://" + Tools.getSwLink() +
													  "/files/download.php",
													  requestBody,new DownloadChargeCurrencyCallBack());
				}
			}
		}
		
		/**
		 * Free-path reply. Code 1 starts the file transfer from link, and the completion callback
		 * also deducts price.
		 */
		class DownloadChargeInfoCallBack implements CallBack
		{
			private final DownloadChargeClickListener outer=DownloadChargeClickListener.this;
			@Override
			public void onError(Exception e)
			{
				Tools.dismissDialog();
				Tools.makeToast(outer.activity,e.getMessage());
			}
			
			@Override
			public void onData(String p1)
			{
				try
				{
					JSONObject mJsonObject=new JSONObject(p1);
					switch(mJsonObject.getInt("code")){
						case 1://下载文件
							OKHttpTool.getInstance().Download(outer.activity.link,"/sdcard/云共享/下载/",new DownloadChargeFileCallBack());
							break;
					}
				}
				catch (JSONException e)
				{
					Tools.dismissDialog();
					Tools.makeToast(outer.activity,e.getMessage());
				}
			}
			class DownloadChargeFileCallBack implements DownloadCallBack
			{
				private final DownloadChargeInfoCallBack outer=DownloadChargeInfoCallBack.this;
				@Override
				public void Error(Exception e)
				{
					Tools.dismissDialog();
					Tools.makeToast(outer.outer.activity,e.getMessage());
				}
				@Override
				public void Success(String p1)
				{// 接收成功
					Tools.dismissDialog();
					outer.outer.activity.downloadCountText.setText(String.valueOf(Integer.parseInt(outer.outer.activity.downloadCountText.getText().toString())+1));
					Tools.makeToast(outer.outer.activity,"源码已下载至:" + p1);
					outer.outer.activity.My_currency=outer.outer.activity.My_currency-outer.outer.activity.price;
				}
			}
		}
		/**
		 * Paid-path reply. Codes -1 and -2 fail with a toast, and 1 downloads from link.
		 */
		class DownloadChargeCurrencyCallBack implements CallBack
		{
			private final DownloadChargeClickListener outer=DownloadChargeClickListener.this;
			@Override
			public void onError(Exception e)
			{
				Tools.dismissDialog();
				Tools.makeToast(outer.activity,e.getMessage());
			}

			@Override
			public void onData(String p1)
			{
				try
				{
					JSONObject mJsonObject=new JSONObject(p1);
					switch(mJsonObject.getInt("code")){
						case -1:
						case -2:
							Tools.dismissDialog();
							Tools.makeToast(outer.activity,"下载失败");
							break;
						case 1://下载文件
							OKHttpTool.getInstance().Download(outer.activity.link,"/sdcard/云共享/下载/",new DownloadChargeCurrencyFileCallBack());
							break;
					}
				}
				catch (JSONException e)
				{
					Tools.dismissDialog();
					Tools.makeToast(outer.activity,e.getMessage());
				}
			}
			
			/**
			 * Paid-path completion, updating the count, the toast and the local balance.
			 */
			class DownloadChargeCurrencyFileCallBack implements DownloadCallBack
			{
				private final DownloadChargeCurrencyCallBack outer=DownloadChargeCurrencyCallBack.this;
				@Override
				public void Error(Exception e)
				{
					Tools.dismissDialog();
					Tools.makeToast(outer.outer.activity,e.getMessage());
				}
				@Override
				public void Success(String p1)
				{// 接收成功
					Tools.dismissDialog();
					outer.outer.activity.downloadCountText.setText(String.valueOf(Integer.parseInt(outer.outer.activity.downloadCountText.getText().toString())+1));
					Tools.makeToast(outer.outer.activity,"源码已下载至:" + p1);
					outer.outer.activity.My_currency=outer.outer.activity.My_currency-outer.outer.activity.price;
				}
			}
		}
	
	}
	
	/**
	 * 写评论监听
	 */
	class CommentDialogOpenListener implements View.OnClickListener
	{
		/**
		 * Opens the page4 layout as a comment dialog. Its button posts to /files/send.php rather
		 * than /comment/send.php.
		 */
		private final SourceActivity activity=SourceActivity.this;
		@Override
		public void onClick(View p1)
		{// 打开评论对话框
			View view=LayoutInflater.from(activity).inflate(R.layout.page4,null);
			AlertDialog alertDialog=new AlertDialog.Builder(activity).setView(view).create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			alertDialog.getWindow().setBackgroundDrawable(null);
			ButtonView buttonView=view.findViewById(R.id.page4TextView4);
			EditTextView ev=view.findViewById(R.id.page4TextView3);
			//--------------------------------------------
			buttonView.setClick(new CommentSendClickListener(ev,alertDialog));
		}

		class CommentSendClickListener implements View.OnClickListener
		{
			private final CommentDialogOpenListener outer=CommentDialogOpenListener.this;
			private final EditTextView ev;
			private final AlertDialog dialog;

			@Override
			public void onClick(View p1)
			{
				// Treats a null getValue() as no input. The request is only built in the else
				// branch.
				if (ev.getValue() == null)
				{
					Tools.makeToast(outer.activity, "请输入评论内容");
				}
				else
				{
					JSONObject object=new JSONObject();
					try
					{
						object.put("uid", Base64.encodeToString(outer.activity.link.getBytes(), Base64.NO_WRAP));
						object.put("fid", Base64.encodeToString(outer.activity.fid.getBytes(), Base64.NO_WRAP));
						object.put("text", Base64.encodeToString(ev.getValue().getBytes(), Base64.NO_WRAP));
					}
					catch (JSONException ec)
					{
						dialog.dismiss();
						Tools.makeToast(outer.activity, ec.getMessage());
					}
					FormBody requestBody=new FormBody.Builder().add("data", 
																	Tools.encode(object.toString())).build();
					OKHttpTool.getInstance().postData("http://" + Tools.getSwLink() +
													  "/files/send.php",
													  requestBody,new CommentSendResultCallBack(dialog,ev));
				}
			}
	
			CommentSendClickListener(EditTextView p1, AlertDialog p2)
			{
				ev = p1;
				dialog = p2;
			}
			/**
			 * Same code handling as the other comment callbacks: 1 refreshes, -2 and -3 fail, and
			 * -1 finishes the activity.
			 */
			class CommentSendResultCallBack implements CallBack
			{
				private final CommentSendClickListener outer=CommentSendClickListener.this;
			 	private final AlertDialog dialog;
				private final EditTextView ev;
				@Override
				public void onError(Exception e)
				{
					dialog.dismiss();
					Tools.makeToast(outer.outer.activity,e.getMessage());
				}
	
				@Override
				public void onData(String p1)
				{
					try
					{
						JSONObject mJsonObject=new JSONObject(p1);
						switch (mJsonObject.getInt("code"))
						{
							case 1:
								dialog.dismiss();
								Tools.makeToast(outer.outer.activity, "发表成功");
								outer.outer.activity.getDetails();
								outer.outer.activity.commentAdapter.notifyDataSetChanged();
								// Sends the notice only when the two compared ids differ, with the
								// file name in the title.
								if(!outer.outer.activity.uid.equals(outer.outer.activity.link)){
									Tools.sendMsg(outer.outer.activity.link,outer.outer.activity.uid,
												  "[回复]"+outer.outer.activity.file_name.getText(),ev.getValue());
								}
								break;
							case -2:
							case -3:
								dialog.dismiss();
								Tools.makeToast(outer.outer.activity, "发表失败");
								break;
							case -1:
								dialog.dismiss();
								Tools.makeToast(outer.outer.activity, "源码已被删除");
								outer.outer.activity.finish();
								break;
						}
					}
					catch (JSONException e)
					{
						dialog.dismiss();
						Tools.makeToast(outer.outer.activity, e.getMessage());
					}
				}

				CommentSendResultCallBack(AlertDialog p1, EditTextView p2)
				{
					dialog = p1;
					ev = p2;
				}
		
			}

		}
	
	}

	/**
	 * 评论列表监听
	 */
	class CommentListDialogListener implements View.OnClickListener
	{
		//-----------------全局变量
		private final SourceActivity activity=SourceActivity.this;
		
		/**
		 * Opens the activity_write layout as a bottom-animated comment panel that lists the shared
		 * comments, shows their count, and supports closing, dragging down, long-press delete and
		 * a nested input dialog.
		 */
		@Override
		public void onClick(View p1)
		{
			View view=LayoutInflater.from(activity).inflate(R.layout.activity_write,null);
			AlertDialog alertDialog=new AlertDialog.Builder(activity).setView(view).create();
			alertDialog.show();
			// Sets a bottom-entry window animation, then wraps the window to its content and drops
			// the default background, as the other dialogs here do.
			alertDialog.getWindow().setWindowAnimations(R.style.AnimBottom);
			alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			alertDialog.getWindow().setBackgroundDrawable(null);
			ImageView close=view.findViewById(R.id.activitywriteFontIconView2);
			ListView list=view.findViewById(R.id.activitywriteLinearLayout2);
			TextView count=view.findViewById(R.id.activitywriteFontIconView3);
			RelativeLayout rt=view.findViewById(R.id.activitywriteLinearLayout1);
			// The panel's parent closes the dialog on tap, while rt itself takes the drag gesture
			// that can also close it.
			ViewGroup vr=(ViewGroup) rt.getParent();
			vr.setOnClickListener(new CommentListDismissListener(alertDialog));
			rt.setOnTouchListener(new CommentListDragTouchListener(rt,alertDialog));
			list.setOnItemLongClickListener(new CommentListLongClickListener(count));
			RelativeLayout pass=view.findViewById(R.id.activitywriteFontIconView4);
			// Replaces the activity's commentAdapter with one bound to this dialog's list. Both
			// adapters wrap the same comments list, and later notifyDataSetChanged calls reach
			// this newer adapter.
			commentAdapter=new CommentAdapter(activity,comments);
			commentAdapter.notifyDataSetChanged();
			list.setAdapter(commentAdapter);
			// The count label reflects comments at the moment the panel opens. The delete callback
			// rewrites it after each removal.
			count.setText("全部" +comments.size() +"条评论");
			pass.setOnClickListener(new PassChangeDialogOpenListener(alertDialog));
			close.setOnClickListener(new CommentListCloseListener(alertDialog));

		}
		
		class CommentListCloseListener implements View.OnClickListener
		{
			private final CommentListDialogListener outer=CommentListDialogListener.this;
			private final AlertDialog dialog;

			@Override
			public void onClick(View p1)
			{
				dialog.dismiss();
			}

			CommentListCloseListener(AlertDialog p1)
			{
				dialog = p1;
			}
		}


		
		/**
		 * Opens a pass_change dialog on top of the comment panel. It keeps the panel dialog so
		 * that a successful submit can close both.
		 */
		class PassChangeDialogOpenListener implements View.OnClickListener
		{
			private final CommentListDialogListener outer=CommentListDialogListener.this;
			private final AlertDialog dialog;
		
			@Override
			public void onClick(View p1)
			{
				View view=LayoutInflater.from(activity).inflate(R.layout.pass_change,null);
				AlertDialog alertDialog=new AlertDialog.Builder(activity).setView(view).create();
				alertDialog.show();
				alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				alertDialog.getWindow().setBackgroundDrawable(null);
				ButtonView buttonView=view.findViewById(R.id.page4LinearLayout5);
				EditTextView ev=view.findViewById(R.id.page4LinearLayout4);
				//--------------------------------------------
				buttonView.setClick(new PassChangeSubmitListener(ev,alertDialog,dialog));
			}
		
			PassChangeDialogOpenListener(AlertDialog p1)
			{
				dialog = p1;
			}
			/**
			 * Submits the pass_change input to /files/send.php. dialog1 is the input dialog and
			 * dialog is the underlying comment panel.
			 */
			class PassChangeSubmitListener implements View.OnClickListener
			{
				private final PassChangeDialogOpenListener outer=PassChangeDialogOpenListener.this;
				private final EditTextView ev;
				private final AlertDialog dialog1;
				private final AlertDialog dialog;
			
				@Override
				public void onClick(View p1)
				{
					if (ev.getValue() == null)
					{
						Tools.makeToast(outer.outer.activity, "请输入评论内容");
					}
					else
					{
						JSONObject object=new JSONObject();
						try
						{
							object.put("uid", Base64.encodeToString(outer.outer.activity.user_data.getBytes(), Base64.NO_WRAP));
							object.put("fid", Base64.encodeToString(outer.outer.activity.fid.getBytes(), Base64.NO_WRAP));
							object.put("text", Base64.encodeToString(ev.getValue().getBytes(), Base64.NO_WRAP));
						}
						catch (JSONException ec)
						{
							dialog1.dismiss();
							Tools.makeToast(outer.outer.activity, ec.getMessage());
						}
						FormBody requestBody=new FormBody.Builder().add("data", 
																		Tools.encode(object.toString())).build();
						OKHttpTool.getInstance().postData("http://" + Tools.getSwLink() +
														  "/files/send.php",
														  requestBody,new PassChangeResultCallBack(dialog1,dialog,ev));
					}
				}
			
				PassChangeSubmitListener(EditTextView p1, AlertDialog p2, AlertDialog p3)
				{
					ev = p1;
					dialog1 = p2;
					dialog = p3;
				}
				
				/**
				 * On code 1 it closes both dialogs and refreshes. On failure or an error it closes
				 * only the input dialog, so the panel stays open.
				 */
				class PassChangeResultCallBack implements CallBack
				{
					private final PassChangeSubmitListener outer=PassChangeSubmitListener.this;	
					private final AlertDialog dialog1;
					private final AlertDialog dialog;
					private final EditTextView ev;
					@Override
					public void onError(Exception e)
					{
						dialog1.dismiss();
						Tools.makeToast(outer.outer.outer.activity,e.getMessage());
					}
					
					@Override
					public void onData(String p1)
					{
						try
						{
							JSONObject mJsonObject=new JSONObject(p1);
							switch (mJsonObject.getInt("code"))
							{
								case 1:
									dialog1.dismiss();
									// The panel is closed as well because its adapter and count
									// label would otherwise show the list as it was before the
									// refresh.
									dialog.dismiss();
									Tools.makeToast(outer.outer.outer.activity, "发表成功");
									outer.outer.outer.activity.getDetails();
									outer.outer.outer.activity.commentAdapter.notifyDataSetChanged();
									if(!outer.outer.outer.activity.link.equals(outer.outer.outer.activity.user_data)){
										Tools.sendMsg(outer.outer.outer.activity.user_data,outer.outer.outer.activity.link,
													  "[回复]"+outer.outer.outer.activity.file_name.getText(),ev.getValue());
									}
									break;
								case -2:
								case -3:
									dialog1.dismiss();
									Tools.makeToast(outer.outer.outer.activity, "发表失败");
									break;
								case -1:
									dialog1.dismiss();
									Tools.makeToast(outer.outer.outer.activity, "源码已被删除");
									outer.outer.outer.activity.finish();
									break;
							}
						}
						catch (JSONException e)
						{
							dialog1.dismiss();
							Tools.makeToast(outer.outer.outer.activity,e.getMessage());
						}
					}

					PassChangeResultCallBack(AlertDialog p1, AlertDialog p2, EditTextView p3)
					{
						dialog1 = p1;
						dialog = p2;
						ev = p3;
					}
				
				}
			}
		}
		
		/**
		 * Long-press in the panel list. It offers deletion only when the comment's user uid equals
		 * the compared value, and it keeps the count view so the label can be updated after a
		 * delete.
		 */
		class CommentListLongClickListener implements AdapterView.OnItemLongClickListener
		{
			private final CommentListDialogListener outer=CommentListDialogListener.this;
			private final TextView countText;
	
			@Override
			public boolean onItemLongClick(AdapterView<?> p1,View p2,int p3,long p4)
			{
				Comment comment=comments.get(p3);
				try
				{
					if (new JSONObject(comment.getUser()).getString("uid").equals(outer.activity.user_data))
					{
						AlertDialog alertDialog=new AlertDialog.Builder(outer.activity).setTitle("提醒")
							.setMessage("是否删除此评论").setNeutralButton("取消", null).create();
						alertDialog.setButton("确定", new CommentListDeleteConfirmListener(alertDialog, p3,countText));
						alertDialog.show();
					}
				}
				catch (JSONException e)
				{
					Tools.makeToast(outer.activity,e.getMessage());
				}
				return true;
			}
	
			CommentListLongClickListener(TextView p1)
			{
				countText = p1;
			}
			/**
			 * Posts the cid of the comment at the captured position to /files/comment_delete.php.
			 */
			class CommentListDeleteConfirmListener implements DialogInterface.OnClickListener
			{
				private final CommentListLongClickListener outer=CommentListLongClickListener.this;
				private final AlertDialog dialog;
				private final int position;
				private final TextView countText;

				@Override
				public void onClick(DialogInterface p1,int p2)
				{
					dialog.dismiss();
					JSONObject object=new JSONObject();
					try
					{
						object.put("cid", Base64.encodeToString(comments.get(position).getCid().getBytes(), Base64.NO_WRAP));
					}
					catch (JSONException e)
					{
						Tools.makeToast(outer.outer.activity,e.getMessage());
					}
					FormBody requestBody=new FormBody.Builder().add("data",
																	Tools.encode(object.toString())).build();
					OKHttpTool.getInstance().postData("http://" + Tools.getSwLink() +
													  "/files/comment_delete.php",
													  requestBody,new CommentListDeleteResultCallBack(position,countText));
				}

				CommentListDeleteConfirmListener(AlertDialog p1, int p2, TextView p3)
				{
					dialog = p1;
					position = p2;
					countText = p3;
				}
				/**
				 * On code 1 it removes the item locally rather than refetching. For example, with
				 * 3 comments, removing position 1 leaves 2, and the label shows that count of 2.
				 */
				class CommentListDeleteResultCallBack implements CallBack
				{
					private final CommentListDeleteConfirmListener outer=CommentListDeleteConfirmListener.this;
					private final int position;
					private final TextView countText;
	
					@Override
					public void onError(Exception e)
					{
					}
					
					@Override
					public void onData(String p1)
					{
						try
						{
							JSONObject mJsonObject=new JSONObject(p1);
							if(mJsonObject.getInt("code")==1){
								outer.outer.outer.activity.comments.remove(position);
								outer.outer.outer.activity.commentAdapter.notifyDataSetChanged();
								countText.setText("全部" +outer.outer.outer.activity.comments.size() +"条评论");
								Tools.makeToast(outer.outer.outer.activity,"删除成功");
							}else{
								Tools.makeToast(outer.outer.outer.activity,"删除失败");
							}
						}
						catch (JSONException e)
						{
							Tools.makeToast(outer.outer.outer.activity,e.getMessage());
						}
					}

					CommentListDeleteResultCallBack(int p1, TextView p2)
					{
						position = p1;
						countText = p2;
					}
				}
			}
		}
		
		/**
		 * Drag-to-dismiss for the panel. ACTION_DOWN records the finger offset and the parent
		 * height; ACTION_MOVE shifts rt's top margin and closes the dialog once the drag passes
		 * one third of the parent height.
		 */
		class CommentListDragTouchListener implements View.OnTouchListener
		{
			private final CommentListDialogListener outer=CommentListDialogListener.this;
			private final RelativeLayout rt;
			private final AlertDialog dialog;
	
			@Override
			public boolean onTouch(View p1,MotionEvent p2)
			{
				int action=p2.getAction();//获取事件
				int evY=(int) p2.getRawY();
				if(action==MotionEvent.ACTION_DOWN){
					// The cast requires rt's layout params to be LinearLayout.LayoutParams,
					// meaning its parent must be a LinearLayout. Any other parent throws
					// ClassCastException.
					ViewGroup.MarginLayoutParams lp=(LinearLayout.LayoutParams)rt.getLayoutParams();
					// Subtracting the current top margin keeps the panel under the finger; for
					// example, touching at raw Y 500 with margin 0 stores 500.
					outer.activity.dragStartY=evY-lp.topMargin;//获取控件坐标
					if(rt.getParent()!=null){
						ViewGroup vr=(ViewGroup)rt.getParent();
						outer.activity.dragHeight=vr.getHeight();//获取父元素高度
					}
				}else if(action==MotionEvent.ACTION_MOVE){
					ViewGroup.MarginLayoutParams lp=(LinearLayout.LayoutParams)rt.getLayoutParams();
					int top=evY-outer.activity.dragStartY;//计算获取当前坐标
					// Clamps upward drags to a margin of 0. For example, with dragHeight 900 and
					// dragStartY 500, a finger at 820 gives top 320, which is over 300, so the
					// dialog is dismissed; a finger at 400 gives -100, which becomes 0.
					if(top<0){//临界值
						top=0;
					}else if(top>outer.activity.dragHeight){
						dialog.dismiss();
					}else if(top>outer.activity.dragHeight/3){//拖动超过三分之一时关闭
						dialog.dismiss();
					}
					lp.topMargin=top;//设置坐标
					rt.setLayoutParams(lp);
				}
				// Returning true consumes ACTION_DOWN, which is what keeps the later ACTION_MOVE
				// events coming to this listener.
				return true;
			}
	
			CommentListDragTouchListener(RelativeLayout p1, AlertDialog p2)
			{
				rt = p1;
				dialog = p2;
			}
		}
		
		/**
		 * Tap on the panel's parent view, which closes the panel dialog.
		 */
		class CommentListDismissListener implements View.OnClickListener
		{
			private final CommentListDialogListener outer=CommentListDialogListener.this;
			private final AlertDialog dialog;
	
			@Override
			public void onClick(View p1)
			{
				dialog.dismiss();
			}
	
			CommentListDismissListener(AlertDialog p1)
			{
				dialog = p1;
			}
		}
	}
	
	/**
	 * 获取详细信息
	 */
	private class SourceDetailsCallBack implements CallBack
	{
		/**
		 * Parses the /files/details.php reply. Any network error, JSON error or code -1 shows a
		 * toast and finishes the activity, so the page never stays half-filled with an open
		 * dialog.
		 */
		private final SourceActivity activity=SourceActivity.this;
		@Override
		public void onError(Exception e)
		{
			Tools.makeToast(activity,e.getMessage());
			activity.finish();
		}

		@Override
		public void onData(String p1)
		{
			try
			{
				JSONObject mJsonObject=new JSONObject(p1);
				// Code -1 is the only value treated as a missing entry; every other code is parsed
				// as details.
				if(mJsonObject.getInt("code")!=-1){
					// Cleared first so that repeated getDetails calls after posting or deleting
					// rebuild the list instead of adding duplicates.
					activity.comments.clear();
					JSONObject details=new JSONObject(mJsonObject.getString("details"));
					activity.file_name.setText(details.getString("name"));
					activity.timeText.setText(mJsonObject.getString("time"));
					// For sizes under 1 MiB the label is whole KB and price is 1; for example,
					// 512000 bytes shows "500KB". Otherwise the MB value is floored; for example,
					// 5500000 bytes gives 5, so "5MB" and price 5.
					if(details.getInt("size")<1024*1024){
						activity.sizeText.setText(""+details.getInt("size")/1024+"KB");
						activity.price=1;
					}else{
						activity.price=(int)(details.getInt("size")/(1024*1024));
						activity.sizeText.setText(""+details.getInt("size")/(1024*1024)+"MB");
					}
					// A charged file shows the free label to VIP users and the price to everyone
					// else. An uncharged file always shows the free label.
					if(mJsonObject.getBoolean("charge")){//收费
						if(activity.my_vip){
							activity.download.setText("免费下载");
						}else{
							activity.download.setText(activity.price+"云币");
						}
					}else{//免费
						activity.download.setText("免费下载");
					}
					activity.isCharge=mJsonObject.getBoolean("charge");
					activity.downloadCountText.setText(mJsonObject.getString("download"));
					activity.introText.setText(mJsonObject.getString("introduce"));
					// "type" arrives as a string and is parsed and used as an index into
					// typeNames.
					activity.typeText.setText(activity.typeNames[Integer.parseInt(mJsonObject.getString("type"))]);
					JSONObject img=new JSONObject(mJsonObject.getString("img"));
					Glide.with(activity).load(img.getString("one")).error(R.drawable.picture_error).into(activity.previewImageOne);
					Glide.with(activity).load(img.getString("two")).error(R.drawable.picture_error).into(activity.previewImageTwo);
					Glide.with(activity).load(img.getString("three")).error(R.drawable.picture_error).into(activity.previewImageThree);
					activity.image_arr.add(img.getString("one"));
					activity.image_arr.add(img.getString("two"));
					activity.image_arr.add(img.getString("three"));
					// "user_data" is itself JSON text. It supplies the uploader uid, name, avatar,
					// honor and VIP badge.
					JSONObject user=new JSONObject(mJsonObject.getString("user_data"));
					activity.user_uid=user.getString("uid");
					activity.user_name.setText(user.getString("username"));
					Glide.with(activity).load(user.getString("avatar")).error(R.drawable.ic_launcher).into(activity.avatar);
					// The placeholder honor value selects the plain badge type. Anything else is
					// shown as text on type 2.
					if(user.getString("honor").equals("无")){
						activity.honor.setType(1);
					}else{
						activity.honor.setType(2);
						activity.honor.setText(user.getString("honor"));
					}
					if(!user.getBoolean("vip")){
						activity.vip.setVisibility(View.GONE);
					}else{
						activity.vip.setVisibility(View.VISIBLE);
					}
					// Stored as the re-serialized JSON text of the uploader object, not as a
					// single id.
					activity.user_data=user.toString();
					activity.link=details.getString("link");
					JSONArray comments=new JSONArray(mJsonObject.getString("comment"));
					// Iterates from the end of the array, so the last server entry is shown first
					// and each floor number equals its array position plus one. For example, with
					// 3 comments the first list item gets "3楼" from index 2.
					for(int i=comments.length();i>0;i--){
						JSONObject comment=comments.getJSONObject(i-1);
						Comment cm=new Comment(comment.getString("user"),comment.getString("text"),
											   comment.getString("time")+" | "+i+"楼",
											   comment.getString("cid"));
						activity.comments.add(cm);
					}
					activity.commentAdapter.notifyDataSetChanged();
					// Closes the progress dialog opened by getDetails; this is the only success
					// path that does so.
					Tools.dismissDialog();
				}else{
					Tools.makeToast(activity,"源码不存在");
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
	 * 获取详细信息
	 */
	private void getDetails(){
		// Shows the progress dialog, posts the Base64 fid to /files/details.php and lets
		// SourceDetailsCallBack fill the page. It is called from onCreate and after every
		// successful comment post, reply or main-list delete.
		Tools.showDialog(this);
		JSONObject data=new JSONObject();
		try
		{
			data.put("fid",Base64.encodeToString(fid.getBytes(),Base64.NO_WRAP));
		}
		catch (JSONException ec)
		{
			Tools.makeToast(this,ec.getMessage());
			finish();
		}
		FormBody formBody=new FormBody.Builder().add("data",
													 Tools.encode(data.toString())).build();
		OKHttpTool.getInstance().postData("http://" + Tools.getSwLink() +
										  "/files/details.php",
										  formBody,new SourceDetailsCallBack());
	}
	
	/**
	 * 生命周期函数
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Views and the adapter are bound before getDetails, because SourceDetailsCallBack writes
		// to these fields and calls commentAdapter.notifyDataSetChanged.
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_source);
		getWindow().setNavigationBarColor(Color.parseColor("#F2F2F2"));
		getWindow().setStatusBarColor(Color.parseColor("#FFFFFF"));
		// A light status-bar flag gives dark status icons, which stay readable on the white status
		// bar set above.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		back=findViewById(R.id.activitysourceImageView1);
		report=findViewById(R.id.activitysourceTextView1);
		honor=findViewById(R.id.activitysourceHonorView1);
		file_name=findViewById(R.id.activitysourceTextView2);
		timeText=findViewById(R.id.activitysourceTextView3);
		sizeText=findViewById(R.id.activitysourceTextView4);
		typeText=findViewById(R.id.activitysourceTextView5);
		downloadCountText=findViewById(R.id.activitysourceTextView6);
		avatar=findViewById(R.id.activitysourceImageView2);
		user_name=findViewById(R.id.activitysourceTextView7);
		introText=findViewById(R.id.activitysourceTextView8);
		previewImageOne=findViewById(R.id.activitysourceImageView3);
		previewImageTwo=findViewById(R.id.activitysourceImageView4);
		previewImageThree=findViewById(R.id.activitysourceImageView5);
		download=findViewById(R.id.activitysourceRelativeLayout2);
		send=findViewById(R.id.activitysourceRelativeLayout3);
		vip=findViewById(R.id.activitysourceImageView7);
		reward=findViewById(R.id.activitysourceImageView8);
		list=findViewById(R.id.activitysourceNoScrollListView1);
		// The main list gets its adapter over the shared comments list before any data arrives, so
		// the refill in SourceDetailsCallBack only needs a notify.
		commentAdapter=new CommentAdapter(this,comments);
		list.setAdapter(commentAdapter);
		//----------------------初始化各项信息
		fid=getIntent().getStringExtra("fid");
		uid=getIntent().getStringExtra("uid");
		// With no "currency" extra the balance is 0, so every paid path stops at the local balance
		// check unless the price is 0.
		My_currency=getIntent().getIntExtra("currency",0);
		my_vip=getIntent().getBooleanExtra("vip",false);
		// Starts the asynchronous detail load. Listeners that read user_uid or link rely on its
		// reply having arrived.
		getDetails();
		//-------------------------------------------
		previewImageOne.setOnClickListener(this);
		previewImageTwo.setOnClickListener(this);
		previewImageThree.setOnClickListener(this);
		list.setOnItemClickListener(new CommentItemClickListener());
		list.setOnItemLongClickListener(new CommentDeleteLongClickListener());
		reward.setOnClickListener(new RewardClickListener());
		// The download button receives DownloadClickListener3 through ButtonView.setClick.
		download.setClick(new DownloadClickListener3());
		send.setOnClickListener(new CommentSendDialogListener());
		back.setOnClickListener(new ActivityFinishListener());
	}
	
	//----------------弹窗类
	/**
	 * 文件评论栏对话框
	 */
	private class CommentListDialogListener2 implements View.OnClickListener{
		//-----------------全局变量
		private final SourceActivity activity=SourceActivity.this;	
		
		@Override
		public void onClick(View p1)
		{
			// Second version of the comment panel. It works like CommentListDialogListener but
			// looks up its views under different ids and uses the numbered "2" helper classes.
			View view=LayoutInflater.from(activity).inflate(R.layout.activity_write,null);
			AlertDialog alertDialog=new AlertDialog.Builder(activity).setView(view).create();
			alertDialog.show();
			alertDialog.getWindow().setWindowAnimations(R.style.AnimBottom);
			alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			alertDialog.getWindow().setBackgroundDrawable(null);
			ImageView close=view.findViewById(R.id.activitywriteFontIconView3);
			TextView t=view.findViewById(R.id.activitywriteLinearLayout2);
			ListView list=view.findViewById(R.id.activitywriteFontIconView4);
			RelativeLayout rt=view.findViewById(R.id.activitywriteFontIconView1);
			ViewGroup vr=(ViewGroup) rt.getParent();
			vr.setOnClickListener(new CommentListDismissListener2(alertDialog));
			rt.setOnTouchListener(new CommentListDragTouchListener2(rt,alertDialog));
			list.setOnItemLongClickListener(new CommentListLongClickListener2(t));
			RelativeLayout pass=view.findViewById(R.id.activitywriteFontIconView5);
			// Rebinds the activity-wide commentAdapter to this panel's list, with the same effect
			// on later notifications as in CommentListDialogListener.
			activity.commentAdapter=new CommentAdapter(activity,activity.comments);
			activity.commentAdapter.notifyDataSetChanged();
			list.setAdapter(activity.commentAdapter);
			t.setText("全部" +activity.comments.size() +"条评论");
			pass.setOnClickListener(new PassChangeDialogOpenListener2(alertDialog));
			close.setOnClickListener(new CommentListCloseListener2(alertDialog));

		}
		class CommentListDismissListener2 implements View.OnClickListener
		{
			private final CommentListDialogListener2 outer=CommentListDialogListener2.this;
			private final AlertDialog dialog;

			@Override
			public void onClick(View p1)
			{
				dialog.dismiss();
			}

			CommentListDismissListener2(AlertDialog p1)
			{
				dialog = p1;
			}
		}
		/**
		 * Same drag-to-dismiss rules as CommentListDragTouchListener, sharing the activity's
		 * dragStartY and dragHeight fields.
		 */
		class CommentListDragTouchListener2 implements View.OnTouchListener
		{
			private final CommentListDialogListener2 outer=CommentListDialogListener2.this;
			private final RelativeLayout rt;
			private final AlertDialog dialog;

			@Override
			public boolean onTouch(View p1,MotionEvent p2)
			{
				int action=p2.getAction();//获取事件
				int evY=(int) p2.getRawY();
				if(action==MotionEvent.ACTION_DOWN){
					ViewGroup.MarginLayoutParams lp=(LinearLayout.LayoutParams)rt.getLayoutParams();
					outer.activity.dragStartY=evY-lp.topMargin;//获取控件坐标
					if(rt.getParent()!=null){
						ViewGroup vr=(ViewGroup)rt.getParent();
						outer.activity.dragHeight=vr.getHeight();//获取父元素高度
					}
				}else if(action==MotionEvent.ACTION_MOVE){
					ViewGroup.MarginLayoutParams lp=(LinearLayout.LayoutParams)rt.getLayoutParams();
					int top=evY-outer.activity.dragStartY;//计算获取当前坐标
					if(top<0){//临界值
						top=0;
					}else if(top>outer.activity.dragHeight){
						dialog.dismiss();
					}else if(top>outer.activity.dragHeight/3){//拖动超过三分之一时关闭
						dialog.dismiss();
					}
					lp.topMargin=top;//设置坐标
					rt.setLayoutParams(lp);
				}
				return true;
			}

			CommentListDragTouchListener2(RelativeLayout p1, AlertDialog p2)
			{
				rt = p1;
				dialog = p2;
			}
		}class CommentListLongClickListener2 implements AdapterView.OnItemLongClickListener
		{
			private final CommentListDialogListener2 outer=CommentListDialogListener2.this;
			private final TextView countText;

			@Override
			public boolean onItemLongClick(AdapterView<?> p1,View p2,int p3,long p4)
			{
				Comment comment=outer.activity.comments.get(p3);
				try
				{
					if (new JSONObject(comment.getUser()).getString("uid").equals(outer.activity.link))
					{
						AlertDialog alertDialog=new AlertDialog.Builder(outer.activity).setTitle("提醒")
							.setMessage("是否删除此评论").setNeutralButton("取消", null).create();
						alertDialog.setButton("确定", new CommentListDeleteConfirmListener2(alertDialog, p3,countText));
						alertDialog.show();
					}
				}
				catch (JSONException e)
				{
					Tools.makeToast(outer.activity,e.getMessage());
				}
				return true;
			}
	
			CommentListLongClickListener2(TextView p1)
			{
				countText = p1;
			}
			/**
			 * Posts the captured comment's cid to /files/comment_delete.php and passes the
			 * position and count view on to the result callback.
			 */
			class CommentListDeleteConfirmListener2 implements DialogInterface.OnClickListener
			{
				private final CommentListLongClickListener2 outer=CommentListLongClickListener2.this;
				private final AlertDialog dialog;
				private final int position;
				private final TextView countText;

				@Override
				public void onClick(DialogInterface p1,int p2)
				{
					dialog.dismiss();
					JSONObject object=new JSONObject();
					try
					{
						object.put("cid", Base64.encodeToString(outer.outer.activity.comments.get(position).getCid().getBytes(), Base64.NO_WRAP));
					}
					catch (JSONException e)
					{
						Tools.makeToast(outer.outer.activity,e.getMessage());
					}
					FormBody requestBody=new FormBody.Builder().add("data",
																	Tools.encode(object.toString())).build();
					OKHttpTool.getInstance().postData("http://" + Tools.getSwLink() +
													  "/files/comment_delete.php",
													  requestBody,new CommentListDeleteResultCallBack2(position,countText));
				}

				CommentListDeleteConfirmListener2(AlertDialog p1, int p2, TextView p3)
				{
					dialog = p1;
					position = p2;
					countText = p3;
				}
				/**
				 * On code 1 it removes the comment at the captured position from the shared list,
				 * notifies the current adapter and rewrites the count label.
				 */
				class CommentListDeleteResultCallBack2 implements CallBack
				{
					private final CommentListDeleteConfirmListener2 outer=CommentListDeleteConfirmListener2.this;
					private final int position;
					private final TextView countText;

					@Override
					public void onError(Exception e)
					{
					}
					
					@Override
					public void onData(String p1)
					{
						try
						{
							JSONObject mJsonObject=new JSONObject(p1);
							if(mJsonObject.getInt("code")==1){
								outer.outer.outer.activity.comments.remove(position);
								outer.outer.outer.activity.commentAdapter.notifyDataSetChanged();
								countText.setText("全部" +outer.outer.outer.activity.comments.size() +"条评论");
								Tools.makeToast(outer.outer.outer.activity,"删除成功");
							}else{
								Tools.makeToast(outer.outer.outer.activity,"删除失败");
							}
						}
						catch (JSONException e)
						{
							Tools.makeToast(outer.outer.outer.activity,e.getMessage());
						}
					}

					CommentListDeleteResultCallBack2(int p1, TextView p2)
					{
						position = p1;
						countText = p2;
					}
				}
			}
		}
		class CommentListCloseListener2 implements View.OnClickListener
		{
			private final CommentListDialogListener2 outer=CommentListDialogListener2.this;
			private final AlertDialog dialog;

			@Override
			public void onClick(View p1)
			{
				dialog.dismiss();
			}

			CommentListCloseListener2(AlertDialog p1)
			{
				dialog = p1;
			}
		}		
		/**
		 * Opens a pass_change dialog on top of the second panel. Its submit closes both dialogs on
		 * success.
		 */
		class PassChangeDialogOpenListener2 implements View.OnClickListener
		{
			private final CommentListDialogListener2 outer=CommentListDialogListener2.this;
			private final AlertDialog dialog;
		
			@Override
			public void onClick(View p1)
			{
				View view=LayoutInflater.from(activity).inflate(R.layout.pass_change,null);
				AlertDialog alertDialog=new AlertDialog.Builder(activity).setView(view).create();
				alertDialog.show();
				alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				alertDialog.getWindow().setBackgroundDrawable(null);
				ButtonView buttonView=view.findViewById(R.id.page4LinearLayout6);
				EditTextView ev=view.findViewById(R.id.page4LinearLayout5);
				//--------------------------------------------
				buttonView.setClick(new PassChangeSubmitListener2(ev,alertDialog,dialog));
			}
		
			PassChangeDialogOpenListener2(AlertDialog p1)
			{
				dialog = p1;
			}
			class PassChangeSubmitListener2 implements View.OnClickListener
			{
				private final PassChangeDialogOpenListener2 outer=PassChangeDialogOpenListener2.this;
				private final EditTextView ev;
				private final AlertDialog dialog1;
				private final AlertDialog dialog;
			
				@Override
				public void onClick(View p1)
				{
					if (ev.getValue() == null)
					{
						Tools.makeToast(outer.outer.activity, "请输入评论内容");
					}
					else
					{
						JSONObject object=new JSONObject();
						try
						{
							object.put("uid", Base64.encodeToString(outer.outer.activity.link.getBytes(), Base64.NO_WRAP));
							object.put("fid", Base64.encodeToString(outer.outer.activity.fid.getBytes(), Base64.NO_WRAP));
							object.put("text", Base64.encodeToString(ev.getValue().getBytes(), Base64.NO_WRAP));
						}
						catch (JSONException ec)
						{
							dialog1.dismiss();
							Tools.makeToast(outer.outer.activity, ec.getMessage());
						}
						FormBody requestBody=new FormBody.Builder().add("data", 
																		Tools.encode(object.toString())).build();
						OKHttpTool.getInstance().postData("http://" + Tools.getSwLink() +
														  "/files/send.php",
														  requestBody,new PassChangeResultCallBack2(dialog1,dialog,ev));
					}
				}
			
				PassChangeSubmitListener2(EditTextView p1, AlertDialog p2, AlertDialog p3)
				{
					ev = p1;
					dialog1 = p2;
					dialog = p3;
				}
				
				/**
				 * Same reply handling as PassChangeResultCallBack: 1 closes both dialogs and
				 * refreshes, -2 and -3 fail, and -1 finishes the activity.
				 */
				class PassChangeResultCallBack2 implements CallBack
				{
					private final PassChangeSubmitListener2 outer=PassChangeSubmitListener2.this;	
					private final AlertDialog dialog1;
					private final AlertDialog dialog;
					private final EditTextView ev;

					@Override
					public void onError(Exception e)
					{
						dialog1.dismiss();
						Tools.makeToast(outer.outer.outer.activity,e.getMessage());
					}
					
					@Override
					public void onData(String p1)
					{
						try
						{
							JSONObject mJsonObject=new JSONObject(p1);
							switch (mJsonObject.getInt("code"))
							{
								case 1:
									dialog1.dismiss();
									dialog.dismiss();
									Tools.makeToast(outer.outer.outer.activity, "发表成功");
									outer.outer.outer.activity.getDetails();
									outer.outer.outer.activity.commentAdapter.notifyDataSetChanged();
									// The notice is sent only when the two compared ids differ.
									if(!outer.outer.outer.activity.uid.equals(outer.outer.outer.activity.link)){
										Tools.sendMsg(outer.outer.outer.activity.link,outer.outer.outer.activity.uid,
													  "[回复]"+outer.outer.outer.activity.file_name.getText(),ev.getValue());
									}
									break;
								case -2:
								case -3:
									dialog1.dismiss();
									Tools.makeToast(outer.outer.outer.activity, "发表失败");
									break;
								case -1:
									dialog1.dismiss();
									Tools.makeToast(outer.outer.outer.activity, "源码已被删除");
									outer.outer.outer.activity.finish();
									break;
							}
						}
						catch (JSONException e)
						{
							dialog1.dismiss();
							Tools.makeToast(outer.outer.outer.activity,e.getMessage());
						}
					}

					PassChangeResultCallBack2(AlertDialog p1, AlertDialog p2, EditTextView p3)
					{
						dialog1 = p1;
						dialog = p2;
						ev = p3;
					}
				
				}
			}
		}
	}
}
