/*
 * Custom RelativeLayout that inflates a layout holding a clickable container and a text label. The
 * label starts from the first ButtonView styleable attribute in XML and can be changed later with
 * setText. setClick wires clicks to the inner container, not to this view itself.
 */
package com.cloud.share;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ButtonView extends RelativeLayout{
	
	private RelativeLayout container;
	private TextView label;
	
	public ButtonView(Context context){
		super(context);
	}
	
	public ButtonView(Context context,AttributeSet attributeSet){
		super(context,attributeSet);
		LayoutInflater.from(context).inflate(R.layout.ViewButton,this);
		container=findViewById(R.id.ViewButtonRelativeLayout1);
		label=findViewById(R.id.ViewButtonTextView1);
		TypedArray typedArray=context.obtainStyledAttributes(attributeSet,R.styleable.ButtonView);
		String t=typedArray.getString(0);
		typedArray.recycle();
		label.setText(t);
	}
	
	public void setText(String text){
		label.setText(text);
	}
	
	public void setClick(View.OnClickListener onClickListener){
		container.setOnClickListener(onClickListener);
	}
	
}
