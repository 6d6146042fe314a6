/*
 * Gives the download folder for books, which is XhConstants.FILEDIR followed by book/.
 */
package com.elrodex.tool;

import com.elrodex.view.XhConstants;

public class ConstString {
	/** 下载书籍的存放目录（以分隔符结尾）: /mnt/sdcard/elrodex/book/ */
	public static String FilePath = XhConstants.FILEDIR + "book/";
}
