/*
 * Shows the image from the "url" intent extra under a black status bar, loading it with Glide and
 * falling back to picture_error if the load fails.
 */
package com.cloud.share;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageActivity extends Activity
{
	/*============控件============*/
	private ImageView imageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ADRTLogCatReader.onContext(this, "com.aide.ui");//开始捕捉错误信息

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		//让状态栏改变成黑色
		getWindow().setStatusBarColor(Color.parseColor("#000000"));
		//绑定控件
		imageView=findViewById(R.id.activityimageImageView1);
		//渲染控件
		Glide.with(this).load(getIntent().getStringExtra("url")).error(R.drawable.picture_error).into(imageView);
	}

}
