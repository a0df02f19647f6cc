/*
 * Shows source code on a dark background with a numbered left gutter. The constructor sets a
 * 140-pixel left padding so the text clears the gutter that onDraw paints. highlight recolors
 * keywords, types, booleans, numbers, strings and annotations by adding foreground spans found
 * with regular expressions. Because setText replaces those spans, callers that change the text
 * call highlight again.
 */
package com.cloud.share;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HighView extends TextView
{
	private TextPaint textPaint;
	private Paint paint;
	private Paint line;
	public HighView(Context context)
	{
		super(context);
	}
	public HighView(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		setPadding(140,0,0,0);
		setTextColor(0xFFA1A8B4);
		setBackgroundColor(0xFF282C34);
		textPaint=new TextPaint();
		paint=new Paint();
		paint.setColor(0xFF282C34);
		textPaint.setAntiAlias(true);
		paint.setAntiAlias(true);
		textPaint.setTextSize(45f);
		textPaint.setColor(0xFFA1A8B4);
		line=new Paint();
		line.setStrokeWidth(3);
		line.setColor(0xFFC5C5C5);
		highlight();
	}
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int lh=getLineHeight();
		int count=getLineCount();
		// line numbers in the left gutter
		for(int i=0;i<count;i+=1)
		{
			StaticLayout layout=new StaticLayout(String.valueOf(i+1),textPaint,100,Layout.Alignment.ALIGN_CENTER,1f,0f,true);
			canvas.save();
			canvas.translate(0,i*lh);
			layout.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(110,0,110,count*lh+10,line);
	}
	public void highlight()
	{
		SpannableString spannableString=new SpannableString(getText());
		// The pattern uses no word boundaries, so a keyword inside a longer word, such as if in
		// notify, is colored too. while and for count only when a ( follows later on the same
		// line.
		Pattern key=Pattern.compile("class|import|function|then|extends|package|implements|switch|while(?=.*\\()|for(?=.*\\()|break|case|private|public|protected|void|super|this|static|final|if|else|return|new|catch|try|default|interface");
		Matcher keyM=key.matcher(spannableString);
		while(keyM.find())
			spannableString.setSpan(new ForegroundColorSpan(0xFFC678DD),keyM.start(),keyM.end(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		Pattern dtype=Pattern.compile("String|int|boolean|float|double|char|long");
		Matcher dtypeM=dtype.matcher(spannableString);
		while(dtypeM.find())
			spannableString.setSpan(new ForegroundColorSpan(0xFFC678DD),dtypeM.start(),dtypeM.end(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		Pattern bool=Pattern.compile("true|false");
		Matcher boolM=bool.matcher(spannableString);
		while(boolM.find())
			spannableString.setSpan(new ForegroundColorSpan(0xFF50A5B1),boolM.start(),boolM.end(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Without MULTILINE, $ means the end of the whole text, so the first alternative only
		// matches trailing digits. Otherwise integers and decimals such as 3.14 are matched whole.
		Pattern digit=Pattern.compile("[0-9]*$|\\d+(\\.\\d+)?");
		Matcher digitM=digit.matcher(spannableString);
		while(digitM.find())
			spannableString.setSpan(new ForegroundColorSpan(0xFF96C178),digitM.start(),digitM.end(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		Pattern str=Pattern.compile("\".+?\"");
		Matcher strM=str.matcher(spannableString);
		while(strM.find())
			spannableString.setSpan(new ForegroundColorSpan(0xFF669900),strM.start(),strM.end(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// A match starts at an @ and runs lazily to the first whitespace or up to an opening
		// parenthesis, so @Foo(x) colors only @Foo.
		Pattern ann=Pattern.compile("(?=@).*?(\\s|(?=\\())");
		Matcher annM=ann.matcher(spannableString);
		while(annM.find())
			spannableString.setSpan(new ForegroundColorSpan(0xFF8B8B8B),annM.start(),annM.end(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		setText(spannableString);
	}
}
