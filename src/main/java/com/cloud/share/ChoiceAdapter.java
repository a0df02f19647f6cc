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
	private final int[] Image=new int[]{R.drawable.ic_apk,R.drawable.ic_css,R.drawable.ic_folder,R.drawable.ic_html,R.drawable.ic_image,R.drawable.ic_js,R.drawable.ic_music,R.drawable.ic_pdf,R.drawable.ic_ppt,R.drawable.ic_txt,R.drawable.ic_video,R.drawable.ic_word,R.drawable.ic_zip,R.drawable.ic_other};
	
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
	public Choice getItem(int arg0) {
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
			arg1=mInflater.inflate(R.layout.choice_item,arg2,false);
			holder=new ViewHolder();
			holder.type=arg1.findViewById(R.id.choiceitemImageView1);
			holder.name=arg1.findViewById(R.id.choiceitemTextView1);
			holder.time=arg1.findViewById(R.id.choiceitemTextView2);
			arg1.setTag(holder);
		}else{
			holder=(ViewHolder)arg1.getTag();
		}
		Choice choice=mDatas.get(arg0);
		holder.type.setImageResource(Image[choice.getType()]);
		holder.name.setText(choice.getName());
		holder.time.setText(choice.getTime());
		return arg1;
	}

	public static class ViewHolder{
		ImageView type;
		TextView name;
		TextView time;
	}
	
}
