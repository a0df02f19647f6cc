/*
 * Pages over a list of ready-made views. instantiateItem adds the view at a position to the
 * container and returns that view as the page key. isViewFromObject compares by identity, and
 * destroyItem removes the view again.
 */
package com.cloud.share;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class MYPagerAdapter extends PagerAdapter
{
	private ArrayList<View> viewContainer;
	//定义一个适配器
	public MYPagerAdapter(ArrayList<View> viewContainer)
	{
		this.viewContainer=viewContainer;
	}
	@Override
	public int getItemPosition(Object object)
	{
		// Reporting every page as gone makes the pager destroy and re-add all pages on
		// notifyDataSetChanged, so edits to the view list appear.
		return POSITION_NONE;
	}
	@Override
	public int getCount()
	{
		return viewContainer.size();
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView(viewContainer.get(position));
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		container.addView(viewContainer.get(position));
		return viewContainer.get(position);
	}
	@Override
	public boolean isViewFromObject(View p1, Object p2)
	{
		return (p1==p2);
	}
}
