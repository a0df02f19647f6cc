/*
 * Binds P1 items to rows of the p1_item layout, reusing recycled rows through a ViewHolder kept in
 * the row's tag. Each bind parses the item's details string as JSON to get the display name. It
 * loads the image into a FontIconView with Glide and builds a counts line from download and
 * number.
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

public class P1Adapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The caller's list is used by reference, so its changes appear after notifyDataSetChanged.
     */
    private List<P1> mDatas;
	
    public P1Adapter(Context context, List<P1> data) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDatas = data;
    }
    @Override
    public int getCount() {
        return mDatas.size();
    }
    @Override
    public P1 getItem(int position) {
        return mDatas.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder=null;
        // Inflates and caches child views only when no recycled row is supplied.
        if (view == null) {
            view = mInflater.inflate(
                R.layout.p1_item, parent, false);
            holder=new ViewHolder();
            holder.avatar =view.findViewById(R.id.p1itemFontIconView1);
            holder.name =view.findViewById(R.id.p1itemTextView1);
            holder.all=view.findViewById(R.id.p1itemTextView2);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        P1 resource = mDatas.get(position);
        JSONObject json;
        try {
            // details must be JSON object text with a "name" key. Invalid JSON or a missing key
            // falls back to the error text, so one bad item does not break the list.
            json = new JSONObject(resource.getDetails());
            holder.name.setText(json.getString("name"));
        } catch (JSONException e) {
            holder.name.setText("获取错误");
        }
        // The image is loaded into a FontIconView, with ic_launcher shown if loading fails.
        Glide.with(mContext).load(resource.getImage()).error(R.drawable.ic_launcher).into(holder.avatar);
        // For example, download "12" and number "3" give "12下载 3评论".
        holder.all.setText(new StringBuffer().append(resource.getDownload()).append("下载 ").append(resource.getNumber()).append("评论").toString());
        return view;
    }
    static public class ViewHolder
    {
        FontIconView avatar;
        TextView name;
        TextView all;
    }
}
