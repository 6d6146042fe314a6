/*
 * Holds one book listed in a topic as seven nullable strings. Each field has a getter and setter
 * except vip, which can only be set.
 */
package com.elrodex.model;

/**
 * 专题里的一本书 ("topic_book", "relationbook").
 */
public class SpecialZuoPinModel {
	/**
	 * Values are stored exactly as given, with no trimming or checks, and any field that is never
	 * set stays null.
	 */
	private String id, title, avatar, summary, extraname, vip, penname;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getExtraname() {
		return extraname;
	}

	public void setExtraname(String extraname) {
		this.extraname = extraname;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getPenname() {
		return penname;
	}

	public void setPenname(String penname) {
		this.penname = penname;
	}
}
