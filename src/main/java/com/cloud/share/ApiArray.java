/*
 * Immutable holder for a title, an image reference and a url, each set once by the constructor and
 * only read back through getters.
 */
package com.cloud.share;

public class ApiArray
{
	private String title;
	private String image;
	private String url;

	public ApiArray(String title, String image, String url)
	{
		this.title = title;
		this.image = image;
		this.url = url;
	}

	public String getTitle()
	{
		return title;
	}

	public String getImage()
	{
		return image;
	}

	// 文档链接
	public String getUrl()
	{
		return url;
	}
}
