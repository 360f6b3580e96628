package com.evsavo.zippackage.protocol;

/**
 * 
 * URL协议相关的配置类
 * 
 */
public class ProtocolConfig {

	/**
	 * 标记缓存开关的变量
	 */
	public static boolean CACHE_ON = false;
	/**
	 * 标记缓存文件路径的变量
	 */
	public static String  CACHE_CONFIG_URL;
	
	/**
	 * 标记是一级缓存的URL的扩展
	 */
	public static final String KEY_L1_CACHE_URL_EXT = "l1cache";
	
	/**
	 * 标记是二级缓存的URL的扩展
	 */
	public static final String KEY_L2_CACHE_URL_EXT = "l2cache";
	
}
