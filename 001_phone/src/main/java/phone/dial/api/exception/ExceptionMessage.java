package phone.dial.api.exception;

/**
 * 框架异常提示信息
 *
 */
public class ExceptionMessage {
	/** 路由组件装配失败错误提示 **/
	public static final String ROUTER_ASSENBLY_FAIL = "The routing component assembly failure";
	/** 空地址错误提示 **/
	public static final String EMPTY_URL = "The URL is empty";
	/** 协议异常错误提示 **/
	public static final String PROTOCOL_ERR = "Protocol error";
}
