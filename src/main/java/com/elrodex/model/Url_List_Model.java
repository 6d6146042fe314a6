/*
 * Holds the address of one image from a post as a single string.
 */
package com.elrodex.model;

/**
 * 帖子里的一张图片 ("urllist").
 */
public class Url_List_Model {
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
