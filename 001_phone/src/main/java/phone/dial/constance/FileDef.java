/*
 * String constants for a cache directory name and the Android asset URL prefix.
 */
package phone.dial.constance;

public class FileDef {
	
	/*
	 * 缓存常量
	 */
	public static final String HYBRID_CACHE_DIR = "dialhybridcache";

	/*
	 * 资源常量
	 */
	public static final String ASSET_DIR = "file:///android_asset/";
}
