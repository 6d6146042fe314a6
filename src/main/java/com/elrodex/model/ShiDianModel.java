package com.elrodex.model;

/**
 * 视点 (also a help article). The list shows only id, title and the picture, which is the url field;
 * the subtitle is the summary a shared article carries.
 */
public class ShiDianModel {
	private String id, author, title, subtitle, inputtime, updatetime, username, url;

	public ShiDianModel(String id, String author, String title, String subtitle,
			String inputtime, String updatetime, String username, String url) {
		this.id = id;
		this.author = author;
		this.title = title;
		this.subtitle = subtitle;
		this.inputtime = inputtime;
		this.updatetime = updatetime;
		this.username = username;
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	/** 副标题, shared as the article's summary */
	public String getSubtitle() {
		return subtitle;
	}

	/** 缩略图地址 */
	public String getPic_one() {
		return url;
	}
}
