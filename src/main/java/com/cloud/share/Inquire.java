/*
 * Holds one keyword string, fixed at construction.
 */
package com.cloud.share;

public class Inquire
{
	private String keyword;
	
	public Inquire(String keyword)
	{
		this.keyword=keyword;
	}
	
	public String getKeyWord()
	{
		return keyword;
	}
}
