/*
 * String constants for the hybrid bridge: the custom URL scheme, the request kinds a URL may name
 * (hybrid, native, http, https), and the names of the callback methods.
 */
package phone.dial.constance;

public class ProtocolDef {
	
	// Hybrid 协议
	public static final String HYBRID_PROTOCOL = "dialhybrid";
	
	// Hybrid 请求
	public static final String HYBRID_URL = "hybrid";
	
	// Native 请求
	public static final String NATIVE_URL = "native";
	
	// HTTP 请求
	public static final String HTTP_URL = "http";
	
	// HTTPS 请求 
	public static final String HTTPS_URL = "https";
	 
	// 标准回调方法名
	public static final String CALLBACK_METHOD = "nativeCallback";
	
	// 视图显示/消失回调方法名
	public static final String CALLBACK_VIEW_APPEAR_METHOD = "nativeViewAppearCallback";
	/**
	 * There are separate appear callbacks for a view and for a web view, but only one disappear
	 * name.
	 */
	public static final String CALLBACK_WEB_VIEW_APPEAR_METHOD = "nativeWebViewAppearCallback";
	public static final String CALLBACK_VIEW_DISAPPEAR_METHOD = "nativeViewDisAppearCallback";
	
}
