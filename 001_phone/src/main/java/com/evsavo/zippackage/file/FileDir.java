/*
 * Builds every path under the app-private "webCache" directory: the stored master configuration
 * files and the cache, zip-cache and browser-cache subdirectories. initDir must run before any
 * getter, because each getter uses the stored Context.
 */
package com.evsavo.zippackage.file;

import android.content.Context;

import java.io.File;

public class FileDir {
	public static final String WEB_CACHE_ROOT_DIR = "webCache";
	public static final String WEB_CACHE_DIR = "cache";
	public static final String WEB_ZIP_CACHE_DIR = "zipCache";
	public static final String WEB_BROWSER_CACHE_DIR = "browserCache";

	public static final String MASTER_CONFIG = "masterConfig.ser";

	public static final String OLD_MASTER_CONFIG = "oldMasterConfig.ser";

	private static Context mContext;

	/**
	 * Keeps the Context for all later path lookups and makes sure the root directory exists.
	 */
	public static void initDir(Context context) {
		mContext = context;
		File file = new File(getWebDataCacheDir());
		if (!file.isDirectory() || !file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * 获得配置缓存路径
	 */
	public static final String getMasterConfig() {
		return getWebDataCacheDir() + File.separator + MASTER_CONFIG;
	}

	public static final String getOldMasterConfig() {
		return getWebDataCacheDir() + File.separator + OLD_MASTER_CONFIG;
	}

	/**
	 * The returned path ends with a separator, so the cache getters append their directory names
	 * directly.
	 */
	public static final String getWebDataCacheDir() {
		return mContext.getApplicationContext().getDir(WEB_CACHE_ROOT_DIR, Context.MODE_PRIVATE).getPath() + File.separator;
	}

	/**
	 * 获得用于缓存的路径
	 */
	public static final String getWebCacheDir() {
		return getWebDataCacheDir() + WEB_CACHE_DIR;
	}

	public static final String getWebCacheZipDir() {
		return getWebDataCacheDir() + WEB_ZIP_CACHE_DIR;
	}

	/**
	 * 浏览器缓存路径
	 */
	public static final String getBrowserCacheDir() {
		return getWebDataCacheDir() + WEB_BROWSER_CACHE_DIR;
	}

}
