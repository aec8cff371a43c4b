/*
 * Sets up the shared universal-image-loader instance once and supplies display options for image
 * views; initImageLoader has to run before images are shown through getImageLoader, which returns
 * the same singleton.
 */
package com.vallanor.impay.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * 网络图片加载（universal-image-loader）
 */
public class ToolImage {

	/** 初始化全局的 ImageLoader（只在第一次调用时初始化）并返回它 */
	public static ImageLoader initImageLoader(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			// The application context keeps the global configuration from holding the calling
			// activity, and the isInited check makes repeated calls harmless.
			imageLoader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
					.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
					.build());
		}
		return imageLoader;
	}

	/** 全局的 ImageLoader，须先经 initImageLoader 初始化 */
	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	/** 加载中、地址为空、加载失败时各显示的图，加载成功淡入显示，内存与磁盘缓存 */
	public static DisplayImageOptions getFadeOptions(int loadingRes, int emptyRes, int failRes) {
		// The fade lasts 300 ms; each call builds a new options object, so callers may keep one
		// and reuse it.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingRes)
				.showImageForEmptyUri(emptyRes)
				.showImageOnFail(failRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
	}
}
