/*
 * Lists the contents of the app's download folder on external storage and lets the user delete an
 * entry with a long press. onCreate ensures the folder exists. getFile then splits the raw entries
 * into folder and file paths and turns them into the choices that the ChoiceAdapter displays. Each
 * Choice carries an icon type number, the name, the last-modified time and the full path, which
 * the delete dialog later uses to find the file. Deleting trims only choices; filePaths and
 * folderPaths keep their old paths until getFile runs again.
 */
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
	private ArrayList<Choice> choices = new ArrayList<Choice>();
	/**
	 * Scratch lists rebuilt on each getFile call; only choices is bound to the adapter.
	 */
	private ArrayList<String> filePaths = new ArrayList<String>();
	private ArrayList<String> folderPaths = new ArrayList<String>();
	private ChoiceAdapter adapter;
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
		adapter = new ChoiceAdapter(MyDownLoad.this, choices);
		lv.setAdapter(adapter);
		back.setOnClickListener(new DownloadBackClickListener());
		File f = new File("/sdcard/云共享/下载/");
		// mkdirs also creates missing parent folders; if it fails, the listing below simply comes
		// back empty.
		if (!f.isDirectory())
		{
			f.mkdirs();
		}
		getFile("/sdcard/云共享/下载/");
		lv.setOnItemLongClickListener(new FileItemLongClickListener());
	}
	private void getFile(String path)
	{
        choices.clear();
        filePaths.clear();
		folderPaths.clear();
        File f = new File(path);
        File[] files = f.listFiles();
        // listFiles returns null when the path is not a readable directory, and the loop condition
        // then skips to an empty list.
        for (int i = 0 ; files != null && i < files.length ; i++)
        {
           File a = files[i];
           // Entries that are neither a file nor a directory are dropped.
           if (a.isFile()) {
				filePaths.add(a.getPath());
			} else if (a.isDirectory()) {
				folderPaths.add(a.getPath());
			}
        }
		// directories are listed before files
		for (int c = 0 ; c < folderPaths.size() ; c++)
		{
			File file = new File(folderPaths.get(c));
			  long lastModifiedTime = file.lastModified();
			// Formats the millisecond timestamp in the device's default time zone; lastModified
			// returns 0 for an unreadable entry, which formats as the epoch.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			// 格式化日期成一定格式的字符串
			String time = formatter.format(lastModifiedTime);
			// Type 2 marks a folder; the file mapping below never produces 2, so folders keep a
			// number of their own.
			Choice choice = new Choice(2, file.getName(), time, folderPaths.get(c));
			choices.add(choice); 
		}
		for (int i = 0 ; i < filePaths.size() ; i++)
        {
			File file = new File(filePaths.get(i));
			  long lastModifiedTime = file.lastModified();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			// icon type picked from the file extension
			String type = file.getName().substring(file.getName().lastIndexOf(".") + 1);
			// png, jpg and jpeg share 4, and doc and docx share 11; 13 is the fallback for every
			// other extension.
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
			String time = formatter.format(lastModifiedTime);
			Choice choice = new Choice(types, file.getName(), time, filePaths.get(i));
			choices.add(choice); 
		 }
		// A single notify after both loops redraws the list once, with folders and files together.
		adapter.notifyDataSetChanged();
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
			// Returning true consumes the long press so no click event follows.
			return true;
		}
		class DeleteFileConfirmListener implements DialogInterface.OnClickListener
		{
			private final FileItemLongClickListener longClickListener = FileItemLongClickListener.this;
			private final int position;
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				File f = new File(longClickListener.activity.choices.get(position).getPath());
				// File.delete returns false instead of throwing, for example on a folder that
				// still holds entries; the list is then left unchanged.
				if (!f.delete())
				{
					Tools.makeToast(longClickListener.activity, "删除失败");
					return;
				}
				// Only the displayed list is trimmed; getFile is not rerun, so the folder is not
				// rescanned.
				longClickListener.activity.choices.remove(position);
				longClickListener.activity.adapter.notifyDataSetChanged();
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
