/*
 * Holds one integer that EnAdapter uses as a drawable resource id.
 */
package com.cloud.share;

public class Expression
{
	private int id;
	public Expression(int mId)
	{
		id=mId;
	}
	public int getId()
	{
		return id;
	}
}
