package com.cloud.share;

public class Honor
{
	private String 
			user,
			honor,
			text,
			hid;
	public Honor(String mUser,String mType,String mText,String mId)
	{
		user=mUser;
		honor=mType;
		text=mText;
		hid=mId;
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
