/*
 * Binds a list of Order objects to rows of the order_item layout for OrderActivity's ListView. The
 * list is kept by reference, so the owner's edits show once it calls notifyDataSetChanged. getView
 * reuses recycled rows through a ViewHolder stored in each row's tag.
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

public class OrderAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The caller's list, not a copy, is the adapter's data.
     */
    private List<Order> mDatas;

    public OrderAdapter(Context context, List<Order> data) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDatas = data;
    }
    @Override
    public int getCount() {
        return mDatas.size();
    }
    @Override
    public Order getItem(int position) {
        return mDatas.get(position);
    }
    @Override
    public long getItemId(int id) {
        // The row id is just the position.
        return id;
    }
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder=null;
        // A null view means no recycled row is available. The layout is then inflated once and its
        // child views are cached in the tag, so later binds skip findViewById.
        if (view == null) {
            view = mInflater.inflate(
                R.layout.order_item, parent, false);
            holder=new ViewHolder();
            holder.image =view.findViewById(R.id.orderitemImageView1);
            holder.status =view.findViewById(R.id.orderitemTextView1);
            holder.title =view.findViewById(R.id.orderitemTextView2);
            holder.price =view.findViewById(R.id.orderitemTextView3);
            holder.mid =view.findViewById(R.id.orderitemTextView4);
            holder.oid =view.findViewById(R.id.orderitemTextView5);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Order order = mDatas.get(position);

        // Glide loads the image URL asynchronously and shows picture_error if loading fails.
        // Because rows are recycled, every bind starts a fresh load into the same ImageView.
        Glide.with(mContext).load(order.getImage()).error(R.drawable.picture_error).into(holder.image);
        holder.title.setText(order.getTitle());
        // A status of true shows the completed text; false shows the in-progress text.
        if(order.getStatus()) {
            holder.status.setText("交易成功");
        } else {
            holder.status.setText("交易中");
        }
        holder.price.setText(order.getPrice());
        holder.mid.setText(order.getMid());
        holder.oid.setText(order.getOid());
        return view;
    }
    static public class ViewHolder
    {
        ImageView image;
        TextView status;
        TextView title;
        TextView price;
        TextView mid;
        TextView oid;
    }
}
