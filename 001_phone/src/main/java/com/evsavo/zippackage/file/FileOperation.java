/*
 * Performs file work in one directory. It creates the directory when constructed, downloads a URL
 * into it with FinalHttp, extracts a zip into it on an AsyncTask, and deletes single files or
 * whole directory trees. The no-argument form has no directory and is suited only to deletion.
 */
package com.evsavo.zippackage.file;

import android.os.AsyncTask;

import com.evsavo.zippackage.file.listener.FileUnZipListener;
import com.evsavo.zippackage.file.util.ZipUtil;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class FileOperation {
	private String operationDir;
	private FinalHttp mFinalHttp;

	public FileOperation() {
		this(null);
	}

	/**
	 * Creates the directory if it is missing, and the result of mkdirs is not checked.
	 */
	public FileOperation(String operationDir) {
		this.operationDir = operationDir;
		mFinalHttp = new FinalHttp();
		if (operationDir != null) {
			File file = new File(operationDir);
			if (!file.isDirectory() || !file.exists()) {
				file.mkdirs();
			}
		}
	}

	/**
	 * 下载文件
	 */
	public void downLoadWebCache(String url, AjaxCallBack<File> callBack) {
		// A null or empty URL does nothing, and the callback is never invoked.
		if (url != null && url.length() > 0) {
			String[] fNames = url.split(File.separator);
			mFinalHttp.download(url, operationDir + File.separator + fNames[fNames.length - 1], callBack);
		}
	}

	/**
	 * 解压文件
	 */
	public void unZipWebCache(final String dir, final FileUnZipListener listener) {
		// Extraction runs off the main thread, and onPostExecute delivers the result back on the
		// main thread.
		AsyncTask<String, String, Boolean> task = new AsyncTask<String, String, Boolean>() {
			@Override
			protected Boolean doInBackground(String... arg0) {
				// dir is the archive path and operationDir is the destination, and the boolean
				// result comes from ZipUtil.
				return ZipUtil.unZipFiles(dir, operationDir);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Boolean flag) {
				super.onPostExecute(flag);
				if (listener != null) {
					listener.unZipComplete(flag.booleanValue());
				}
			}
		};
		task.execute();
	}

	/**
	 * 根据路径删除
	 */
	public void deleteWebCache(String delPath) {
		File file = new File(delPath);
		// A path that is not a directory, including one that does not exist, goes to deleteFile,
		// which returns false when nothing is deleted.
		if (file.isDirectory()) {
			deleteDirectory(delPath);
		} else {
			deleteFile(delPath);
		}
	}

	/**
	 * 循环删除目录及目录下面的文件
	 */
	public boolean deleteDirectory(String dirPath) {
		// 如果dirPath不以文件分隔符结尾，自动添加文件分隔符
		if (!dirPath.endsWith(File.separator))
			dirPath = dirPath + File.separator;
		File dirFile = new File(dirPath);
		boolean flag = true;
		// 如果dir对应的文件不存在，或者不是一个目录，则返回false
		if (!dirFile.exists() || !dirFile.isDirectory())
			return false;
		File[] files = dirFile.listFiles();
		// Recurses depth first and stops at the first failure, which leaves the remaining entries
		// in place and makes the method return false.
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag)
					break;
			} else {
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
		}
		if (!flag)
			return false;
		// 删除当前目录
		if (dirFile.delete()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 根据路径删除文件
	 */
	public boolean deleteFile(String filePath) {
		// Returns false for a missing path or a directory, and deletes only regular files.
		boolean flag = false;
		File file = new File(filePath);
		if (file != null && file.exists() && file.isFile()) {
			flag = file.delete();
		}
		return flag;
	}
}
