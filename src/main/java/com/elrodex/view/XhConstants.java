/*
 * Holds the storage paths as mutable static strings, built from the external storage root when the
 * class loads. ImageUtils.createDir may replace them with internal paths, so read them after that
 * call.
 */
package com.elrodex.view;

import android.os.Environment;

public class XhConstants {
	private XhConstants(){}
	/**
	 * SD存储相关的常量。
	 *  
	 */
	//  /mnt/sdcard
	public static String SDPATH=Environment.getExternalStorageDirectory().getAbsolutePath();
	//  /mnt/sdcard/elrodex/
	public static String FILEDIR=SDPATH+"/elrodex/";
	//  /mnt/sdcard/elrodex/.system/
	public static String SystemPath=FILEDIR+".system/";
	//  /mnt/sdcard/elrodex/.system/photo/
	public static String PhotoPath=SystemPath+"photo/";
	//  /mnt/sdcard/elrodex/temp/的地址
	public static String TempFilePath=FILEDIR+"temp/";

}
