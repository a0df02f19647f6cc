/*
 * Binds resource search results to ListView rows and recycles row views through a ViewHolder kept
 * in each view's tag. Each row shows an image loaded with Glide and a name read from the result's
 * JSON details, with every occurrence of the search keyword coloured. A counts line built from the
 * download and number fields completes the row.
 */
package com.cloud.share;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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

public class SearchAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The list is kept by reference, so changes the owning activity makes appear after
	 * notifyDataSetChanged.
	 */
	private List<Search> mDatas;

	public SearchAdapter(Context context, List<Search> datas) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Search getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the list is refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// New rows are inflated and their child views looked up once. Recycled rows reuse the
		// ViewHolder stored in their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.p1_item, parent, false);
			holder = new ViewHolder();
			holder.avatar = convertView.findViewById(R.id.p1itemFontIconView1);
			holder.name = convertView.findViewById(R.id.p1itemTextView1);
			holder.all = convertView.findViewById(R.id.p1itemTextView2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		Search result = mDatas.get(position);
		try {
			// details is a JSON string parsed on every bind. Invalid JSON or a missing name leaves
			// the fallback text in the row.
			JSONObject info = new JSONObject(result.getDetails());
			// Highlight the keyword as literal text
			Pattern p = Pattern.compile(Pattern.quote(result.getKeyWord()));
			final Matcher m = p.matcher(info.getString("name"));
			SpannableString ss = new SpannableString(info.getString("name"));
			// Every non-overlapping, case-sensitive match is coloured with the opaque ARGB
			// 0xFFFC5531. For example, the name "java and java" with keyword "java" gets spans 0–4
			// and 9–13.
			while (m.find()) {
				ss.setSpan(new ForegroundColorSpan(0xFFFC5531), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			holder.name.setText(ss);
		} catch (JSONException e) {
			holder.name.setText("获取错误");
		}
		Glide.with(mContext).load(result.getImage()).into(holder.avatar);
		// The download value and the number value each get a label. For example, 12 and 3 give
		// "12下载 3评论".
		holder.all.setText(new StringBuffer().append(result.getDownload()).append("下载 ").append(result.getNumber()).append("评论").toString());

		return convertView;
	}
	
	public static class ViewHolder {
		FontIconView avatar;
		TextView name;
		TextView all;
	}

}
