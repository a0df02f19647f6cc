/*
 * Lists Expression items as single images, with each row's ImageView showing the drawable resource
 * id the item holds. Rows are recycled through a ViewHolder stored in the view tag.
 */
package com.cloud.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

public class EnAdapter extends BaseAdapter
{
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Expression> mDatas;
	public EnAdapter(Context context,List<Expression> datas)
	{
		mContext=context;
		mInflater=LayoutInflater.from(context);
		mDatas=datas;
	}
	@Override
	public int getCount()
	{
		return mDatas.size();
	}
	@Override
	public Expression getItem(int p1)
	{
		return mDatas.get(p1);
	}
	@Override
	public long getItemId(int p1)
	{
		// The position doubles as the id, so ids follow the list order.
		return p1;
	}
	@Override
	public View getView(int pos,View view,ViewGroup parent)
	{
		ViewHolder holder=null;
		if(view==null)
		{
			view=mInflater.inflate(R.layout.expression_item,parent,false);
			holder=new ViewHolder();
			holder.image=view.findViewById(R.id.expressionitemImageView1);
			view.setTag(holder);
		}
		else
		{
			holder=(ViewHolder)view.getTag();
		}
		Expression item=mDatas.get(pos);
		// The image is set on every call, including for recycled rows, so a reused view never
		// keeps the previous item's image.
		holder.image.setImageResource(item.getId());
		return view;
	}
	public static class ViewHolder
	{
		ImageView image;
	}
}
