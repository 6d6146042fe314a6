/*
 * Mutable record for one novel comment that may quote an earlier one. The plain fields describe
 * the current comment and its author, and the frist_ fields describe the quoted comment: its id,
 * author, avatar, date, text and flags. Every value is a string, including flags such as unable,
 * vip and is_writer. The url_list holds attached Url_List_Model items. toString prints most, but
 * not all, fields.
 */
package com.elrodex.model;

import java.util.List;

public class NovelComment {
	/*`id`  `bid`  `user_id `  `commentent` `cdate`   `user_name` `avatar` `frist_user_name` `frist_userid`  `frist_message`   `vip`  `is_writer`  `zf_count`
	 --id ---小说id---用户id--- 用户评论  ---  评论日期-用户昵称 -头像---原用户昵称人缩写-原评论用户ID---原评论内容---用户vip---作者标识---被roll数
	*/
	private String id, bid, user_id, commentent, cdate, user_name, avatar,
			frist_user_name, frist_userid, frist_message, vip, is_writer,
			zf_count, unable, frist_comment_id, frist_avatar, frist_cdate,
			frist_is_writer, frist_vip;

	// unable 代表是否可点 0 代表可点 1代表不可点
	private List<Url_List_Model> url_list;

	/**
	 * frist_vip, frist_is_writer, frist_cdate and frist_avatar mirror vip, is_writer, cdate and
	 * avatar, but for the quoted comment's author. They do not appear in the column notes above.
	 */
	public String getFrist_vip() {
		return frist_vip;
	}

	public void setFrist_vip(String frist_vip) {
		this.frist_vip = frist_vip;
	}

	public String getFrist_is_writer() {
		return frist_is_writer;
	}

	public void setFrist_is_writer(String frist_is_writer) {
		this.frist_is_writer = frist_is_writer;
	}

	public String getFrist_cdate() {
		return frist_cdate;
	}

	public void setFrist_cdate(String frist_cdate) {
		this.frist_cdate = frist_cdate;
	}

	public String getFrist_avatar() {
		return frist_avatar;
	}

	public void setFrist_avatar(String frist_avatar) {
		this.frist_avatar = frist_avatar;
	}

	/**
	 * Per the note above, "0" means clickable and "1" not clickable. The value is stored as given
	 * and never checked here.
	 */
	public String getUnable() {
		return unable;
	}

	public void setUnable(String unable) {
		this.unable = unable;
	}

	/**
	 * Returns the held list reference itself, so edits made through it affect this object.
	 */
	public List<Url_List_Model> getUrl_list() {
		return url_list;
	}

	public void setUrl_list(List<Url_List_Model> url_list) {
		this.url_list = url_list;
	}

	public String getFrist_comment_id() {
		return frist_comment_id;
	}

	/**
	 * Prints every field except frist_avatar, frist_cdate, frist_is_writer and frist_vip, so those
	 * four never show in this output. The url_list is rendered through the list's own toString,
	 * and null fields print as the text null.
	 */
	@Override
	public String toString() {
		return "NovelComment [id=" + id + ", bid=" + bid + ", user_id="
				+ user_id + ", commentent=" + commentent + ", cdate=" + cdate
				+ ", user_name=" + user_name + ", avatar=" + avatar
				+ ", frist_user_name=" + frist_user_name + ", frist_userid="
				+ frist_userid + ", frist_message=" + frist_message + ", vip="
				+ vip + ", is_writer=" + is_writer + ", zf_count=" + zf_count
				+ ", unable=" + unable + ", frist_comment_id="
				+ frist_comment_id + ", url_list=" + url_list + "]";
	}

	public void setFrist_comment_id(String frist_comment_id) {
		this.frist_comment_id = frist_comment_id;
	}

	/**
	 * Per the column notes, this is the repost count, kept as a string rather than a number.
	 */
	public String getZf_count() {
		return zf_count;
	}

	public void setZf_count(String zf_count) {
		this.zf_count = zf_count;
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

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	/**
	 * This holds the text of the current comment; the quoted comment's text lives in
	 * frist_message.
	 */
	public String getCommentent() {
		return commentent;
	}

	public void setCommentent(String commentent) {
		this.commentent = commentent;
	}

	public String getCdate() {
		return cdate;
	}

	public void setCdate(String cdate) {
		this.cdate = cdate;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getFrist_user_name() {
		return frist_user_name;
	}

	public void setFrist_user_name(String frist_user_name) {
		this.frist_user_name = frist_user_name;
	}

	public String getFrist_userid() {
		return frist_userid;
	}

	public void setFrist_userid(String frist_userid) {
		this.frist_userid = frist_userid;
	}

	public String getFrist_message() {
		return frist_message;
	}

	public void setFrist_message(String frist_message) {
		this.frist_message = frist_message;
	}
}
