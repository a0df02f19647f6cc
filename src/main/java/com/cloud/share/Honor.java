/*
 * Holds four strings, user, honor, text and hid, set once in the constructor and read through
 * getters, with no setters.
 */
package com.cloud.share;

public class Honor
{
	private String 
			user,
			honor,
			text,
			hid;
	public Honor(String mUser,String mHonor,String mText,String mHid)
	{
		user=mUser;
		honor=mHonor;
		text=mText;
		hid=mHid;
	}
	public String getText()
	{
		return text;
	}
	public String getHonor()
	{
		return honor;
	}
	public String getUser()
	{
		return user;
	}
	public String getHid()
	{
		return hid;
	}
}
