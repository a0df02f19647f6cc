/*
 * Lets the user browse the folders under /sdcard/ and pick a file. getFile rebuilds the shared
 * choices list, folders first and then files, and refreshes ChoiceAdapter. dqPath tracks the
 * folder being shown, and the header shows it as a breadcrumb with the current folder's name in
 * black. Tapping a folder descends into it; the back key climbs one level until /sdcard/ and then
 * closes the screen. Tapping a file either opens UploadActivity when type is "1" and relays its
 * success, or returns the path to the caller with result code 3000.
 */
package com.cloud.share;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChoiceActivity extends Activity{
	
	private TextView text;
	private ImageView back;
	private String uid,type;
	private ArrayList<Choice> choices=new ArrayList<Choice>();
	private ListView list;
	private ChoiceAdapter adapter;
	private ArrayList<String> filePaths=new ArrayList<String>();
	private ArrayList<String> folderPaths=new ArrayList<String>();
	/**
	 * This is the folder listed now; the exact string "/sdcard/" marks the top, where back closes
	 * the screen. Paths set by a tap have no trailing slash, while paths reached by going back end
	 * with one.
	 */
	private String dqPath="/sdcard/";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice);
		Window window=ChoiceActivity.this.getWindow(); 
		window.setStatusBarColor(Color.parseColor("#FFFFFF"));
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		uid=getIntent().getStringExtra("uid");
		type=getIntent().getStringExtra("type");
		back=findViewById(R.id.activitychoiceImageView1);
		text=findViewById(R.id.activitychoiceTextView1);
		list=findViewById(R.id.activitychoiceListView1);
		back.setOnClickListener(new ChoiceBackClickListener());
		adapter=new ChoiceAdapter(ChoiceActivity.this,choices);
		list.setAdapter(adapter);
		getFile("/sdcard/");
		list.setOnItemClickListener(new ChoiceItemClickListener());
	}
	
	class ChoiceBackClickListener implements OnClickListener{

		

		@Override
		public void onClick(View view) {
			finish();
		}
		
	}
	class ChoiceItemClickListener implements OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Choice choice=choices.get(position);
			File file=new File(choice.getPath());
			if(file.isDirectory()){
				getFile(choice.getPath());
				dqPath=choice.getPath();
				// For example, "/sdcard/DCIM" becomes "sdcard > DCIM", and every occurrence of the
				// folder name "DCIM" in it is then coloured black.
				String dqPath2=dqPath.substring(1).replaceAll("/"," > ");
				// Quoting makes names containing characters such as "(" or "." match literally
				// rather than as regex syntax.
				Pattern pattern=Pattern.compile(Pattern.quote(file.getName()));
				Matcher matcher=pattern.matcher(dqPath2);
				SpannableString spannableString=new SpannableString(dqPath2);
				while(matcher.find()){
					ForegroundColorSpan colorSpan=new ForegroundColorSpan(Color.BLACK);
					spannableString.setSpan(colorSpan,matcher.start(),matcher.end(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				text.setText(spannableString);
			}else if(file.isFile()){
				if(type.equals("1")){
					Intent intent=new Intent(ChoiceActivity.this,UploadActivity.class);
					intent.putExtra("path",choice.getPath());
					intent.putExtra("uid",uid);
					startActivityForResult(intent,1);
				}else{
					Intent intent2=new Intent();
					intent2.putExtra("path",choice.getPath());
					ChoiceActivity.this.setResult(3000,intent2);
					finish();
				}
			}
		}
		
	}
	
	private void getFile(String path){
		choices.clear();
		filePaths.clear();
		folderPaths.clear();
		File file=new File(path);
		File[] files=file.listFiles();
		// listFiles returns null for an unreadable path or one that is not a folder; an empty
		// array then just leaves the list empty.
		if(files==null){
			files=new File[0];
		}
		for(int a=0;a<files.length;a++){
			File f1=files[a];
			if(f1.isFile()){
				filePaths.add(f1.getPath());
			}else if(f1.isDirectory()){
				folderPaths.add(f1.getPath());
			}
		}
		for(int a=0;a<folderPaths.size();a++){
			File file1=new File(folderPaths.get(a));
			long d=file1.lastModified();
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String time=sdf.format(d);
			Choice choice=new Choice(2,file1.getName(),time,folderPaths.get(a));
			choices.add(choice);
		}
		for(int a=0;a<filePaths.size();a++){
			File file1=new File(filePaths.get(a));
			long d=file1.lastModified();
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String time=sdf.format(d);
			// Takes the text after the last dot, or the whole name when there is none: "a.tar.gz"
			// gives "gz" and "README" gives "README". The checks below are case-sensitive, so
			// "PHOTO.JPG" falls through to 13.
			String type0=file1.getName().substring(file1.getName().lastIndexOf(".")+1);
			// index into the icon table of ChoiceAdapter
			int type=type0.equals("apk")?0:type0.equals("css")?1:type0.equals("html")?3:type0.equals("png")?4:type0.equals("jpg")?4:type0.equals("jpeg")?4:type0.equals("js")?5:type0.equals("mp3")?6:type0.equals("pdf")?7:type0.equals("ppt")?8:type0.equals("txt")?9:type0.equals("mp4")?10:type0.equals("doc")||type0.equals("docx")?11:type0.equals("zip")?12:13;
			Choice choice=new Choice(type,file1.getName(),time,filePaths.get(a));
			choices.add(choice);
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		// Only an upload that finishes with result 1 closes this screen and hands result 1 to
		// whoever opened it; any other result leaves the browser open.
		if(resultCode==1&&requestCode==1){
			setResult(1);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK){
	    	if(dqPath.equals("/sdcard/")){
	    		finish();
	    	}else{
	    		File file=new File(dqPath);
	    		// From "/sdcard/DCIM" the parent is "/sdcard", so the new path is "/sdcard/" and
	    		// the next back press closes the screen.
	    		getFile(new StringBuffer().append(file.getParent()).append("/").toString());
	    		dqPath=new StringBuffer().append(file.getParent()).append("/").toString();
	    		// Both the leading and the trailing slash are cut, so "/sdcard/DCIM/" gives
	    		// "sdcard > DCIM".
	    		String dqPath2=dqPath.substring(1,dqPath.length()-1).replaceAll("/"," > ");
				Pattern pattern=Pattern.compile(Pattern.quote(file.getParentFile().getName()));
				Matcher matcher=pattern.matcher(dqPath2);
				SpannableString spannableString=new SpannableString(dqPath2);
				while(matcher.find()){
					ForegroundColorSpan colorSpan=new ForegroundColorSpan(Color.BLACK);
					spannableString.setSpan(colorSpan,matcher.start(),matcher.end(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				text.setText(spannableString);
	    	}
	        // super.onKeyDown is skipped for the back key, so the default back handling does not
	        // also finish the activity.
	        return false;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
}
