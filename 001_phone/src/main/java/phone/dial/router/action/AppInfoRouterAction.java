/*
 * Answers a bridge request with the app's name, version code and package name in one JSON reply.
 * When the base chainResponsibilityTransmit check passes, a fresh instance is stored in the static
 * actionMap under its toString key and runs callNativeExec. callNativeExec reads the three values
 * through AppInfoUtil, sends them to the callback, and removes its map entry before returning.
 */
package phone.dial.router.action;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import phone.dial.api.DIALBridgeCallback;
import phone.dial.api.DIALHybridFragment;
import phone.dial.router.base.BaseRouterAction;
import phone.dial.util.AppInfoUtil;

public class AppInfoRouterAction extends BaseRouterAction {

	/*
	 * Router 跳转关键字
	 */
	public static final String APP_INFO_ROUTER_ACTION = "appInfoAction";
	
	
	/*
	 * 回调Key
	 */
	public static final String APP_INFO_APP_NAME_CALLBACK = "appName";
	public static final String APP_INFO_VERSION_CODE_CALLBACK = "versionCode";
	public static final String APP_INFO_PACKAGE_NAME_CALLBACK = "packageName";
	
	
	
	/**
	 * 线程持有列表
	 */
	private static Map<String, AppInfoRouterAction> actionMap;

	public AppInfoRouterAction() {

	}

	/**
	 * Chain-member constructor. It sets the routing key and replaces the shared static map with a
	 * new empty one.
	 */
	public AppInfoRouterAction(BaseRouterAction routerHandler) {
		super(routerHandler);
		this.routerAction = APP_INFO_ROUTER_ACTION;
		actionMap = new HashMap<String, AppInfoRouterAction>();
	}

	@Override
	public boolean chainResponsibilityTransmit(final DIALHybridFragment context,
			String jsonObj, final DIALBridgeCallback bridgeCallback) {
		if (super.chainResponsibilityTransmit(context, jsonObj,
				bridgeCallback)) {
			AppInfoRouterAction action = new AppInfoRouterAction();
			action.setActionKey(action.toString());
			actionMap.put(action.getActionKey(), action);
			action.callNativeExec(context, jsonObj, bridgeCallback);
		}
		// Returns true whether or not the base check matched.
		return true;
	}

	@Override
	public void callNativeExec(final DIALHybridFragment context,
			String jsonObj, final DIALBridgeCallback bridgeCallback) {
		// 事前调用
		super.callNativeExec(context, jsonObj, bridgeCallback);

		// The request text is never read. Every reply has the same three keys:
		// {"appName":…,"versionCode":…,"packageName":…}.
		JSONObject paramJson = new JSONObject();
		try {
			paramJson.put(APP_INFO_APP_NAME_CALLBACK, AppInfoUtil.getAppName(context.getActivity()));
			paramJson.put(APP_INFO_VERSION_CODE_CALLBACK, AppInfoUtil.getVersionCode(context.getActivity()));
			paramJson.put(APP_INFO_PACKAGE_NAME_CALLBACK, AppInfoUtil.getPackageName(context.getActivity()));

			// If any put throws, the callback is skipped, but the entry is still released below.
			bridgeCallback.callback(paramJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// All work here is synchronous, so the map holds the instance only for the length of this
		// call.
		releaseRouterAction(mActionKey);
	}

	@Override
	public void releaseRouterAction(String actionKey) {
		actionMap.remove(actionKey);
	}
}
