/*
 * Mutable value object for one book entry. Three constructors each fill a different subset of the
 * string fields, and the seven-argument form also sets the int count. Getters and setters then
 * expose every field unchanged. A field a constructor does not take stays null, or 0 for the
 * count, until its setter runs.
 */
package com.elrodex.model;

public class Books {
	/*
	 * books_pn_count笔名数量
	 */
	private String id, title, penname, avatar, summary, is_writer;
	/**
	 * Per the note above, this counts pen names. Only the seven-argument constructor or
	 * setBooks_pn_count assigns it, so objects built any other way report 0.
	 */
	private int books_pn_count;

	public Books(String id, String title, String penname, String avatar,
			String summary, String is_writer, int books_pn_count) {
		super();
		this.id = id;
		this.title = title;
		this.penname = penname;
		this.avatar = avatar;
		this.summary = summary;
		this.is_writer = is_writer;
		this.books_pn_count = books_pn_count;
	}

	public int getBooks_pn_count() {
		return books_pn_count;
	}

	public void setBooks_pn_count(int books_pn_count) {
		this.books_pn_count = books_pn_count;
	}

	/**
	 * This five-argument form leaves is_writer null and books_pn_count at 0.
	 */
	public Books(String id, String title, String penname, String avatar,
			String summary) {
		super();
		this.id = id;
		this.title = title;
		this.penname = penname;
		this.avatar = avatar;
		this.summary = summary;
	}

	/**
	 * This six-argument form sets is_writer but still leaves books_pn_count at 0.
	 */
	public Books(String id, String title, String penname, String avatar,
			String summary, String is_writer) {
		super();
		this.id = id;
		this.title = title;
		this.penname = penname;
		this.avatar = avatar;
		this.summary = summary;
		this.is_writer = is_writer;
	}

	public String getIs_writer() {
		return is_writer;
	}

	public void setIs_writer(String is_writer) {
		this.is_writer = is_writer;
	}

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

	public String getPenname() {
		return penname;
	}

	public void setPenname(String penname) {
		this.penname = penname;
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

}
