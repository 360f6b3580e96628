/*
 * Unchecked; thrown when a fragment is not a WebViewFragment or its web view and router methods
 * cannot be set up.
 */
package phone.dial.api.exception;

/**
 * 路由组件安装失败的异常
 *
 */
public class DIALRouterComponentInstallException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	
	public DIALRouterComponentInstallException(String message) {
		super(message);
	}

}
