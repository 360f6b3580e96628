/*
 * Adds the web page layer. It resolves the page URL and the JS call to run after loading, takes
 * the registered web view from the bridge app, then configures and loads it, and installs a client
 * that reports page events. init runs before the base onCreateView so that the URL and callback
 * are ready, and loadView runs after it. The client keeps the cache web view's load-complete flag
 * in step with page loads, and onResume checks that flag before telling the page it has
 * reappeared.
 */
package phone.dial.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evsavo.zippackage.L2CacheWebView;

import phone.dial.api.DIALIntent;
import phone.dial.api.DIALWebView;
import phone.dial.api.inter.DIALWebViewClientObserver;
import phone.dial.bridge.HybridBridgeApp;
import phone.dial.constance.FileDef;
import phone.dial.util.RegularUtil;

/**
 * 继承关系：
 * HybridBaseFragment <-- WebViewFragment <-- DIALHybridFragment
 * 此Fragment主要实现WebView加载
 *
 */
public class WebViewFragment extends HybridBaseFragment {

	// Hybrid应用
	private HybridBridgeApp mHybridBridgeApp;
	
	// 加载网页
	private DIALWebView mWebView;
	
	/**
	 * Inner view of mWebView; it carries the load-complete flag that onResume reads.
	 */
	private L2CacheWebView mCacheWebView;
	
	// HTML地址
	private String htmlUrl;
	// 回调方法
	private String jsFunc;
	
	// WebView回调
	private DIALWebViewClientObserver mWebViewClientObserver;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		this.init();//页面初始化
		
		View view = super.onCreateView(inflater,container,savedInstanceState);
		
		this.loadView();//页面加载
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mWebView != null) {
			mHybridBridgeApp.registWebView(mWebView,this);
			// The appear call is skipped while a page is still loading, that is, between
			// onPageStarted and onPageFinished.
			if (mCacheWebView.isLoadComplete()) {
				mWebView.getWebView().loadUrl("javascript:nativeViewAppearCallback()");
			} 
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		if (mWebView != null) {
			mHybridBridgeApp.registWebView(mWebView, this);
		}
	}
	
	// -----------------------------------初始化方法--------------------------------------
	/**
	 * 页面初始化
	 */
	private void init() {
		mHybridBridgeApp = HybridBridgeApp.getSingletonInstance();
		// Values already set through installIntent by a constructor win; the activity's intent
		// extras are used only when a value is missing or empty.
		if (htmlUrl == null || htmlUrl.length() == 0) {
			htmlUrl = this.getActivity().getIntent().getStringExtra(DIALIntent.HTML_URL_EXTRA);
		}
		
		if (jsFunc == null || jsFunc.length() == 0) {
			jsFunc = this.getActivity().getIntent().getStringExtra(DIALIntent.JS_FUNC_EXTRA);
		}
	}
	
	/**
	 * 页面加载
	 */
	private void loadView() {
		if (mWebView == null) {//第一次加载
			// The web view comes from the bridge app registry; configuration and the first load
			// happen only while mWebView is still unset.
			if (mHybridBridgeApp.isRegistWebView()) {
				mWebView = mHybridBridgeApp.getRegistWebView();
				mCacheWebView = mWebView.getWebView();
				mCacheWebView.setHorizontalScrollBarEnabled(false);
				mCacheWebView.setVerticalScrollBarEnabled(false);
				//Web配置
				this.initWebViewSettings();
			
				mCacheWebView.loadUrl(htmlUrl);
			}
		}
		// A new client is set on every call, so this fragment's client is the one that receives
		// page events.
		mCacheWebView.setWebViewClient(new DIALWebViewClient());
		mWebView.bindPullRefreshWebView();//加载PullRefresh
	}
	
	/**
	 * Web配置
	 */
	private void initWebViewSettings() {
		WebSettings webSettings = mCacheWebView.getSettings();
        // JavaScript is enabled so that the native-to-page calls sent through javascript: URLs can
        // run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
	}
	
	// ======================================解析Intent方法==========================================
	

	/**
	 * 解析Intent内容
	 * 
	 * @param htmlUrl 加载的HTML地址
	 * @param jsFuncName 加载后执行的JS方法
	 */
	protected void installIntent(String htmlUrl, String jsFuncName) {
		
		// A non-HTTP address is mapped into the asset directory by dropping everything up to and
		// including the first colon. For example, "local:index.html" becomes FileDef.ASSET_DIR +
		// "index.html". With no colon, indexOf gives -1, so the whole string is kept.
		boolean isHttpRequest = RegularUtil.regularHttpUrl(htmlUrl);
		if (!isHttpRequest) {
			htmlUrl = FileDef.ASSET_DIR + htmlUrl.substring(htmlUrl.indexOf(":") + 1);
		}
		
		this.htmlUrl = htmlUrl;
		this.jsFunc = jsFuncName;
	}
	
	// ====================================WebView监听器===================================
	private class DIALWebViewClient extends WebViewClient {

		// 在点击请求的是链接是才会调用，重写此方法返回true表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边。
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean callPage;
			// Both branches return true, so the WebView never handles a link by itself: tel links
			// open the dialer and every other link loads in this same view.
			if (RegularUtil.regularTelUrl(url)) {
				// 电话链接交给拨号程序
				getActivity().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
				callPage = true;
			} else {
				view.loadUrl(url);
				callPage = true;
			}
			return callPage;
		}

		/**
		 * 开始载入页面调用的，我们可以设定一个loading的页面，告诉用户程序在等待网络响应。
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			//监听方法
			if (mWebViewClientObserver != null) {
				mWebViewClientObserver.onPageStarted(view, url, favicon);
			}
			
			// The flag is cleared at each start so that onResume does not send the appear call to
			// a half-loaded page.
			mCacheWebView.setLoadComplete(false);//设置未载入完成
		}

		/**
		 * 在页面加载结束时调用。我们可以关闭loading 条，切换程序动作。
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			//监听方法
			if (mWebViewClientObserver != null) {
				mWebViewClientObserver.onPageFinished(view, url);
			}
			
			// Order matters: the page is notified first, then the flag is set, then the stored
			// jsFunc call runs in the loaded page.
			mWebView.getWebView().loadUrl("javascript:nativeWebViewAppearCallback()");//页面加载完成
			mCacheWebView.setLoadComplete(true);//设置载入完成
			mCacheWebView.loadUrl(jsFunc);//JS回调
		}

		/**
		 * 页面加载出错时调用。
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			//监听方法
			if (mWebViewClientObserver != null) {
				mWebViewClientObserver.onReceivedError(view, errorCode, description, failingUrl);
			}
		}
	}

	
	// =========================公用属性及方法=============================
	public void setWebViewClientObserver(DIALWebViewClientObserver webViewClientObserver) {
		this.mWebViewClientObserver = webViewClientObserver;
	}
	
	public String getHtmlUrl() {
		return htmlUrl;
	}
}
