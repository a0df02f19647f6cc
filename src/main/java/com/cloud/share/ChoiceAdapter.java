/*
 * Renders the file browser's Choice list, one row per entry with an icon, a name and a time. It
 * reads the caller's list by reference, so the activity changes that list and then calls
 * notifyDataSetChanged. Rows are recycled through ViewHolder tags.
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

public class ChoiceAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private Context mContext;
	private List<Choice> mDatas;
	/**
	 * Order matters here: Choice type values 0 to 13 index this array, with 2 for a folder and 13
	 * for any other file. A type outside that range would throw.
	 */
	private final int[] icons=new int[]{R.drawable.ic_apk,R.drawable.ic_css,R.drawable.ic_folder,R.drawable.ic_html,R.drawable.ic_image,R.drawable.ic_js,R.drawable.ic_music,R.drawable.ic_pdf,R.drawable.ic_ppt,R.drawable.ic_txt,R.drawable.ic_video,R.drawable.ic_word,R.drawable.ic_zip,R.drawable.ic_other};
	
	public ChoiceAdapter(Context context,List<Choice> list){
		mContext=context;
		mInflater=LayoutInflater.from(mContext);
		mDatas=list;
	}
	
	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Choice getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when the ListView has none to reuse. The holder saves
		// repeating findViewById on recycled rows.
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.choice_item,parent,false);
			holder=new ViewHolder();
			holder.type=convertView.findViewById(R.id.choiceitemImageView1);
			holder.name=convertView.findViewById(R.id.choiceitemTextView1);
			holder.time=convertView.findViewById(R.id.choiceitemTextView2);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		Choice choice=mDatas.get(position);
		holder.type.setImageResource(icons[choice.getType()]);
		holder.name.setText(choice.getName());
		holder.time.setText(choice.getTime());
		return convertView;
	}

	public static class ViewHolder{
		ImageView type;
		TextView name;
		TextView time;
	}
	
}
