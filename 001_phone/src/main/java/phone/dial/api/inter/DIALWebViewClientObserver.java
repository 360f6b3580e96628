package phone.dial.api.inter;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface DIALWebViewClientObserver {
	/**
	 * WebViewClient的onPageStarted(WebView, String, Bitmap)函数观察者回调函数
	 * @param view L2CacheWebView对象
	 * @param url 引用的URL
	 * @param favicon icon对象
	 */
	void onPageStarted(WebView view, String url, Bitmap favicon);
	/**
	 * WebViewClient的onPageFinished(WebView, String)函数观察者回调函数
	 * @param view L2CacheWebView对象
	 * @param url 引用的URL
	 */
	void onPageFinished(WebView view, String url);
	/**
	 * WebViewClient的onReceivedError(WebView, int, String, String)函数观察者回调函数
	 * @param view L2CacheWebView对象
	 * @param errorCode 错误码
	 * @param description 用户错误信息描述
	 * @param failingUrl 错误URL
	 */
	void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
}
