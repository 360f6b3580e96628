/*
 * Reads the app's label, version code and package name from the PackageManager for the given
 * context.
 */
package phone.dial.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息工具类
 */
public class AppInfoUtil {

	/**
	 * 应用名称
	 */
	public static String getAppName(Context context) {
		return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
	}

	/**
	 * 应用版本号
	 */
	public static int getVersionCode(Context context) {
		try {
			// Returns 0 when the package cannot be found, so 0 also means the version is unknown.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 应用包名
	 */
	public static String getPackageName(Context context) {
		return context.getPackageName();
	}
}
