/*
 * Base for a chain of responsibility over JSON requests. Each handler compares the request's
 * routerAction value with its own key and, if they differ, passes the request to the next handler.
 * Subclasses set routerAction and register with the page through callNativeExec so the page can
 * release them by action key.
 */
package phone.dial.router.base;

import org.json.JSONException;
import org.json.JSONObject;

import phone.dial.api.DIALBridgeCallback;
import phone.dial.api.DIALHybridFragment;

/**
 * 路由责任链基类
 * 请求JSON中的routerAction为处理者关键字
 */
public abstract class BaseRouterAction {

	/*
	 * 请求JSON中关键字的Key
	 */
	public static final String ROUTER_ACTION_KEY = "routerAction";

	// 处理者关键字
	protected String routerAction;

	// 执行中的Action标识
	protected String mActionKey;

	// 下一个处理者
	private BaseRouterAction nextRouterAction;

	public BaseRouterAction() {

	}

	public BaseRouterAction(BaseRouterAction nextRouterAction) {
		this.nextRouterAction = nextRouterAction;
	}

	/**
	 * 责任链传递
	 * @return 关键字属于本处理者时返回true，否则交给下一个处理者并返回false
	 */
	public boolean chainResponsibilityTransmit(DIALHybridFragment context, String jsonObj, DIALBridgeCallback bridgeCallback) {
		String requestAction = null;
		try {
			// Unparsable JSON leaves requestAction null, which matches no handler, so the request
			// still travels down the whole chain.
			requestAction = new JSONObject(jsonObj).optString(ROUTER_ACTION_KEY);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A handler whose key is null never matches.
		if (routerAction != null && routerAction.equals(requestAction)) {
			return true;
		}
		if (nextRouterAction != null) {
			// The next handler's result is not returned, so the value here only tells whether this
			// handler matched.
			nextRouterAction.chainResponsibilityTransmit(context, jsonObj, bridgeCallback);
		}
		return false;
	}

	/**
	 * 事前调用：交给页面在销毁时回收
	 */
	public void callNativeExec(DIALHybridFragment context, String jsonObj, DIALBridgeCallback bridgeCallback) {
		// Subclasses that call super register this action with the fragment, which releases it
		// when the page is destroyed.
		context.addReleaseAction(this);
	}

	/**
	 * 回收Action
	 */
	public abstract void releaseRouterAction(String actionKey);

	public String getActionKey() {
		return mActionKey;
	}

	public void setActionKey(String actionKey) {
		this.mActionKey = actionKey;
	}
}
