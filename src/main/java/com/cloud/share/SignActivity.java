/*
 * Collects account, password, username, email and an avatar image for sign-up, then registers
 * through two chained requests. Picking an image stores its file path, and submit checks the
 * fields in a fixed order. Once every check passes, submit shows a progress dialog and uploads the
 * image. The upload reply becomes the avatar value in the registration payload that
 * RegisterCallback handles. The dialog is dismissed on every ending branch, and only a code-1
 * reply closes the screen.
 */
package com.cloud.share;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;

import org.json.JSONObject;

public class SignActivity extends Activity {

	private EditTextView accountInput;
	private EditTextView passwordInput;
	private EditTextView usernameInput;
	private EditTextView emailInput;
	private ButtonView submitButton;
	private FontIconView avatarView;

	/**
	 * path stays null until an image is picked, and submit refuses to continue while it is null.
	 */
	private String path = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
			case 1:
				// Cancelling the picker returns no data, so the earlier avatar and path are kept.
				if (data != null) {
					avatarView.setImageURI(data.getData());
					path = Tools.getPath(SignActivity.this, data.getData());
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign);
		getWindow().setStatusBarColor(Color.parseColor("#FFDAE8FF"));
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		
		accountInput = findViewById(R.id.activitysignEditTextView1);
		passwordInput = findViewById(R.id.activitysignEditTextView2);
		usernameInput = findViewById(R.id.activitysignEditTextView3);
		emailInput = findViewById(R.id.activitysignEditTextView4);
		submitButton = findViewById(R.id.activitysignButtonView1);
		avatarView = findViewById(R.id.activitysignFontIconView1);
		avatarView.setOnClickListener(new PickAvatarClickListener());
		submitButton.setClick(new SubmitClickListener());
	}
	
	class PickAvatarClickListener implements View.OnClickListener {

		@Override
		public void onClick(View p1) {
			Intent intent = new Intent();
			// Request code 1 is the code onActivityResult matches to read the picked image.
			intent.setAction(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, 1);
		}

	}

	class SubmitClickListener implements View.OnClickListener {

		@Override
		public void onClick(View p1) {
			// Fields are checked in this order, and only the first failure is reported. A null
			// from getValue() counts as empty.
			if (accountInput.getValue() == null) {
				Tools.makeToast(SignActivity.this, "请输入账号");
			} else if (passwordInput.getValue() == null) {
				Tools.makeToast(SignActivity.this, "请输入密码");
			} else if (usernameInput.getValue() == null) {
				Tools.makeToast(SignActivity.this, "请输入用户名");
			} else if (emailInput.getValue() == null) {
				Tools.makeToast(SignActivity.this, "请输入邮箱");
			} else {
				Pattern pattern = Pattern.compile("^[1-9][0-9]{4,}@qq\\.com$");
				Matcher matcher = pattern.matcher(emailInput.getValue());
				if (! matcher.find()) {
					Tools.makeToast(SignActivity.this, "请输入正确的QQ邮箱地址");
				} else {
					// The username must be 2 to 6 characters from the range 一 to 龥, the common CJK
					// ideograph block, so Latin letters, digits and spaces fail.
					Pattern pattern2 = Pattern.compile("^[一-龥]{2,6}$");
					Matcher matcher2 = pattern2.matcher(usernameInput.getValue());
					if (! matcher2.find()) {
						Tools.makeToast(SignActivity.this, "请输入正确的用户名");
					} else {
						if (path == null) {
							Tools.makeToast(SignActivity.this, "请选择头像");
						} else {
							// The dialog shown here must be dismissed by every callback path below
							// it.
							Tools.showDialog(SignActivity.this);
							OKHttpTool.getInstance().uploadImage(path, new UploadCallback());
						}
					}
				}
			}
		}

		class UploadCallback implements CallBack {

			@Override
			public void onData(String data) {
				// The upload reports failure as the literal reply error. Any other reply is used
				// as the avatar value for registration.
				if (data.equals("error")) {
					Tools.dismissDialog();
					Tools.makeToast(SignActivity.this, "头像上传失败，请重试");
				} else {
					JSONObject json = new JSONObject();
					try {
						// Each value is Base64-encoded with NO_WRAP before it goes into the JSON.
						// Tools.encode then puts the JSON into the data form field.
						json.put("user", Base64.encodeToString(accountInput.getValue().getBytes(), Base64.NO_WRAP));
						json.put("pass", Base64.encodeToString(passwordInput.getValue().getBytes(), Base64.NO_WRAP));
						json.put("avatar", Base64.encodeToString(data.getBytes(), Base64.NO_WRAP));
						json.put("email", Base64.encodeToString(emailInput.getValue().getBytes(), Base64.NO_WRAP));
						json.put("username", Base64.encodeToString(usernameInput.getValue().getBytes(), Base64.NO_WRAP));
					} catch (Exception e) {
						Tools.dismissDialog();
						Tools.makeToast(SignActivity.this, e.getMessage());
					}

					final FormBody formBody = new FormBody.Builder()
							.add("data", Tools.encode(json.toString()))
							.build();

					OKHttpTool.getInstance().postData(new StringBuffer().append("http://").append(Tools.getSwLink()).append("/users/register.php").toString(), formBody, new RegisterCallback());
				}
			}

			@Override
			public void onError(Exception e) {
				Tools.dismissDialog();
				Tools.makeToast(SignActivity.this, e.getMessage());
			}

			class RegisterCallback implements CallBack {

				@Override
				public void onData(String data) {
					try {
						JSONObject json = new JSONObject(data);
						// Code 1 closes the screen so the user can log in. Code -1 means the
						// account already exists, and codes -2 and -3 report a failed request.
						// Both of those leave the form open for another attempt.
						switch(json.getInt("code")) {
							case 1:
								Tools.dismissDialog();
								Tools.makeToast(SignActivity.this, "注册成功，快去登录吧");
								finish();
								break;
							case -1:
								Tools.dismissDialog();
								Tools.makeToast(SignActivity.this, "用户已存在");
								break;
							case -2:
							  case -3:
								Tools.dismissDialog();
								Tools.makeToast(SignActivity.this, "请求失败");
								break;
						}
					} catch (Exception e) {
						Tools.dismissDialog();
						Tools.makeToast(SignActivity.this, e.getMessage());
					}
				}

				@Override
				public void onError(Exception e) {
					Tools.dismissDialog();
					Tools.makeToast(SignActivity.this, e.getMessage());
				}

			}

		}

	}

}
