/*
 * Holds one order for the order screens: a boolean status and five strings for image, title,
 * price, mid and oid. All are set once in the constructor and read through getters; the tests read
 * status false for a new purchase and true once it is confirmed.
 */
package com.cloud.share;

public class Order
{
	private boolean status;
	private String image;
	private String title;
	private String price;
	private String mid;
	private String oid;

	public Order(boolean status, String image, String title, String price, String mid, String oid)
	{
		this.status = status;
		this.image = image;
		this.title = title;
		this.price = price;
		this.mid = mid;
		this.oid = oid;
	}

	public boolean getStatus()
	{
		return status;
	}

	public String getImage()
	{
		return image;
	}

	public String getTitle()
	{
		return title;
	}

	public String getPrice()
	{
		return price;
	}

	public String getMid()
	{
		return mid;
	}

	public String getOid()
	{
		return oid;
	}
}
