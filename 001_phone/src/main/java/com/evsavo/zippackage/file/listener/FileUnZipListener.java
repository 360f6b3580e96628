package com.evsavo.zippackage.file.listener;

/**
 * 资源解压缩的接口
 * 
 */
public interface FileUnZipListener {

	/**
	 * 解压缩完成时的回调函数
	 * @param result 解压缩是否成功
	 */
	public void unZipComplete(boolean result);
}
