/*
 * Manages the app's storage folders and its bitmap loading and saving. createDir switches the
 * XhConstants paths to the internal files directory when external storage is not mounted, then
 * creates each folder. createNewBitmapAndCompressByFile decodes a scaled-down RGB_565 bitmap and
 * passes it through an in-memory JPEG round trip. saveBitmap writes a JPEG at quality 100.
 */
package com.elrodex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/**
	 * 创建文件夹
	 */
	public static void createDir(Context c) 
	{
		// 检验sd卡是否可用
		if (!isCanUseSdCard()) {
			// These static fields are reassigned here, so later readers of XhConstants get the
			// internal-storage paths.
			XhConstants.SDPATH = c.getFilesDir().getAbsolutePath();
			XhConstants.FILEDIR=XhConstants.SDPATH+"ohou/";
			XhConstants.SystemPath=XhConstants.FILEDIR+"system/";
			XhConstants.PhotoPath=XhConstants.FILEDIR+"photo/";
			XhConstants.TempFilePath=XhConstants.FILEDIR+"temp/";
		}
		// mkdirs also creates missing parent folders, so each later folder works even if FILEDIR
		// was not created first.
		File filedir = new File(XhConstants.FILEDIR);
		if (!filedir.exists()) {
			filedir.mkdirs();
		}
		File sd_SystemPath = new File(XhConstants.SystemPath);
		if (!sd_SystemPath.exists()) {
			sd_SystemPath.mkdirs();
		}
		//裁剪图像保存地址
		File sd_PhotoPath = new File(XhConstants.PhotoPath);
		if (!sd_PhotoPath.exists()) {
			sd_PhotoPath.mkdirs();
		}
		File sd_TempFilePath = new File(XhConstants.TempFilePath);
		if (!sd_TempFilePath.exists()) {
			sd_TempFilePath.mkdirs();
		}
	}

	
	/**
	 * 检查SDCard状态
	 */
	public static boolean isCanUseSdCard() {
		try {
			// Only MEDIA_MOUNTED counts; a read-only mount or any exception gives false.
			return android.os.Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 图片自适应
	 */
	public static Bitmap createNewBitmapAndCompressByFile(String mContentURL,
			int[] mImageSize) {
		Bitmap bits = null;
		BitmapFactory.Options opt = null;
		File mCompressFile = new File(mContentURL);
		final long lMaxFileLong = 1024 * 100;// 最大图片大小
		long lFileLong = mCompressFile.length();
		if (!(lFileLong < lMaxFileLong)) {
			double scale = (double) lFileLong / lMaxFileLong;
			int i = (int) (100.0 / scale);
		}

		opt = new BitmapFactory.Options();
		int outHeight, outWidth;
		// With inJustDecodeBounds, this first decode only fills outWidth and outHeight and
		// allocates no pixels.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mContentURL, opt);

		outHeight = opt.outHeight;
		outWidth = opt.outWidth;
		// mImageSize[0] is the width limit and [1] the height limit. The longer side picks the
		// ratio: 2000x1500 with limits 800x800 gives (int)(2000/800+0.5) = 3.
		if ((opt.outWidth > mImageSize[0]) || (opt.outHeight > mImageSize[1])) {
			if (opt.outWidth > opt.outHeight)
				opt.inSampleSize = (int) ((float) opt.outWidth / mImageSize[0] + 0.5);
			else
				opt.inSampleSize = (int) ((float) opt.outHeight / mImageSize[1] + 0.5);
			// RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inJustDecodeBounds = false;
			opt.inPurgeable = true;
			opt.inInputShareable = true;

			bits = BitmapFactory.decodeFile(mContentURL, opt);
		} else {
			// 防止内存溢出
			
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			
			
			// The image already fits the limits, so it is decoded at full size with the same
			// memory options.
			opt.inJustDecodeBounds = false;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			bits = BitmapFactory.decodeFile(mContentURL, opt);
		}
		
		return compressImage(bits);

	}
	/**
	 * 图片压缩算法
	 * 
	 * @param image
	 * @return
	 */
	private static Bitmap compressImage(Bitmap image) 
	{
		// Encodes at JPEG quality 80 into memory and decodes it back, so the result keeps its size
		// but gains JPEG artifacts and loses alpha.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 质量压缩方法，把压缩后的数据存放到baos中
		image.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
		return BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
	}
	
	
	 /**
	  * Deletes any existing file, then writes a quality-100 JPEG. It returns true only if write,
	  * flush and close all succeed; a missing folder or a null bitmap is caught and gives false.
	  */
	 public static boolean saveBitmap(String picPath,Bitmap bm){
	    	boolean ret=false;
				Log.e("dddd", "保存图片");
				File f = new File(picPath);
				if (f.exists()) {
					f.delete();
				}
				try {
					FileOutputStream out = new FileOutputStream(f);
					bm.compress(Bitmap.CompressFormat.JPEG, 100, out);//保存为jpg格式
					out.flush();
					out.close();
					Log.e("dddd", "已经保存");
				ret=true;
				} catch (FileNotFoundException e) {
					Log.e("dddd", e.toString());
					e.printStackTrace();
				} catch (IOException e) {
					Log.e("dddd", e.toString());
					e.printStackTrace();
				}catch (NullPointerException e) {
					
					Log.d("dddd", "NullPointerException ="+e);
				}
			
			return ret;
	 }
	
	

}
