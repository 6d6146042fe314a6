/*
 * Carries one book's listing data as eight nullable strings, each held as given with no checks.
 * Every field has a getter and setter except bookid, which has only a setter. Novel and NovelText
 * extend this class and reuse these fields.
 */
package com.elrodex.model;

/**
 * 书架上的一本书（本地下载的书）。Filled from "recommend" entries and from the novel table.
 */
public class Archives {
	private String id, bookid, title, penname, avatar, introduction, introductionAuthor, extraname;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * bookid is kept apart from id; setting one never changes the other.
	 */
	public void setBookid(String bookid) {
		this.bookid = bookid;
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

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getIntroductionAuthor() {
		return introductionAuthor;
	}

	public void setIntroductionAuthor(String introductionAuthor) {
		this.introductionAuthor = introductionAuthor;
	}

	public String getExtraname() {
		return extraname;
	}

	public void setExtraname(String extraname) {
		this.extraname = extraname;
	}
}
