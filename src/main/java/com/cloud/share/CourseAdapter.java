/*
 * Binds Course objects into rows of the p3_item layout for a ListView, reusing row views through a
 * ViewHolder stored in the view tag. The list passed in is kept by reference, so callers refill it
 * in place and then call notifyDataSetChanged.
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

import org.json.JSONException;
import org.json.JSONObject;

public class CourseAdapter extends BaseAdapter
{
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Course> mDatas;

	public CourseAdapter(Context context, List<Course> datas)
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
	public Course getItem(int p1)
	{
		return mDatas.get(p1);
	}

	@Override
	public long getItemId(int p1)
	{
		// Row ids are just positions, so they change whenever the list is refilled.
		return p1;
	}

	@Override
	public View getView(int p1, View convertView, ViewGroup p3)
	{
		ViewHolder holder;
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// child views are looked up once and cached in the tag.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.p3_item, p3, false);
			holder = new ViewHolder();
			holder.avatar = convertView.findViewById(R.id.p3itemImageView1);
			holder.name = convertView.findViewById(R.id.p3itemTextView1);
			holder.vip = convertView.findViewById(R.id.p3itemImageView2);
			holder.honor = convertView.findViewById(R.id.p3itemHonorView1);
			holder.title = convertView.findViewById(R.id.p3itemTextView2);
			holder.text = convertView.findViewById(R.id.p3itemTextView3);
			holder.time = convertView.findViewById(R.id.p3itemTextView4);
			holder.number = convertView.findViewById(R.id.p3itemTextView5);
			holder.number1 = convertView.findViewById(R.id.p3itemTextView6);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		Course course = mDatas.get(p1);
		try
		{
			// user_data is a JSON string per row, and it is parsed again on each bind to fill the
			// author block.
			JSONObject user = new JSONObject(course.getUser_data());
			holder.name.setText(user.getString("username"));
			Glide.with(mContext).load(user.getString("avatar")).error(R.drawable.ic_launcher).into(holder.avatar);
			holder.vip.setVisibility(user.getBoolean("vip") ? View.VISIBLE : View.GONE);
			if (user.getString("honor").equals("无"))
			{
				holder.honor.setType(1);
			}
			else
			{
				holder.honor.setType(2);
				holder.honor.setText(user.getString("honor"));
			}
		}
		catch (JSONException e)
		{
			holder.name.setText("用户不存在");
			holder.avatar.setImageResource(R.drawable.ic_launcher);
			holder.vip.setVisibility(View.GONE);
		}
		holder.title.setText(course.getTitle());
		holder.text.setText(course.getText());
		holder.time.setText(course.getTime());
		// Counts are shown with a fixed suffix, so a number of "15" reads "15浏览" and a number1 of
		// "3" reads "3喜欢".
		holder.number.setText(new StringBuffer().append(course.getNumber()).append("浏览").toString());
		holder.number1.setText(new StringBuffer().append(course.getNumber1()).append("喜欢").toString());
		return convertView;
	}

	public static class ViewHolder
	{
		FontIconView avatar;
		TextView name;
		ImageView vip;
		HonorView honor;
		TextView title;
		TextView text;
		TextView time;
		TextView number;
		TextView number1;
	}
}
