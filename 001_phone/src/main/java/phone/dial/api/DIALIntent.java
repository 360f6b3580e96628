package phone.dial.api;

import android.content.Context;
import android.content.Intent;

import phone.dial.api.exception.DIALNullUrlException;
import phone.dial.api.exception.ExceptionMessage;
import phone.dial.constance.FileDef;
import phone.dial.util.RegularUtil;

public class DIALIntent extends Intent {

	/** HtmlUrl Intent的Exta参数key */
	public static final String  HTML_URL_EXTRA = "html_url";
	/** JsFunc Intent的Exta参数key */
	public static final String  JS_FUNC_EXTRA = "js_func";
	/** 基类 */
	private static final String INTENT_BASE_HYBRID_CONTROLLER_ACTION = "phone.dial.activity.BASE_HYBRID_CONTROLLER";
	
	/**
	 * 构造函数重载
	 * 设置Intent的url打开本地HTML页面
	 * @param url
	 */
	public DIALIntent(String url) {
		super(INTENT_BASE_HYBRID_CONTROLLER_ACTION);
		installIntent(null, url, null);
	}
	
	/**
	 * 构造函数重载
	 * 设置Intent的url打开本地HTML页面
	 * @param url
	 * @param jsFuncName 打开的网络路径后所需要调用的函数
	 * @param params jsFunc的参数列表
	 */
	public DIALIntent(String url, String jsFuncName, String ... params) {
		super(INTENT_BASE_HYBRID_CONTROLLER_ACTION);
		installIntent(null, url, formatJsFunc(jsFuncName, params));
	}

	/**
	 * 构造函数重载
	 * 设置Intent的url打开本地HTML页面
	 * @param context
	 * @param cl
	 * @param url
	 */
	public DIALIntent(Context context, Class<? extends DIALHybridController> cl, String url) {
		super(context, cl);
		installIntent(cl, url, null);
	}

	/**
	 * 构造函数重载
	 * 设置Intent的url打开本地HTML页面
	 * @param context
	 * @param cl
	 * @param url
	 * @param jsFuncName 打开的网络路径后所需要调用的函数
	 * @param params jsFunc的参数列表
	 */
	public DIALIntent(Context context, Class<? extends DIALHybridController> cl, String url, String jsFuncName, String ... params) {
		super(context, cl);
		installIntent(cl, url, formatJsFunc(jsFuncName, params));
	}
	
	/**
	 * 组装Intent
	 * @param className 控制器类名
	 * @param url 网页地址
	 * @param jsFunc 打开的网络路径后所需要调用的函数
	 */
	protected void installIntent(Class<? extends DIALHybridController> className, String url, String jsFunc) {
		//检查url是否为空
		if (url == null)
			throw new DIALNullUrlException(ExceptionMessage.EMPTY_URL);
		//检查url是否加载网络路径
		if (!RegularUtil.regularHttpUrl(url)) {
			//否则认为加载本地网页，将路径替换为本地assets路径
			url = FileDef.ASSET_DIR + url.substring(url.indexOf(":") + 1);
		}
		//设置url参数
		putExtra(HTML_URL_EXTRA, url);
		if (jsFunc != null) {
			//设置jsFunc参数
			putExtra(JS_FUNC_EXTRA, jsFunc);
		}
	}
	
	/**
	 * 将方法名和所需参数封装成标准的jsFunc参数字符串
	 * @param jsFuncName 打开的网络路径后所需要调用的函数
	 * @param params jsFunc的参数列表
	 * @return 标准的jsFunc参数
	 */
	public static String formatJsFunc(String jsFuncName, String ... params) {
		StringBuffer jsFunc = new StringBuffer("javascript:" + jsFuncName);
		// 若当前的可变参数为空
		if (params.length == 0) {
			jsFunc.append("()");
			return jsFunc.toString();
		}
		jsFunc.append("(\"");
		for (int i = 0; i < params.length; i++) {
			String param = DIALBridgeCallback.escapeJsString(String.valueOf(params[i]), "\"");
			if (i == params.length - 1) {
				jsFunc.append(param + "\")");
			} else {
				jsFunc.append(param + "\",\"");
			}
		}
		return jsFunc.toString();
	}
	
}
