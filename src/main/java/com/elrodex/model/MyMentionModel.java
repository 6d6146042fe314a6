/*
 * Mutable record for one mention entry: the documented strings plus a book string and a list of
 * Url_List_Model items. Numeric-looking values such as vip, is_writer and zf_count are kept as
 * text, so callers parse them themselves. Getters return fields exactly as stored.
 */
package com.elrodex.model;

import java.util.List;

public class MyMentionModel {
	/*
	 * vip", "vip标识1 普通 2 黄v 3蓝 4 金 5 紫");
	 * avatar,用户头像
	 * username":"xxx",用户名字
	 * is_writer":"1",作者标识1 yes 2 no
	 * id":"1",转贴id
	 * mdate":"2014-04-04
	 * 10:09:00",时间
	 * zf_count":"50",转贴数
	 * comcontent":"111111111",comcontent
	 * original":"原作内容"
	 */
	private String id, mdate, vip, username, avatar, is_writer, zf_count,
			comcontent, original, book;
	/**
	 * The getter and setter pass this list reference straight through, so changing the returned
	 * list changes the one held here. It stays null until set.
	 */
	private List<Url_List_Model> url_list;

	/**
	 * The book field is not in the notes above. It is written and read only through these two
	 * methods.
	 */
	public String getBook() {
		return book;
	}

	public void setBook(String book) {
		this.book = book;
	}

	public List<Url_List_Model> getUrl_list() {
		return url_list;
	}

	public void setUrl_list(List<Url_List_Model> url_list) {
		this.url_list = url_list;
	}

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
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

	public String getZf_count() {
		return zf_count;
	}

	public void setZf_count(String zf_count) {
		this.zf_count = zf_count;
	}

	public String getMdate() {
		return mdate;
	}

	public void setMdate(String mdate) {
		this.mdate = mdate;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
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
