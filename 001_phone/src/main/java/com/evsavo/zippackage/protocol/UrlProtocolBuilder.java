/*
 * Turns web URLs into local cache lookups. getUrlProtocol accepts a URL only when its protocol and
 * host are on the whitelist and its last segment ends in the l1cache or l2cache extension. It then
 * splits the path into a module id, a module-relative file path and query parameters.
 * urlProtocol2Dir and http2File map a URL onto the directory from FileDir.getWebCacheDir and
 * refuse any path whose canonical form leaves that directory. Most methods print the exception and
 * return null or false instead of throwing.
 */
package com.evsavo.zippackage.protocol;

import com.evsavo.zippackage.config.ConfigManager;
import com.evsavo.zippackage.config.model.SubModule;
import com.evsavo.zippackage.exception.UninitializedConfigException;
import com.evsavo.zippackage.file.FileDir;
import com.evsavo.zippackage.protocol.model.UrlProtocol;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 创建URL协议的工具类
 * 
 */
public class UrlProtocolBuilder {

	/**
	 * 检测该url是否在白名单中
	 * 
	 * @param url
	 *            需要被校验的url
	 * @return
	 */
	public static boolean urlCheck(String url) {
		List<String> whiteList = null;
		try {
			// If the config is not initialised, whiteList stays null and the default list below is
			// used.
			whiteList = ConfigManager.getInstance().getWhiteList();
		} catch (UninitializedConfigException e) {
			e.printStackTrace();
		}
		try {
			URL urlFormat = new URL(url);
			Iterator<String> whiteListIterator = null;
			// A configured list that is empty also falls back to the default list, so some list is
			// always checked.
			if (whiteList == null || whiteList.size() == 0) {
				whiteListIterator = getDefaultWhiteList().iterator();
			} else {
				whiteListIterator = whiteList.iterator();
			}
			while (whiteListIterator.hasNext()) {
				String host = urlFormat.getProtocol() + "://" + urlFormat.getHost();
				String localFileHost = "file://";
				String whiteHost = whiteListIterator.next();
				if (whiteHost.equals(host) || localFileHost.equals(host)) {
					return true;
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 检测该url是否需要进行缓存
	 * 
	 * @param url
	 *            需要被校验的url
	 * @return
	 */
	public static boolean cacheUrlCheck(String url) {
		boolean result = false;
		// The suffix is the text after the last dot in the final path segment, with any query
		// removed first.
		if (ProtocolConfig.KEY_L1_CACHE_URL_EXT.equals(parseSuffix(url)) || ProtocolConfig.KEY_L2_CACHE_URL_EXT.equals(parseSuffix(url))) {
			result = true;
		}
		return result;
	}
	
	/**
	 * 检测该url是否采用二级缓存
	 * @param url
	 * @return true：表示需要二级缓存，false，表示需要一级缓存
	 */
	public static boolean l2CacheUrlCheck(String url){
		
		// A URL whose suffix is neither extension also gives false here, so callers should test
		// cacheUrlCheck first.
		return ProtocolConfig.KEY_L2_CACHE_URL_EXT.equals(parseSuffix(url));
	}

	/**
	 * 将url转换为UrlProtocol对象
	 * 
	 * @param url
	 *            需要被校验的url
	 * @return
	 */
	public static UrlProtocol getUrlProtocol(String url) {
		try {
			UrlProtocol urlProtocol = new UrlProtocol();
			// The URL is parsed before the checks, so a malformed URL reaches the catch block and
			// returns null.
			URL urlFormat = new URL(url);
			if (!urlCheck(url)) {
				return null;
			}

			if (!cacheUrlCheck(url)) {
				return null;
			}
			urlProtocol.setHost(urlFormat.getProtocol() + "://" + urlFormat.getHost());
			// The path starts with "/", so element 0 is empty: "/mod/dir/sub/page.l2cache" gives
			// moduleId "mod" and path "dir/sub/page.l2cache".
			String[] urlPathSplit = urlFormat.getPath().split("/");
			urlProtocol.setModuleId(urlPathSplit[1]);
			StringBuffer path = new StringBuffer();
			for (int index = 2; index < urlPathSplit.length; index++) {
				if (index == urlPathSplit.length - 1) {
					path.append(urlPathSplit[index]);
				} else {
					path.append(urlPathSplit[index]).append("/");
				}
			}
			if (path != null && path.length() > 0) {
				String filePath = path.toString();
				// An unknown module id ends the conversion with null.
				SubModule subModule = ConfigManager.getInstance().getModule(urlProtocol.getModuleId());
				if (subModule == null) {
					return null;
				}
				// split treats subModule.getPath() as a regex. With module path "dir",
				// "dir/sub/page.l2cache" splits into "" and "/sub/page.l2cache". If there is no
				// match, index 1 is out of range and the generic catch returns null.
				String[] filePathSplit = filePath.split(subModule.getPath());
				// Continuing the example, the result is "dir/mod/sub/page.l2cache", and "?x=1" is
				// appended if the URL had a query.
				filePath = subModule.getPath() + "/" + subModule.getModuleId() + filePathSplit[1];
				String query = urlFormat.getQuery();
				if (query != null && query.length() > 0) { // 增加问号
					filePath = filePath + "?" + query;
				}
				urlProtocol.setPath(filePath);
			}
			// Params are set even when path stayed unset because there were no segments after the
			// module id.
			urlProtocol.setParams(urlParams(url));
			return urlProtocol;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 将html资源的URL地址转换为对应的文件路径（资源加载）
	 * 
	 * @param url
	 *            需要被校验的url
	 * @return
	 */
	public static String urlProtocol2Dir(String url) {
		try {

			URL formatUrl = new URL(url);
			String dir = formatUrl.getPath();
			// Every occurrence of ".l1cache" or ".l2cache" becomes ".html": "/mod/index.l2cache"
			// maps to cacheDir + "/mod/index.html". getPath has already dropped the query.
			dir = dir.replace("." + ProtocolConfig.KEY_L1_CACHE_URL_EXT, ".html");
			dir = dir.replace("." + ProtocolConfig.KEY_L2_CACHE_URL_EXT, ".html");
			String cacheDir = FileDir.getWebCacheDir();
			if (!isInsideDir(cacheDir, dir)) {
				return null;
			}
			return cacheDir + dir;
		} catch (MalformedURLException e) {

			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 将http 头 替换成 file 头 （资源加载）
	 * 
	 * @param url
	 * @return
	 */
	public static String http2File(String url) {
		try {
			URL loadUrlFormat = new URL(url);
			String cacheDir = FileDir.getWebCacheDir();
			String urlPath = loadUrlFormat.getPath();
			// Both the raw path and its percent-decoded form must stay inside the cache directory.
			// A path that fails to decode gives null from decodePath and is refused.
			if (!isInsideDir(cacheDir, urlPath) || !isInsideDir(cacheDir, decodePath(urlPath))) {
				return null;
			}
			// 替换成 file 协议
			return url.replace(loadUrlFormat.getProtocol() + "://" + loadUrlFormat.getHost(), "file://" + cacheDir);

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Get the URL of cache key which uniquely identifies the cache item.
	 * @param urlProtocol
	 * @return
	 */
	public static String getCacheUrl(UrlProtocol urlProtocol){
		return urlProtocol.getHost() + "/" + urlProtocol.getPath();
	}

	/**
	 * 将url中获取moduleId
	 * 
	 * @param url
	 * 
	 * @return
	 */
	public static String urlResource2ModuleId(String url) {
		try {
			URL formatUrl = new URL(url);
			// Returns the first path segment: "/mod/x.html" gives "mod".
			return formatUrl.getPath().split("/")[1];

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 将url中获取文件
	 * 
	 * @param url
	 * 
	 * @return
	 */
	public static String parseFile(String url) {

		Matcher matcher = Pattern.compile("\\S*[?]\\S*").matcher(url);
		String[] spUrl = url.split("/");
		int len = spUrl.length;
		String endUrl = spUrl[len - 1];

		if (matcher.find()) {

			String[] spEndUrl = endUrl.split("\\?");

			return spEndUrl[0];
		}
		return endUrl;
	}

	/**
	 * 将url中获取文件名
	 * 
	 * @param url
	 * 
	 * @return
	 */
	public static String parseFileName(String url) {

		Matcher matcher = Pattern.compile("\\S*[?]\\S*").matcher(url);
		String[] spUrl = url.split("/");
		int len = spUrl.length;
		String endUrl = spUrl[len - 1];

		if (matcher.find()) {

			String[] spEndUrl = endUrl.split("\\?");

			// Only the text before the first dot is kept, so "b.min.js" gives "b".
			return spEndUrl[0].split("\\.")[0];
		}
		return endUrl.split("\\.")[0];
	}

	/**
	 * 将url中获取后缀
	 * 
	 * @param url
	 * 
	 * @return
	 */
	public static String parseSuffix(String url) {

		Matcher matcher = Pattern.compile("\\S*[?]\\S*").matcher(url);
		String[] spUrl = url.split("/");
		int len = spUrl.length;
		String endUrl = spUrl[len - 1];

		if (matcher.find()) {

			String[] spEndUrl = endUrl.split("\\?");

			// The text after the last dot: "index.min.l2cache" gives "l2cache".
			return spEndUrl[0].substring(spEndUrl[0].lastIndexOf(".") + 1);
		}
		// With no dot, lastIndexOf returns -1, so the whole segment is returned.
		return endUrl.substring(endUrl.lastIndexOf(".") + 1);
	}

	/**
	 * 将url中获取参数，放在map中
	 * 
	 * @param url
	 * @return url请求参数部分
	 */
	public static Map<String, String> urlParams(String url) {

		Map<String, String> mapRequest = new HashMap<String, String>();
		String[] arrSplit = null;
		String strUrlParam = truncateUrlPage(url);

		if (strUrlParam == null) {

			return mapRequest;

		}

		// "a=1&b&=x" splits into "a=1", "b" and "=x"; after the loop the map holds a to "1", b to
		// "" and "" to "x".
		arrSplit = strUrlParam.split("[&]");

		for (String strSplit : arrSplit) {

			String[] arrSplitEqual = null;

			arrSplitEqual = strSplit.split("[=]");

			// 解析出键值

			if (arrSplitEqual.length > 1) {

				// Only the part between the first and second "=" is kept, so "a=b=c" stores a to
				// "b".
				mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);

			} else {

				if (!"".equals(arrSplitEqual[0])) {

					mapRequest.put(arrSplitEqual[0], "");

				}

			}

		}

		return mapRequest;

	}

	// url请求参数

	private static String truncateUrlPage(String strURL) {

		String strAllParam = null;

		String[] arrSplit = null;

		// The whole URL is lower-cased first, so every parameter key and value in the map is lower
		// case.
		strURL = strURL.trim().toLowerCase();

		// Only the text between the first and second "?" becomes the parameter string. A URL with
		// no "?" returns null, and urlParams then gives an empty map.
		arrSplit = strURL.split("[?]");

		if (strURL.length() > 1) {

			if (arrSplit.length > 1) {

				if (arrSplit[1] != null) {

					strAllParam = arrSplit[1];

				}

			}

		}

		return strAllParam;

	}

	/**
	 * 检测 baseDir + relativePath 是否位于 baseDir 目录之内
	 */
	private static boolean isInsideDir(String baseDir, String relativePath) {
		if (relativePath == null) {
			return false;
		}
		try {
			File base = new File(baseDir).getCanonicalFile();
			// getCanonicalFile resolves ".." and symbolic links, so "/../x" resolves to a path
			// outside base.
			File target = new File(baseDir + relativePath).getCanonicalFile();
			// The base path is followed by a separator before the prefix test, so a sibling such
			// as "cache2" does not pass as being inside "cache".
			return target.equals(base) || target.getPath().startsWith(base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 对url路径进行解码
	 */
	private static String decodePath(String path) {
		try {
			// Malformed percent escapes raise IllegalArgumentException; that leads to a null
			// return.
			return URLDecoder.decode(path, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 设置默认域名白名单
	 * 
	 * 
	 */
	private static List<String> getDefaultWhiteList() {
		List<String> defaultWhiteList = new ArrayList<String>();
		defaultWhiteList.add("http://api.cachehost.example");
		defaultWhiteList.add("https://api.cachehots.example");
		defaultWhiteList.add("http://192.168.4.181");
		defaultWhiteList.add("http://192.168.4.182");
		defaultWhiteList.add("http://192.168.4.183");
		defaultWhiteList.add("http://192.168.4.179");
		defaultWhiteList.add("http://192.168.4.6");
	
		return defaultWhiteList;
	}
}
