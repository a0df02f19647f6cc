/*
 * Wraps an inflated EditText inside a container whose background switches with focus. It is
 * configured from two styleable attributes, a hint and an input type, and getValue reads the
 * current text back.
 */
package com.cloud.share;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

public class EditTextView extends RelativeLayout
{
	private EditText editText;
	private RelativeLayout container;
	public EditTextView(Context context)
	{
		// This constructor inflates nothing, so editText and container stay null; only the
		// attribute constructor sets them.
		super(context);
	}
	public EditTextView(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		LayoutInflater.from(context).inflate(R.layout.ViewEditText,this);
		editText=findViewById(R.id.ViewEditTextEditText1);
		container=findViewById(R.id.ViewEditTextRelativeLayout1);
		TypedArray array=context.obtainStyledAttributes(attrs,R.styleable.EditTextView);
		String hint=array.getString(0);
		// Index 0 is the hint and index 1 the type; a type of "1" gives plain text, and any other
		// value gives a password field.
		String type=array.getString(1);
		array.recycle();
		editText.setHint(hint);
		if(type.equals("1"))
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
		else
			editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		editText.setOnFocusChangeListener(new FocusBackgroundListener());
	}
	public String getValue()
	{
		// Returns null rather than an empty string when nothing is typed, so callers test for
		// null.
		if(editText.getText().length()==0)
			return null;
		return editText.getText().toString();
	}
	public void setText(String text)
	{
		editText.setText(text);
	}
	class FocusBackgroundListener implements OnFocusChangeListener
	{
		private final EditTextView editTextView=EditTextView.this;
		@Override
		public void onFocusChange(View p1,boolean p2)
		{
			if(p2)
			{
				editTextView.container.setBackgroundResource(R.drawable.ViewEditText_shape);
			}
			else
			{
				editTextView.container.setBackgroundResource(R.drawable.ViewEditText_shape1);
			}
		}	
	}
}
