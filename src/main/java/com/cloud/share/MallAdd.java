/*
 * Builds a form for adding a mall item from four text fields and one picked image. Tapping the
 * image view opens the system picker with request code 1, and onActivityResult stores a preview
 * and a file path. Submit checks the fields and the path, shows a dialog and uploads the image.
 * UploadCallback then posts the item to /mall/add.php. PublishCallback reads the server's code and
 * closes the activity on success. The dialog opened at submit is dismissed on every callback
 * branch that ends the flow.
 */
package com.cloud.share;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import okhttp3.FormBody;

import org.json.JSONObject;

public class MallAdd extends Activity
{
	/**
	 * Quantity is bound to the third edit field and price to the fourth, not in the order they are
	 * declared here.
	 */
	private EditTextView titleView, introduceView, priceView, quantityView;
	private FontIconView imageView;
	private ButtonView submitButton;
	/**
	 * Filesystem path of the picked image. It stays null until a pick succeeds, and submission
	 * refuses to start while it is null.
	 */
	private String path;
	
	@Override
	protected void onCreate(Bundle p1)
	{
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(p1);
		setContentView(R.layout.activity_MallAdd);
		getWindow().setStatusBarColor(Color.parseColor("#FFDAE8FF"));
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		titleView = findViewById(R.id.activityMallAddEditTextView1);
		introduceView = findViewById(R.id.activityMallAddEditTextView2);
		quantityView = findViewById(R.id.activityMallAddEditTextView3);
		priceView = findViewById(R.id.activityMallAddEditTextView4);
		imageView = findViewById(R.id.activityMallAddFontIconView1);
		submitButton = findViewById(R.id.activityMallAddButtonView1);
		imageView.setOnClickListener(new ImagePickClickListener());
		submitButton.setClick(new SubmitClickListener());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1, from ImagePickClickListener, is handled; resultCode is not checked.
		// A null data Intent leaves the earlier image and path as they were.
		switch (requestCode)
		{
			case 1:
				if (data != null)
				{
					imageView.setImageURI(data.getData());
					// The URI only drives the preview; the upload call takes a path, so the URI is
					// resolved to one here.
					path = Tools.getPath(this, data.getData());
					}
				break;
		}
	}
	
	class ImagePickClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View p1)
		{
			final Intent intent = new Intent();
			intent.setAction(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, 1);
		}
	}
	
	class SubmitClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View p1)
		{
			// All four values must be non-null before the image check is reached; otherwise the
			// generic fill-in toast is shown.
			if (titleView.getValue() != null && introduceView.getValue() != null && quantityView.getValue() != null && priceView.getValue() != null)
			{
				if (path == null)
				{
					Tools.makeToast(MallAdd.this, "请上传商品图片");
				}
				else
				{
					Tools.showDialog(MallAdd.this);
					// The item is posted only from the upload callback, because its JSON needs the
					// string the image upload returns.
					OKHttpTool.getInstance().uploadImage(path, new UploadCallback());
				}
			}
			else
			{
				Tools.makeToast(MallAdd.this, "请填写好全部信息");
			}
		}
			
		class UploadCallback implements CallBack
		{
			@Override
			public void onData(String p1)
			{
				// The literal "error" marks a failed upload. Any other reply is treated as the
				// stored image reference and sent as the item's image field.
				if (p1.equals("error"))
				{
					Tools.dismissDialog();
					Tools.makeToast(MallAdd.this, "图片上传失败");
				}
				else
				{
					final JSONObject jsonObject = new JSONObject();
					try
					{
						// Each value is Base64-encoded with NO_WRAP so no line breaks end up
						// inside the JSON strings. The whole JSON is then passed through
						// Tools.encode and sent as the single form field "data".
						jsonObject.put("image", Base64.encodeToString(p1.getBytes(), Base64.NO_WRAP));
						jsonObject.put("title", Base64.encodeToString(titleView.getValue().getBytes(), Base64.NO_WRAP));
						jsonObject.put("introduce", Base64.encodeToString(introduceView.getValue().getBytes(), Base64.NO_WRAP));
						jsonObject.put("price", Base64.encodeToString(priceView.getValue().getBytes(), Base64.NO_WRAP));
						jsonObject.put("quantity", Base64.encodeToString(quantityView.getValue().getBytes(), Base64.NO_WRAP));
					}
					catch (Exception e)
					{
						Tools.dismissDialog();
						Tools.makeToast(MallAdd.this, e.getMessage());
					}
					final FormBody formBody = new FormBody.Builder().add("data", Tools.encode(jsonObject.toString())).build();
					// The host comes from Tools.getSwLink; only the path differs from the other
					// endpoints.
					final String url = new StringBuffer().append("http://").append(Tools.getSwLink()).append("/mall/add.php").toString();
					OKHttpTool.getInstance().postData(url, formBody, new PublishCallback());
				}
			}

			@Override
			public void onError(Exception p1)
			{
				Tools.dismissDialog();
				Tools.makeToast(MallAdd.this, p1.getMessage());
			}

			class PublishCallback implements CallBack
			{
				@Override
				public void onData(String p1)
				{
					try
					{
						final JSONObject jsonObject = new JSONObject(p1);
						// The reply must be JSON with an integer "code": -1 means the add was
						// rejected and the form stays open, while 1 means success and the activity
						// finishes.
						switch (jsonObject.getInt("code"))
						{
							case -1:
								Tools.dismissDialog();
								Tools.makeToast(MallAdd.this, "添加失败");
								break;
							case 1:
								Tools.dismissDialog();
								Tools.makeToast(MallAdd.this, "添加成功");
								finish();
								break;
						}
					}
					catch (Exception e)
					{
						Tools.dismissDialog();
						Tools.makeToast(MallAdd.this, e.getMessage());
					}
				}

				@Override
				public void onError(Exception p1)
				{
					Tools.dismissDialog();
					Tools.makeToast(MallAdd.this, p1.getMessage());
				}
			}
		}
	}
}
