/*
 * Holds six values, price and quantity included, all as strings. They are set once in the
 * constructor and are only read through getters afterwards, since there are no setters.
 */
package com.cloud.share;

public class Mall
{
	private String image;
	private String title;
	private String introduce;
	/**
	 * Price and quantity stay as text; callers must parse them for any arithmetic.
	 */
	private String price;
	private String quantity;
	private String mid;
	public Mall(String image, String title, String introduce, String price, String quantity, String mid)
	{
		this.image = image;
		this.title = title;
		this.introduce = introduce;
		this.price = price;
		this.quantity = quantity;
		this.mid = mid;
	}

	public String getImage()
	{
		return image;
	}

	public String getTitle()
	{
		return title;
	}

	public String getIntroduce()
	{
		return introduce;
	}

	public String getPrice()
	{
		return price;
	}

	public String getQuantity()
	{
		return quantity;
	}

	public String getMid()
	{
		return mid;
	}
}
