package com.evsavo.zippackage.file.listener;

/**
 * 资源下载的接口
 * 
 */
public interface FileDownLoadListener {

	/**
	 * 下载资源时的进度
	 * @param progress
	 */
	public void downLoadProgress(int progress);
	
	
	/**
	 * 下载资源完成时的回调函数
	 * @param result 下载是否成功
	 * @param path 压缩包的本地路径
	 */
	public void downLoadComplete(boolean result, String path);
}
