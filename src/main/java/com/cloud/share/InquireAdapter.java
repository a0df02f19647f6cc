/*
 * Binds a list of Inquire items to rows of R.layout.Inquire_item, each showing the keyword text
 * and a delete image. The list given to the constructor is kept by reference, so its owner edits
 * it and calls notifyDataSetChanged. Tapping a row's delete image passes that row's position to
 * the Click set through setClick, which must be set before any tap.
 */
package com.cloud.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class InquireAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private List<Inquire> mDatas;
	private Context mContext;
	private Click click;
	/**
	 * Callback that receives the list position whose delete image was tapped.
	 */
	public interface Click{
		void delete(int index);
	}
	public void setClick(Click click){
		this.click=click;
	}
	public InquireAdapter(Context context, List<Inquire> datas)
	{
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mDatas = datas;
	}

	@Override
	public int getCount()
	{
		return mDatas.size();
	}

	@Override
	public Inquire getItem(int p1)
	{
		return mDatas.get(p1);
	}

	@Override
	public long getItemId(int p1)
	{
		// The item id is simply the position.
		return p1;
	}

	@Override
	public View getView(int p1, View convertView, ViewGroup p3)
	{
		ViewHolder viewHolder;
		// Recycled rows keep their child views in a ViewHolder tag, so findViewById runs only when
		// a row is first inflated.
		if (convertView==null)
		{
			convertView = mInflater.inflate(R.layout.Inquire_item, p3, false);
			viewHolder = new ViewHolder();
			viewHolder.keyword = convertView.findViewById(R.id.InquireitemTextView1);
			viewHolder.delete = convertView.findViewById(R.id.InquireitemImageView1);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Inquire inquire=mDatas.get(p1);
		viewHolder.keyword.setText(inquire.getKeyWord());
		// A fresh listener is set on every bind because a recycled row may now show a different
		// position.
		viewHolder.delete.setOnClickListener(new DeleteButtonClickListener(p1));
		return convertView;
	}
	class DeleteButtonClickListener implements View.OnClickListener
	{
		private final int position;

		DeleteButtonClickListener(int position)
		{
			this.position = position;
		}

		@Override
		public void onClick(View v)
		{
			// Uses the position captured at bind time.
			click.delete(position);
		}
	}
	public static class ViewHolder
	{
		TextView keyword;
		ImageView delete;
	}
}
