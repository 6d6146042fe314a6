/*
 * Plain holder that pairs an image string with an href string, each read and written only through
 * its getter and setter.
 */
package com.elrodex.model;

public class Advertisement {
	private String hdp_image;
	private String hdp_href;

	public String getHdp_image() {
		return hdp_image;
	}

	public void setHdp_image(String hdp_image) {
		this.hdp_image = hdp_image;
	}

	public String getHdp_href() {
		return hdp_href;
	}

	public void setHdp_href(String hdp_href) {
		this.hdp_href = hdp_href;
	}

}
