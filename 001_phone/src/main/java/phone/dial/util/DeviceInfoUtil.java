/*
 * Reads the screen size and the status bar height, in pixels, for an activity.
 */
package phone.dial.util;

import android.app.Activity;
import android.graphics.Point;

/**
 * 设备信息工具类
 */
public class DeviceInfoUtil {

	/**
	 * 屏幕尺寸(px)
	 */
	public static Point getScreenSize(Activity activity) {
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		return size;
	}

	/**
	 * 状态栏高度(px)
	 */
	public static int getStatusBar(Activity activity) {
		// Looks up the platform dimension by name and returns 0 when that resource does not exist.
		int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
	}
}
