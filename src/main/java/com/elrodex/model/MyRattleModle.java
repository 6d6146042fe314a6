/*
 * Mutable record for one of the user's own posts. It is keyed by id, tied to a book by Book_id,
 * and carries a list of Url_List_Model entries. Getters return stored values as they are, except
 * getTitle, which decorates the title.
 */
package com.elrodex.model;

import java.util.List;

/*
 * 我的吐槽
 * 
 * */
public class MyRattleModle {

	/*
	 * 字段名称：id(吐槽id),book_id,title,cdate,comcontent,original
	 */
	private String id, Book_id, title, cdate, comcontent, original,zf_count,book_username;

	private List<Url_List_Model> url_list;

	public String getBook_username() {
		return book_username;
	}

	public void setBook_username(String book_username) {
		this.book_username = book_username;
	}

	public List<Url_List_Model> getUrl_list() {
		return url_list;
	}

	public void setUrl_list(List<Url_List_Model> url_list) {
		this.url_list = url_list;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getZf_count() {
		return zf_count;
	}

	public void setZf_count(String zf_count) {
		this.zf_count = zf_count;
	}

	public String getBook_id() {
		return Book_id;
	}

	/**
	 * The field name is capitalized, so this assignment needs no this qualifier to tell it apart
	 * from the parameter.
	 */
	public void setBook_id(String book_id) {
		Book_id = book_id;
	}

	/**
	 * Wraps the stored title in hash marks, so "abc" becomes "#abc#". An unset title yields
	 * "#null#", because string concatenation renders null as the text null.
	 */
	public String getTitle() {
		return ("#" + title + "#");
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCdate() {
		return cdate;
	}

	/**
	 * The parameter is named mdate, but it writes the cdate field.
	 */
	public void setCdate(String mdate) {
		this.cdate = mdate;
	}

	public String getComcontent() {
		return comcontent;
	}

	public void setComcontent(String comcontent) {
		this.comcontent = comcontent;
	}

	public String getOriginal() {
		return original;
	}

	public void setOriginal(String original) {
		this.original = original;
	}
}
