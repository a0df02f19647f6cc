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
	public ApiArray getItem(int arg0) {
		return mDatas.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		ViewHolder holder;
		if(arg1==null){
			arg1=mInflater.inflate(R.layout.api_item,arg2,false);
			holder=new ViewHolder();
			holder.title=arg1.findViewById(R.id.apiitemTextView1);
			holder.image=arg1.findViewById(R.id.apiitemImageView1);
			arg1.setTag(holder);
		}else{
			holder=(ViewHolder)arg1.getTag();
		}
		ApiArray array=mDatas.get(arg0);
		holder.title.setText(array.getTitle());
		Glide.with(mContext).load(array.getImage()).error(R.drawable.picture_error).into(holder.image);
		return arg1;
	}
	
	public static class ViewHolder{
		TextView title;
		ImageView image;
	}
	
}
