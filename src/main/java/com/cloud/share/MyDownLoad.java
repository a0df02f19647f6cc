package com.cloud.share;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MyDownLoad extends Activity
{
	private ImageView back;
	private ListView lv;
	private ArrayList<Choice> f_all = new ArrayList<Choice>();
	private ArrayList<String> f_a = new ArrayList<String>();
	private ArrayList<String> f_b = new ArrayList<String>();
	private ChoiceAdapter ca;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ADRTLogCatReader.onContext(this,"com.aide.ui");
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_mydownload);
		getWindow().setStatusBarColor(Color.parseColor("#FFFFFF"));
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		back = findViewById(R.id.activitymydownloadImageView1);
		lv = findViewById(R.id.activitymydownloadListView1);
		ca = new ChoiceAdapter(MyDownLoad.this, f_all);
		lv.setAdapter(ca);
		back.setOnClickListener(new DownloadBackClickListener());
		File f = new File("/sdcard/云共享/下载/");
		if (!f.isDirectory())
		{
			f.mkdirs();
		}
		getFile("/sdcard/云共享/下载/");
		lv.setOnItemLongClickListener(new FileItemLongClickListener());
	}
	private void getFile(String Path)
	{
        f_all.clear();
        f_a.clear();
		f_b.clear();
        File f = new File(Path);
        File[] files = f.listFiles();
        for (int i = 0 ; files != null && i < files.length ; i++)
        {
           File a = files[i];
           if (a.isFile()) {
				f_a.add(a.getPath());
			} else if (a.isDirectory()) {
				f_b.add(a.getPath());
			}
        }
		// directories are listed before files
		for (int c = 0 ; c < f_b.size() ; c++)
		{
			File d_f = new File(f_b.get(c));
			  long lastModifiedTime = d_f.lastModified();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			// 格式化日期成一定格式的字符串
			String  CurrentTime   =   (formatter.format(new Long(lastModifiedTime))); 
			Choice ccco = new Choice(2, d_f.getName(), CurrentTime, f_b.get(c));
			f_all.add(ccco); 
		}
		for (int i = 0 ; i < f_a.size() ; i++)
        {
			File d_f = new File(f_a.get(i));
			  long lastModifiedTime = d_f.lastModified();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			// icon type picked from the file extension
			String type = d_f.getName().substring(d_f.getName().lastIndexOf(".") + 1);
			int types = (type.equals("apk")?0:
						 (type.equals("css")?1:
						  (type.equals("html")?3:
						   (type.equals("png")?4:
							(type.equals("jpg")?4:
							 (type.equals("jpeg")?4:
							  (type.equals("js")?5:
							   (type.equals("mp3")?6:
								(type.equals("pdf")?7:
								 (type.equals("ppt")?8:
								  (type.equals("txt")?9:
								   (type.equals("mp4")?10:
									(type.equals("doc")||type.equals("docx")?11:
									 (type.equals("zip")?12:
									  13))))))))))))));
			String  CurrentTime   =   (formatter.format(new Long(lastModifiedTime))); 
			Choice ccco = new Choice(types, d_f.getName(), CurrentTime, f_a.get(i));
			f_all.add(ccco); 
		 }
		ca.notifyDataSetChanged();
    }
	class FileItemLongClickListener implements AdapterView.OnItemLongClickListener
	{
		private final MyDownLoad activity = MyDownLoad.this;
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			AlertDialog ad = new AlertDialog.Builder(MyDownLoad.this)
			.setTitle("提醒")
			.setMessage("是否删除该文件")
			.setPositiveButton("确定", new DeleteFileConfirmListener(position))
			.setNegativeButton("取消", null)
			.create();
			ad.show();
			return true;
		}
		class DeleteFileConfirmListener implements DialogInterface.OnClickListener
		{
			private final FileItemLongClickListener longClickListener = FileItemLongClickListener.this;
			private final int position;
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				File f = new File(longClickListener.activity.f_all.get(position).getPath());
				if (!f.delete())
				{
					Tools.makeToast(longClickListener.activity, "删除失败");
					return;
				}
				longClickListener.activity.f_all.remove(position);
				longClickListener.activity.ca.notifyDataSetChanged();
			}
			DeleteFileConfirmListener(int po){
				position = po;
			}
		}
	}
	class DownloadBackClickListener implements View.OnClickListener
	{
		private final MyDownLoad activity = MyDownLoad.this;
		@Override
		public void onClick(View view)
		{
			activity.finish();
		}
		
	}
}
