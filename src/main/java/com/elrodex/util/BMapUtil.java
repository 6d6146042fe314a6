/*
 * Saves a bitmap under PhotoPath as name.jpg and returns that path, or null when saving fails.
 */
package com.elrodex.util;

import android.graphics.Bitmap;

import com.elrodex.view.ImageUtils;
import com.elrodex.view.XhConstants;

import java.io.File;

public class BMapUtil {
	/** 把图片存为 PhotoPath/name.jpg，返回文件路径，失败返回null */
	public static String saveImg(Bitmap bitmap, String name) {
		// The result of mkdirs is not checked; a failed save is reported by saveBitmap returning
		// false.
		new File(XhConstants.PhotoPath).mkdirs();
		String path = XhConstants.PhotoPath + name + ".jpg";
		return ImageUtils.saveBitmap(path, bitmap) ? path : null;
	}
}
