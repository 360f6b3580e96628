/*
 * Extracts every entry of a zip archive into a destination folder, creating folders as needed, and
 * reports success as a boolean.
 */
package com.evsavo.zippackage.file.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压缩工具类
 */
public class ZipUtil {

	/**
	 * 解压zip包中的所有文件到目标目录
	 * @param zipPath zip包路径
	 * @param destDir 目标目录
	 * @return 是否解压成功
	 */
	public static boolean unZipFiles(String zipPath, String destDir) {
		ZipFile zipFile = null;
		try {
			// A missing or unreadable archive throws here, and the method returns false.
			zipFile = new ZipFile(zipPath);
			byte[] buffer = new byte[8192];
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Entry names become relative paths under destDir, so web/m/js/app.js is written
				// to destDir/web/m/js/app.js.
				File target = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Parents are created even when the archive lists no folder entry before the file.
				target.getParentFile().mkdirs();
				InputStream in = zipFile.getInputStream(entry);
				OutputStream out = new FileOutputStream(target);
				int length;
				// Copies in 8 KB chunks until the entry is exhausted.
				while ((length = in.read(buffer)) > 0) {
					out.write(buffer, 0, length);
				}
				out.close();
				in.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			// A failure midway returns false and leaves the files already written in place.
			return false;
		} finally {
			// The archive is closed on both the success and failure paths.
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
