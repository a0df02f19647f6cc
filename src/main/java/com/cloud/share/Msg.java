/*
 * Holds one message as seven strings and orders messages by their timestamp text. Nothing else
 * reads or changes the fields after construction.
 */
package com.cloud.share;

public class Msg implements Comparable<Msg>
{
	private String sender;
	private String receiver;
	private String text;
	private String title;
	private String time;
	private String status;
	private String mid;

	@Override
	public int compareTo(Msg msg)
	{
		// "yyyy-MM-dd HH:mm:ss" stripped to digits exceeds the int range
		long i = Long.parseLong(time.replaceAll("-", "").replaceAll(" ", "").replaceAll(":", ""));
		long j = Long.parseLong(msg.getTime().replaceAll("-", "").replaceAll(" ", "").replaceAll(":", ""));
		if (i > j)
		{
			return 1;
		}
		else if (i == j)
		{
			return 0;
		}
		else
		{
			return -1;
		}
	}
	
	public Msg(String sender, String receiver, String title, String text, String status, String time, String mid)
	{
		this.sender = sender;
		this.receiver = receiver;
		this.title = title;
		this.text = text;
		this.status = status;
		this.time = time;
		this.mid = mid;
	}
	
	public String getSender()
	{
		return sender;
	}
	
	public String getReceiver()
	{
		return receiver;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public String getText()
	{
		return text;
	}
	
	public String getTime()
	{
		return time;
	}
	
	public String getStatus()
	{
		return status;
	}
	
	public String getMid()
	{
		return mid;
	}
}
