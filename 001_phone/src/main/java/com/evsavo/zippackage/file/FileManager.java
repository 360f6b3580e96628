/*
 * Manages module files as a singleton. It downloads a module's zip into the zip cache and unzips
 * it into the cache directory in the background. When the unzip succeeds, it marks the module
 * complete in ConfigManager and then reports to the optional listener. It also deletes either a
 * whole module directory or the files marked "d". Any path that does not resolve inside the cache
 * directory is skipped.
 */
package com.evsavo.zippackage.file;

import com.evsavo.zippackage.config.ConfigManager;
import com.evsavo.zippackage.config.model.SubModule;
import com.evsavo.zippackage.exception.UninitializedConfigException;
import com.evsavo.zippackage.file.listener.FileDownLoadListener;
import com.evsavo.zippackage.file.listener.FileUnZipListener;

import java.io.File;
import java.io.IOException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class FileManager {
	private FileManager() {

	}

	/**
	 * Uses the holder-class idiom, so the instance is built when SingletonFactory is first loaded;
	 * JVM class initialization makes that happen once.
	 */
	public static FileManager getInstance() {
		return SingletonFactory.instance;
	}

	private static class SingletonFactory {
		private static FileManager instance = new FileManager();
	}

	public void downLoadWebCache(String moduleId, String filePath) throws UninitializedConfigException {
		downLoadWebCache(moduleId, filePath, null);
	}

	public void downLoadWebCache(final String moduleId, String filePath, final FileDownLoadListener listener) throws UninitializedConfigException {
		// With no URL there is nothing to fetch, so the module is marked complete at once and the
		// listener gets success with a null message. In this path an UninitializedConfigException
		// reaches the caller.
		if (filePath == null || filePath.trim().length() == 0) {
			ConfigManager.getInstance().updateComplete(moduleId);
			if (listener != null) {
				listener.downLoadComplete(true, null);
			}
			return;
		}
		// 下载文件到本地
		new FileOperation(FileDir.getWebCacheZipDir()).downLoadWebCache(filePath, new AjaxCallBack<File>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (listener != null) {
					listener.downLoadComplete(false, strMsg);
				}
			}

			@Override
			public AjaxCallBack<File> progress(boolean progress, int rate) {
				if (listener != null) {
					listener.downLoadProgress(rate);
				}
				return super.progress(progress, rate);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(File t) {
				super.onSuccess(t);
				// 解压缩
				new FileOperation(FileDir.getWebCacheDir()).unZipWebCache(t.getAbsolutePath(), new FileUnZipListener() {

					@Override
					public void unZipComplete(boolean isSuccess) {
						// Only a successful unzip marks the module complete; the exception cannot
						// leave this callback, so it is printed.
						if (isSuccess) {
							try {
								ConfigManager.getInstance().updateComplete(moduleId);
							} catch (UninitializedConfigException e) {
								e.printStackTrace();
							}
						}
						// The listener is told the unzip result, always with a null message.
						if (listener != null) {
							listener.downLoadComplete(isSuccess, null);
						}
					}
				});
			}
		});
	}

	/**
	 * 删除模块，或删除模块下标记为删除的文件
	 */
	public void clearModule(SubModule subModule) throws UninitializedConfigException {
		if (SubModule.OPT_DELETE.equals(subModule.getOpt())) {
			// For example, path "h5" and id "news" give the cache dir, then h5, then news,
			// followed by a separator.
			String modulePath = FileDir.getWebCacheDir() + File.separator + subModule.getPath() + File.separator + subModule.getModuleId()
					+ File.separator;
			// Paths are compared canonically, so a path or id with ".." that leads outside the
			// cache directory is not deleted.
			if (isInsideDir(FileDir.getWebCacheDir(), modulePath)) {
				new FileOperation().deleteWebCache(modulePath);
			}
		} else {
			// When the module itself is not marked for deletion, only file entries whose own opt
			// is "d" are removed, each resolved relative to the cache directory.
			List<SubModule.WebFile> filesList = subModule.getFiles();
			for (Iterator<SubModule.WebFile> iterator = filesList.iterator(); iterator.hasNext();) {
				SubModule.WebFile webFile = iterator.next();
				if (SubModule.OPT_DELETE.equals(webFile.getOpt())) {
					String tempFile = webFile.getFile();
					if (tempFile != null) {
						String filePath = FileDir.getWebCacheDir() + File.separator + tempFile;
						if (isInsideDir(FileDir.getWebCacheDir(), filePath)) {
							new FileOperation().deleteWebCache(filePath);
						}
					}
				}
			}
		}
	}

	/**
	 * Canonical paths resolve ".." and links. The base is followed by a separator so that a
	 * sibling such as "cache2" does not count as inside "cache". A path equal to the base counts
	 * as inside, and an IOException counts as outside.
	 */
	private static boolean isInsideDir(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.equals(base) || target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 根据URL或路径获得文件类型
	 */
	public static String getMimeType(String url) {
		// Looks up the type by file extension in the platform's file name map and returns null
		// when the extension is unknown.
		FileNameMap fileMap = URLConnection.getFileNameMap();
		return fileMap.getContentTypeFor(url);

	}

}
