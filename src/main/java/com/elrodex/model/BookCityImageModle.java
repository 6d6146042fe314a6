/*
 * Holds one topic image's picture address and id, filled only through setters.
 */
package com.elrodex.model;

/**
 * 书城专题图 ("topic_rec").
 */
public class BookCityImageModle {
	private String image, id;

	public void setImage(String image) {
		this.image = image;
	}

	public void setId(String id) {
		this.id = id;
	}
}
