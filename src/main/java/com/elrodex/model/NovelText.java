package com.elrodex.model;

/**
 * 下载的书：正文 detail 加上书的信息。The JSON key "introductionauthor" is the inherited
 * introductionAuthor.
 */
public class NovelText extends Archives {
	private String detail;

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getIntroductionauthor() {
		return getIntroductionAuthor();
	}

	public void setIntroductionauthor(String introductionauthor) {
		setIntroductionAuthor(introductionauthor);
	}
}
