/*
 * Immutable course row filled by MainActivity's course query callback; CourseAdapter parses
 * user_data as a JSON string of author fields and shows number and number1 with view and like
 * suffixes.
 */
package com.cloud.share;

public class Course
{
	private int type;
	private String title;
	private String text;
	private String number;
	private String time;
	private String user_data;
	/**
	 * cid is the course id that MainActivity passes to CourseActivity when a row is tapped.
	 */
	private String cid;
	private String number1;

	public Course(int type, String title, String text, String number, String time, String user_data, String cid, String number1)
	{
		this.type = type;
		this.title = title;
		this.text = text;
		this.number = number;
		this.time = time;
		this.user_data = user_data;
		this.cid = cid;
		this.number1 = number1;
	}

	public int getType()
	{
		return type;
	}

	public String getTitle()
	{
		return title;
	}

	public String getText()
	{
		return text;
	}

	public String getNumber()
	{
		return number;
	}

	public String getTime()
	{
		return time;
	}

	public String getUser_data()
	{
		return user_data;
	}

	public String getCid()
	{
		return cid;
	}

	public String getNumber1()
	{
		return number1;
	}
}
