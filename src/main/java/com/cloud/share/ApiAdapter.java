/*
 * Renders ApiArray entries as rows with a title and a remote image. The list is held by reference,
 * so its owner edits it and then calls notifyDataSetChanged. Recycled rows keep their child views
 * in a ViewHolder stored as the row's tag.
 */
package com.cloud.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

public class ApiAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private Context mContext;
	private List<ApiArray> mDatas;
	
	public ApiAdapter(Context context,List<ApiArray> mDatas){
		mContext=context;
		mInflater=LayoutInflater.from(mContext);
		this.mDatas=mDatas;
	}
	
	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public ApiArray getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, which matches how ApiActivity indexes its list on a click.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.api_item,parent,false);
			holder=new ViewHolder();
			holder.title=convertView.findViewById(R.id.apiitemTextView1);
			holder.image=convertView.findViewById(R.id.apiitemImageView1);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		ApiArray array=mDatas.get(position);
		holder.title.setText(array.getTitle());
		// Glide loads the image into the possibly recycled view and shows picture_error if loading
		// fails.
		Glide.with(mContext).load(array.getImage()).error(R.drawable.picture_error).into(holder.image);
		return convertView;
	}
	
	public static class ViewHolder{
		TextView title;
		ImageView image;
	}
	
}
