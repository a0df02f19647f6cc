/*
 * Immutable record of a type code with name, time and path strings; all four are fixed by the
 * constructor and exposed only through getters.
 */
package com.cloud.share;

public class Choice
{
	private int type;
	private String name;
	private String time;
	private String path;

	public Choice(int type, String name, String time, String path)
	{
		this.type = type;
		this.name = name;
		this.time = time;
		this.path = path;
	}

	public int getType()
	{
		return type;
	}

	public String getName()
	{
		return name;
	}

	public String getTime()
	{
		return time;
	}

	public String getPath()
	{
		return path;
	}
}
