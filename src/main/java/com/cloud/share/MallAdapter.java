/*
 * Binds each Mall in the caller's list to a mall_item row, loading its image with Glide and
 * showing title, description, quantity and price, and forwards buy taps as list positions to the
 * Click set through setOnClick. The list is kept by reference, so its owner changes it and then
 * calls notifyDataSetChanged.
 */
package com.cloud.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

public class MallAdapter extends BaseAdapter 
{
	
	private Context mContext;
	private LayoutInflater mInflater;
	
	private List<Mall> mDatas;
	
	/**
	 * Must be set through setOnClick before any buy tap, since PositionClickListener calls it
	 * without a null check.
	 */
	private Click click;
	
	public MallAdapter(Context context, List<Mall> list)
	{
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mDatas = list;
	}
	
	@Override
	public int getCount()
	{
		return mDatas.size();
	}

	@Override
	public Mall getItem(int p1)
	{
		return mDatas.get(p1);
	}

	@Override
	public long getItemId(int p1)
	{
		return p1;
	}

	@Override
	public View getView(int p1, View p2, ViewGroup p3)
	{
		ViewHolder holder;
		
		// Recycled rows reuse the holder kept in their tag, so the view lookups run only when a
		// row is first inflated.
		if (p2==null)
		{   
			p2 = mInflater.inflate(R.layout.mall_item,p3,false);
			holder = new ViewHolder();
			holder.image = p2.findViewById(R.id.mallitemFontIconView1);
			holder.title =p2.findViewById(R.id.mallitemTextView1);
			holder.introduce=p2.findViewById(R.id.mallitemTextView2);
			holder.quantity=p2.findViewById(R.id.mallitemTextView3);
			holder.buy=p2.findViewById(R.id.mallitemButtonView1);
			p2.setTag(holder);
		}else{
			holder = (ViewHolder) p2.getTag();
		}
		
		Mall m=mDatas.get(p1);
		
		// Shows picture_error when the image fails to load.
		Glide.with(mContext).load(m.getImage()).error(R.drawable.picture_error).into(holder.image);
		
		holder.title.setText(m.getTitle());
		holder.quantity.setText(new StringBuffer().append(m.getQuantity()).append("件").toString());
		holder.introduce.setText(m.getIntroduce());
		holder.buy.setText(new StringBuffer().append(m.getPrice()).append("云币").toString());
		
		// A new listener is set on every bind, so a recycled row reports the position it now
		// shows, not the one it was built for.
		holder.buy.setClick(new PositionClickListener(p1));
		
		return p2;
	}

	public void setOnClick(Click click){
		this.click=click;
	}
	
	class PositionClickListener implements View.OnClickListener
	{
		private final int position;

		PositionClickListener(int p1){
			position=p1;
		}
		
		@Override
		public void onClick(View p1)
		{
			click.onClick(position);
		}
	}
	
	public static class ViewHolder { 
		FontIconView image;
		TextView title;
		TextView introduce;
		TextView quantity;
		ButtonView buy;
	}
	
	public interface Click{
		public void onClick(int position);
	}
}
