package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

/**
 * Stand-in for xUtils 2's BitmapUtils: hands the loading on to Universal Image Loader (inited with
 * its default configuration if nobody did yet), caching in memory and on disk. A uri is an http
 * URL or a local file path.
 */
public class BitmapUtils {
	private final DisplayImageOptions.Builder options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true);
	private ImageSize maxSize;

	public BitmapUtils(Context context) {
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		options.showImageOnLoading(resId);
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		options.showImageOnFail(resId).showImageForEmptyUri(resId);
		return this;
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		options.bitmapConfig(config);
		return this;
	}

	public BitmapUtils configDefaultBitmapMaxSize(int maxWidth, int maxHeight) {
		maxSize = new ImageSize(maxWidth, maxHeight);
		return this;
	}

	public void display(ImageView container, String uri) {
		ImageLoader.getInstance().displayImage(uilUri(uri), new ImageViewAware(container), options.build(),
				maxSize, null, null);
	}

	public void clearCache(String uri) {
		MemoryCacheUtils.removeFromCache(uilUri(uri), ImageLoader.getInstance().getMemoryCache());
	}

	public void clearDiskCache(String uri) {
		DiskCacheUtils.removeFromCache(uilUri(uri), ImageLoader.getInstance().getDiskCache());
	}

	/** Nothing to do: UIL's disk cache commits each file when it is written. */
	public void flushCache() {
	}

	private static String uilUri(String uri) {
		return uri != null && uri.startsWith("/") ? "file://" + uri : uri;
	}
}
