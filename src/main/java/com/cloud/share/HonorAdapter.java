/*
 * Renders each Honor as a list row that shows the applicant's avatar and name from its user JSON,
 * plus the requested title and reason. It keeps the caller's list by reference, so the caller
 * changes that list and then calls notifyDataSetChanged.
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

import org.json.JSONException;
import org.json.JSONObject;

//适配荣誉称号
public class HonorAdapter extends BaseAdapter
{
	private List<Honor> mDatas;
	private Context mContext;
	private LayoutInflater mInflater;
	
	public HonorAdapter(Context context,List<Honor> Datas)
	{
		mContext=context;
		mInflater=LayoutInflater.from(mContext);
		mDatas=Datas;
	}
	
	@Override
	public int getCount()
	{
		return mDatas.size();
	}

	@Override
	public Honor getItem(int position)
	{
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row id is just the position, so ids shift when a row is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder=null;
		// Rows are inflated once and then reused; the ViewHolder kept as the tag saves repeated
		// findViewById calls.
		if(convertView==null)
		{
			convertView=mInflater.inflate(R.layout.honor_item,parent,false);
			holder=new ViewHolder();
			holder.avatar=convertView.findViewById(R.id.honoritemFontIconView1);
			holder.name=convertView.findViewById(R.id.honoritemTextView1);
			holder.text=convertView.findViewById(R.id.honoritemTextView2);
			convertView.setTag(holder);
		}
		else
		{
			holder=(ViewHolder)convertView.getTag();
		}
		//渲染控件
		Honor data=mDatas.get(position);
		try
		{
			JSONObject json=new JSONObject(data.getUser());
			// A user JSON whose code is not 1, or that fails to parse, shows the launcher icon and
			// "用户不存在" instead.
			if(json.getInt("code")==1)//成功
			{
				Glide.with(mContext).load(json.getString("avatar")).into(holder.avatar);
				holder.name.setText(json.getString("username"));
			}
			else
			{
				holder.avatar.setImageResource(R.drawable.ic_launcher);
				holder.name.setText("用户不存在");
			}
		}
		catch(JSONException e)
		{
			holder.avatar.setImageResource(R.drawable.ic_launcher);
			holder.name.setText("用户不存在");
		}
		holder.text.setText(new StringBuffer().append("申请称号：").append(data.getHonor()).append("\n申请理由：").append(data.getText()).toString());
		return convertView;
	}
	
	public static class ViewHolder
	{
		FontIconView avatar;
		TextView name;
		TextView text;
	}
}
