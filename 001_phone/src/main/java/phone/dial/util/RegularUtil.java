/*
 * Classifies URL strings by scheme using prefixes from ProtocolDef. Every check ignores case and
 * returns false for null.
 */
package phone.dial.util;

import java.util.regex.Pattern;

import phone.dial.constance.ProtocolDef;

/**
 * 地址协议校验工具类
 */
public class RegularUtil {

	/**
	 * Must match the whole string: an https or http scheme from ProtocolDef, then '://', then at
	 * least one non-whitespace character. A URL containing a space therefore fails.
	 */
	private static final Pattern HTTP_URL = Pattern.compile("^(" + ProtocolDef.HTTPS_URL + "|" + ProtocolDef.HTTP_URL + ")://\\S+$",
			Pattern.CASE_INSENSITIVE);

	/**
	 * 是否为http/https地址
	 */
	public static boolean regularHttpUrl(String url) {
		return url != null && HTTP_URL.matcher(url).matches();
	}

	/**
	 * 是否为hybrid:本地网页地址
	 */
	public static boolean regularHybridUrl(String url) {
		return startsWith(url, ProtocolDef.HYBRID_URL + ":");
	}

	/**
	 * 是否为native:本地页面地址
	 */
	public static boolean regularNativeUrl(String url) {
		return startsWith(url, ProtocolDef.NATIVE_URL + ":");
	}

	/**
	 * 是否为tel:电话地址
	 */
	public static boolean regularTelUrl(String url) {
		return startsWith(url, "tel:");
	}

	/**
	 * 是否为dialhybrid://框架协议
	 */
	public static boolean regularDIALHybridProtocol(String url) {
		return startsWith(url, ProtocolDef.HYBRID_PROTOCOL + "://");
	}

	private static boolean startsWith(String url, String scheme) {
		// Case-insensitive prefix test. regionMatches gives false when url is shorter than the
		// scheme, so 'tel' fails against 'tel:'.
		return url != null && url.regionMatches(true, 0, scheme, 0, scheme.length());
	}
}
