/*
 * Holds one comment's user, text, time and cid strings; only the constructor sets them, and they
 * are read only through getters.
 */
package com.cloud.share;

public class Comment{
	
	private String user,text,time,cid;
	
	public Comment(String user,String text,String time,String cid){
		this.user=user;
		this.text=text;
		this.time=time;
		this.cid=cid;
	}
	
	public String getUser(){
		return user;
	}
	
	public String getText(){
		return text;
	}
	
	public String getTime(){
		return time;
	}
	
	public String getCid(){
		return cid;
	}
	
}
