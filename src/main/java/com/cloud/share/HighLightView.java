/*
 * Inflates a layout holding a HighView and exposes two hooks: setCode replaces the shown code and
 * reruns its highlighting, and setClick makes the whole root layout clickable.
 */
package com.cloud.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

public class HighLightView extends RelativeLayout
{
	private RelativeLayout rootLayout;
	private HighView highView;
	public HighLightView(Context context)
	{
		super(context);
	}
	public HighLightView(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		LayoutInflater.from(context).inflate(R.layout.ViewHighLight,this);
		highView=findViewById(R.id.ViewHighLightHighView1);
		rootLayout=findViewById(R.id.ViewHighLightRelativeLayout1);
	}
	public void setCode(String text)
	{
		// highlight works on the current text, so setText must come first.
		highView.setText(text);
		highView.highlight();
	}
	public void setClick(View.OnClickListener listener)
	{
		rootLayout.setOnClickListener(listener);
	}
}
