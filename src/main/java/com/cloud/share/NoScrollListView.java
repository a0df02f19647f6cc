/*
 * ListView that measures itself tall enough to lay out all its rows.
 */
package com.cloud.share;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

// 嵌套在滚动页面中的列表，高度展开为全部行
public class NoScrollListView extends ListView
{
	public NoScrollListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// MeasureSpec keeps the mode in the top two bits, so Integer.MAX_VALUE >> 2 is the largest
		// size it can hold; under AT_MOST, ListView measures every row and uses their summed
		// height.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
