package com.elrodex.model;

/**
 * 关注/粉丝列表的一行。is_attention and my_attention: "0" not followed, "1" followed, "2" mutual.
 * The "is_writer" key is stored through setIs_wirte (sic), an alias of the inherited is_writer.
 */
public class AttentionDataModel extends RectUserModel {
	private String fanscount, my_attention;

	public String getFanscount() {
		return fanscount;
	}

	public void setFanscount(String fanscount) {
		this.fanscount = fanscount;
	}

	public String getMy_attention() {
		return my_attention;
	}

	public void setMy_attention(String my_attention) {
		this.my_attention = my_attention;
	}

	public String getIs_wirte() {
		return getIs_writer();
	}

	public void setIs_wirte(String is_wirte) {
		setIs_writer(is_wirte);
	}
}
