package com.elrodex.model;

/**
 * 转发记录: a repost, a post like MyAttentionModel that is keyed by nvitation_id.
 */
public class ForwardingRecordModel extends MyAttentionModel {
	private String nvitation_id;

	public String getNvitation_id() {
		return nvitation_id;
	}

	public void setNvitation_id(String nvitation_id) {
		this.nvitation_id = nvitation_id;
	}
}
