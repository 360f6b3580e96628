/*
 * Sends results back to the page by calling its nativeCallback function with the stored callback
 * id, optionally adding a JSON string that is escaped and wrapped in single quotes.
 */
package phone.dial.api;

import com.evsavo.zippackage.L2CacheWebView;

/**
 * 
 * 回调（可串联回调）
 * resultJson 回调JSON数据
 *
 */
public class DIALBridgeCallback {

	private L2CacheWebView mWebView;// H5页面对象
	private String mCallBackMethodId;// JS回调方法ID
	
	public DIALBridgeCallback(L2CacheWebView webView, String callBackMethodId) {
		super();
		this.mWebView = webView;
		this.mCallBackMethodId = callBackMethodId;
	}

	public void callback() {
		mWebView.loadUrl("javascript:nativeCallback(\"" + mCallBackMethodId + "\")");
	}

	public void callback(String resultJson) {
		mWebView.loadUrl("javascript:nativeCallback(\"" + mCallBackMethodId + "\",'"
				+ escapeJsString(resultJson, "'") + "')");
	}

	// 转义后才能安全放入以quote包围的JS字符串
	static String escapeJsString(String value, String quote) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first so that the ones added before quotes are not doubled
		// again; for example, a'b becomes a\'b. A null value comes back as null and is
		// concatenated as the text null.
		return value.replace("\\", "\\\\").replace(quote, "\\" + quote).replace("\n", "\\n").replace("\r", "\\r");
	}

}
