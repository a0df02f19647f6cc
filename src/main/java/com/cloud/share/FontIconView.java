/*
 * Draws its drawable clipped to a rounded rectangle that fills the view, using a bitmap shader
 * scaled so the image covers both dimensions. The corner radius comes from the first FontIconView
 * styleable attribute and defaults to 10.
 */
package com.cloud.share;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FontIconView extends ImageView
{
	private Paint mPaint;
	private BitmapShader mBitmapShader;
	private Matrix mMatrix;
	private float mBorderRadius=10;
	public FontIconView(Context context)
	{
		this(context,null);
	}
	public FontIconView(Context context,AttributeSet attrs)
	{
		this(context,attrs,0);
	}
	public FontIconView(Context context,AttributeSet attrs,int defStyle)
	{
		super(context,attrs,defStyle);
		mPaint=new Paint();
		mMatrix=new Matrix();
		mPaint.setAntiAlias(true);
		TypedArray array=context.obtainStyledAttributes(attrs,R.styleable.FontIconView);
		float radius=array.getFloat(0,10);
		array.recycle();
		mBorderRadius=radius;
	}
	@Override
	protected void onDraw(Canvas canvas)
	{
		// super.onDraw is not called, so only this rounded painting appears, and nothing is drawn
		// while there is no drawable.
		if(getDrawable()!=null)
		{
			Bitmap bitmap=drawableToBitmap(getDrawable());
			mBitmapShader=new BitmapShader(bitmap,Shader.TileMode.CLAMP,Shader.TileMode.CLAMP);
			float ratio=1;
			if(bitmap.getWidth()!=getWidth()||bitmap.getHeight()!=getHeight())
			{
				float widthratio=1f*getWidth()/bitmap.getWidth();
				float heightratio=1f*getHeight()/bitmap.getHeight();
				// The larger ratio makes the image cover the view: a 50x100 bitmap in a 100x100
				// view gives ratios 2 and 1, so it is scaled to 100x200 and everything below 100
				// is cut off by the rectangle.
				ratio=Math.max(widthratio,heightratio);
			}
			mMatrix.setScale(ratio,ratio);
			mBitmapShader.setLocalMatrix(mMatrix);
			mPaint.setShader(mBitmapShader);
			RectF rectf=new RectF(0,0,getWidth(),getHeight());
			canvas.drawRoundRect(rectf,mBorderRadius,mBorderRadius,mPaint);
		}
	}
	private Bitmap drawableToBitmap(Drawable drawable)
	{
		if(drawable instanceof BitmapDrawable)
		{
			BitmapDrawable bd=(BitmapDrawable) drawable;
			return bd.getBitmap();
		}
		// A drawable that is not a bitmap is rendered into a new ARGB_8888 bitmap at its intrinsic
		// size, with the view size used when that size is zero or negative.
		int w=drawable.getIntrinsicWidth()<=0?getWidth():drawable.getIntrinsicWidth();
		int h=drawable.getIntrinsicHeight()<=0?getHeight():drawable.getIntrinsicHeight();
		Bitmap bitmap=Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas(bitmap);
		drawable.setBounds(0,0,w,h);
		drawable.draw(canvas);
		return bitmap;
	}
}
