/*
 * Holds one picture for the large-image viewer as two plain strings, its path and its name, each
 * null until its setter is called.
 */
package com.elrodex.imageDetail;

/**
 * 查看大图的一张图片：地址和文件名。
 */
public class MPicture {
	private String picturePath;
	private String pictureName;

	public String getPicturePath() {
		return picturePath;
	}

	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}

	public String getPictureName() {
		return pictureName;
	}

	public void setPictureName(String pictureName) {
		this.pictureName = pictureName;
	}
}
