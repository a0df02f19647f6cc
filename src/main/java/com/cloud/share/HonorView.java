/*
 * Compound view that inflates ViewHonor into itself when built from XML through the AttributeSet
 * constructor, and switches between an image and a text layout.
 */
package com.cloud.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HonorView extends LinearLayout
{
	private ImageView imageView;
	private LinearLayout linearLayout;
	private TextView textView;
	
	public HonorView(Context context)
	{
		super(context);
	}
	
	public HonorView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		//加载窗口
		LayoutInflater.from(context).inflate(R.layout.ViewHonor,this);
		imageView=findViewById(R.id.ViewHonorImageView1);
		linearLayout=findViewById(R.id.ViewHonorLinearLayout1);
		textView=findViewById(R.id.ViewHonorTextView1);
	}
	
	public void setText(String text)
	{
		textView.setText(text);
	}
	
	public void setType(int type)
	{
		// Type 1 shows only the image and type 2 only the linear layout; any other value leaves
		// visibility unchanged.
		if(type==1)
		{
			linearLayout.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
		}
		else if(type==2)
		{
			imageView.setVisibility(View.GONE);
			linearLayout.setVisibility(View.VISIBLE);
		}
	}
}
