/*
 * Builds each comment row from a Comment. The user field is parsed as a JSON profile that supplies
 * the avatar, name, honor and vip badge. The text is scanned for an embedded reply tag, which is
 * shown in a separate quote block and stripped from the body. Row views are recycled through a
 * ViewHolder kept in the view's tag, so each branch sets the visibility of the parts it touches.
 */
package com.cloud.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentAdapter extends BaseAdapter
{
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Held by reference, so the owner edits this list and then calls notifyDataSetChanged.
	 */
	private List<Comment> mDatas;
	public CommentAdapter(Context context,List<Comment> datas)
	{
		mContext=context;
		mInflater=LayoutInflater.from(context);
		mDatas=datas;
	}
	@Override
	public int getCount()
	{
		return mDatas.size();
	}
	@Override
	public Comment getItem(int p1)
	{
		return mDatas.get(p1);
	}
	@Override
	public long getItemId(int p1)
	{
		return p1;
	}
	@Override
	public View getView(int position,View view,ViewGroup parent)
	{
		ViewHolder holder=null;
		if(view==null)
		{
			view=mInflater.inflate(R.layout.comment_item,parent,false);
			holder=new ViewHolder();
			holder.avatar=view.findViewById(R.id.commentitemImageView1);
			holder.name=view.findViewById(R.id.commentitemTextView1);
			holder.text=view.findViewById(R.id.commentitemTextView2);
			holder.time=view.findViewById(R.id.commentitemTextView3);
			holder.honor=view.findViewById(R.id.commentitemHonorView1);
			holder.vip=view.findViewById(R.id.commentitemImageView2);
			holder.reply=view.findViewById(R.id.commentitemLinearLayout1);
			holder.reply_name=view.findViewById(R.id.commentitemTextView4);
			holder.reply_text=view.findViewById(R.id.commentitemTextView5);
			view.setTag(holder);
		}
		else
		{
			// A recycled row reuses the child views that were looked up when it was first
			// inflated.
			holder=(ViewHolder)view.getTag();
		}
		Comment item=mDatas.get(position);
		try
		{
			// Any parse failure or missing key falls to the catch below, which shows the same
			// placeholder as a code other than 1.
			JSONObject obj=new JSONObject(item.getUser());
			if(obj.getInt("code")==1)
			{
				Glide.with(mContext).load(obj.getString("avatar")).into(holder.avatar);
				holder.name.setText(obj.getString("username"));
				// The literal value compared here selects type 1 with no text; any other honor
				// selects type 2 and shows the honor string.
				if(obj.getString("honor").equals("无"))
					holder.honor.setType(1);
				else
				{
					holder.honor.setType(2);
					holder.honor.setText(obj.getString("honor"));
				}
				if(!obj.getBoolean("vip"))
					holder.vip.setVisibility(View.GONE);
				else
					holder.vip.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.honor.setVisibility(View.GONE);
				holder.vip.setVisibility(View.GONE);
				holder.avatar.setImageResource(R.drawable.ic_launcher);
				holder.name.setText("用户不存在");
			}
		}
		catch(JSONException e)
		{
			holder.honor.setVisibility(View.GONE);
			holder.vip.setVisibility(View.GONE);
			holder.avatar.setImageResource(R.drawable.ic_launcher);
			holder.name.setText("用户不存在");		
		}
		String text=item.getText();
		// The groups are greedy: for "<type type=reply name=Ann>hi</type> ok", group 1 is Ann,
		// group 2 is hi, and the body left after removal is " ok".
		Pattern pattern=Pattern.compile("<type\\stype=reply\\sname=(.*)>(.*)</type>");
		Matcher matcher=pattern.matcher(text);
		if(matcher.find())
		{
			holder.reply.setVisibility(View.VISIBLE);
			holder.reply_name.setText(matcher.group(1));
			holder.reply_text.setText(matcher.group(2));
			text=text.replace(matcher.group(),"");
		}
		else
		{
			holder.reply.setVisibility(View.GONE);
		}
		holder.time.setText(item.getTime());
		holder.text.setText(text);
		return view;
	}
	public static class ViewHolder
	{
		FontIconView avatar;
		TextView name,text,time;
		HonorView honor;
		ImageView vip;
		LinearLayout reply;
		TextView reply_name,reply_text;
	}
}
