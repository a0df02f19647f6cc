/*
 * Adapts the caller's List of Msg into msg_item rows and reuses recycled rows through a tagged
 * ViewHolder. Each sender string is parsed as JSON for username, avatar and honor, and Glide loads
 * the avatar with ic_launcher as the fallback. The id tag that MsgActivity uses for navigation is
 * removed from the title before it is shown.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgAdapter extends BaseAdapter
{
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * This is the caller's list, not a copy, so changes to it appear after notifyDataSetChanged.
	 */
	private List<Msg> mDatas;
	
	public MsgAdapter(Context context, List<Msg> datas)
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
	public Msg getItem(int p1)
	{
		return mDatas.get(p1);
	}

	@Override
	public long getItemId(int p1)
	{
		// Ids are simply positions, so they are not stable across changes to the list.
		return p1;
	}

	@Override
	public View getView(int p1, View convertView, ViewGroup p3)
	{
		ViewHolder viewHolder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.msg_item, p3, false);
			viewHolder = new ViewHolder();
			viewHolder.avatar = convertView.findViewById(R.id.msgitemFontIconView1);
			viewHolder.name = convertView.findViewById(R.id.msgitemTextView1);
			viewHolder.honor = convertView.findViewById(R.id.msgitemHonorView1);
			viewHolder.title = convertView.findViewById(R.id.msgitemTextView2);
			viewHolder.text = convertView.findViewById(R.id.msgitemTextView3);
			viewHolder.time = convertView.findViewById(R.id.msgitemTextView4);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Msg msg = mDatas.get(p1);
		try
		{
			JSONObject jsonObject = new JSONObject(msg.getSender());
			viewHolder.name.setText(jsonObject.getString("username"));
			// Visibility is reset to VISIBLE because a recycled row may have been hidden by the
			// catch branch below.
			viewHolder.honor.setVisibility(View.VISIBLE);
			Glide.with(mContext).load(jsonObject.getString("avatar")).error(R.drawable.ic_launcher).into(viewHolder.avatar);
			// A sender whose honor equals the literal 无 gets type 1 with no text; any other value
			// gets type 2 and is shown as the badge text.
			if (jsonObject.getString("honor").equals("无"))
			{
				viewHolder.honor.setType(1);
			}
			else
			{
				viewHolder.honor.setType(2);
				viewHolder.honor.setText(jsonObject.getString("honor"));
			}
		}
		catch (JSONException e)
		{
			// A sender string that is not JSON, or that lacks any of the three keys, shows a
			// placeholder name, the default icon and no honor badge.
			viewHolder.name.setText("获取错误");
			viewHolder.avatar.setImageResource(R.drawable.ic_launcher);
			viewHolder.honor.setVisibility(View.GONE);
		}
		String str = msg.getTitle();
		final Matcher matcher = Pattern.compile("<id\\stype=(course|source|honor)>(.*)</id>").matcher(str);
		if (matcher.find())
		{
			// Every occurrence of the matched tag text is removed, so a title of "Reply <id
			// type=source>42</id>" is shown as "Reply ".
			str = str.replace(matcher.group(), "");
		}
		viewHolder.title.setText(str);
		viewHolder.text.setText(msg.getText());
		viewHolder.time.setText(msg.getTime());
		return convertView;
	}
	
	/**
	 * Filled once when a row is inflated and then read back through getTag, which saves repeated
	 * findViewById calls on recycled rows.
	 */
	public static class ViewHolder
	{
		FontIconView avatar;
		TextView name;
		HonorView honor;
		TextView title;
		TextView text;
		TextView time;
	}
}
