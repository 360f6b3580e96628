/*
 * Handles navigation requests from the bridge: it either finishes the current activity or starts a
 * new screen. A pop value of 1 finishes the activity; otherwise the url chooses the path. Hybrid
 * or http URLs become a DIALIntent that can name a custom DIALHybridController class, a JavaScript
 * function and string parameters, and it carries the navHidden flag. Native URLs become a plain
 * Intent for an activity class inside this app's package, with key/value extras taken from params.
 * This class never calls the bridge callback itself.
 */
package phone.dial.router.action;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import phone.dial.api.DIALBridgeCallback;
import phone.dial.api.DIALHybridController;
import phone.dial.api.DIALHybridFragment;
import phone.dial.api.DIALIntent;
import phone.dial.api.exception.DIALNullUrlException;
import phone.dial.router.base.BaseRouterAction;
import phone.dial.util.AppInfoUtil;
import phone.dial.util.RegularUtil;

/**
 * 控制器路由
 */
public class ControllerRouterAction extends BaseRouterAction {

	/*
	 * Router 跳转关键字
	 */
	public static final String HYBRID_CONTROLLER_ROUTER_ACTION = "hybridControllerAction";

	/*
	 * Controller 传值所需Key
	 */
	public static final String HYBRID_CONTROLLER_HYBRID_CLASS = "hybridClass";
	public static final String HYBRID_CONTROLLER_URL = "url";
	public static final String HYBRID_CONTROLLER_FUNC = "jsFunc";
	public static final String HYBRID_CONTROLLER_PARAMS = "params";
	public static final String HYBRID_CONTROLLER_POP = "pop";
	public static final String HYBRID_CONTROLLER_ROUTER_NAV_HIDDEN = "navHidden";

	/**
	 * 线程持有列表
	 */
	private static Map<String, ControllerRouterAction> actionMap;

	public ControllerRouterAction() {

	}

	public ControllerRouterAction(BaseRouterAction routerHandler) {
		super(routerHandler);
		this.routerAction = HYBRID_CONTROLLER_ROUTER_ACTION;
		// Chain-member constructor. It sets the routing key and replaces the shared static map
		// with a new empty one.
		actionMap = new HashMap<String, ControllerRouterAction>();
	}

	@Override
	public boolean chainResponsibilityTransmit(DIALHybridFragment context,
			String jsonObj, DIALBridgeCallback bridgeCallback) {
		if (super.chainResponsibilityTransmit(context, jsonObj,
				bridgeCallback)) {
			ControllerRouterAction action = new ControllerRouterAction();
			action.setActionKey(action.toString());
			actionMap.put(action.getActionKey(), action);
			action.callNativeExec(context, jsonObj, bridgeCallback);
			// No listener or thread keeps the instance afterwards, so it is removed as soon as
			// callNativeExec returns.
			releaseRouterAction(action.mActionKey);
		}
		return true;
	}

	@Override
	public void callNativeExec(DIALHybridFragment context, String jsonObj,
			DIALBridgeCallback bridgeCallback) {
		// 事前调用
		super.callNativeExec(context, jsonObj, bridgeCallback);

		Class<?> className = null;
		String url = null;
		String jsFuncName = null;
		String[] params = null;

		try {
			// Keys read here: pop, navHidden, url, hybridClass, jsFunc and params. A malformed
			// request throws JSONException and is only printed.
			JSONObject jsonObject = new JSONObject(jsonObj);

			// 如果是关闭界面
			if (jsonObject.has(HYBRID_CONTROLLER_POP)
					&& jsonObject.getInt(HYBRID_CONTROLLER_POP) == 1) {
				// pop must be exactly 1. Any other integer falls through to navigation, and a
				// non-integer value throws JSONException, so nothing happens.
				context.getActivity().finish();
			} else {

				// true only for the integer 1; 0 or a missing key both give false. The flag is
				// used only on the hybrid/http path.
				boolean navHidden = false;
				if (jsonObject.has(HYBRID_CONTROLLER_ROUTER_NAV_HIDDEN)
						&& jsonObject.getInt(HYBRID_CONTROLLER_ROUTER_NAV_HIDDEN) == 1) {
					navHidden = true;
				}

				// 如果不是关闭界面

				if (!jsonObject.has(HYBRID_CONTROLLER_URL)) {
					// A missing url throws DIALNullUrlException, which the final catch prints, so
					// nothing is started.
					throw new DIALNullUrlException("The URL is empty");
				}

				url = jsonObject.getString(HYBRID_CONTROLLER_URL);

				// The branch depends on RegularUtil's checks. A url that passes neither the
				// hybrid/http test nor the native test does nothing.
				if (RegularUtil.regularHybridUrl(url)
						|| RegularUtil.regularHttpUrl(url)) {


					// 二次跳转
					DIALIntent intent = null;

					/*
					 * 检测是否自定义Fragment
					 */
					if (jsonObject.has(HYBRID_CONTROLLER_HYBRID_CLASS)) {
						try {

							String classPath = jsonObject
									.getString(HYBRID_CONTROLLER_HYBRID_CLASS);

							// "com/app/MyController::extra" gives the class name
							// "com.app.MyController": the text is split on "::" and the slashes in
							// the first part are replaced. Anything after "::" is ignored.
							String[] classPathSplit = classPath.split("::");

							if (classPathSplit.length > 0) {
								className = Class
										.forName(classPathSplit[0].replace("/", "."));
							} 

						} catch (ClassNotFoundException e) {
							// An unknown class is only printed. className stays null, and the
							// DIALIntent variants without a custom class are used below.
							e.printStackTrace();
						}

					}

					/*
					 * 抽取跳转函数
					 */
					if (jsonObject.has(HYBRID_CONTROLLER_FUNC)) {

						// params is read only when jsFunc is present; without jsFunc, any params
						// are ignored on this path.
						jsFuncName = jsonObject.getString(HYBRID_CONTROLLER_FUNC);

						if (jsonObject.has(HYBRID_CONTROLLER_PARAMS)) {
							
							JSONArray jsonArray = jsonObject.getJSONArray(HYBRID_CONTROLLER_PARAMS);
							params = new String[jsonArray.length()];
							
							for (int index = 0; index < jsonArray.length(); index++) {
								// optString turns each entry into text, so [1,"a"] gives the
								// strings "1" and "a".
								params[index] = jsonArray.optString(index);
							}
						}
					}

					/*
					 * 组装跳转
					 */
					if (className == null) {
						if (jsFuncName == null) {
							intent = new DIALIntent(url); 
						} else {
							if (params == null) {
								intent = new DIALIntent(url, jsFuncName);  
							} else {
								intent = new DIALIntent(url, jsFuncName, params);
							}
						}
					} else {
						// A class that does not extend DIALHybridController leaves intent null, so
						// nothing is started.
						if (DIALHybridController.class.isAssignableFrom(className)) {

							@SuppressWarnings("unchecked")
							Class<? extends DIALHybridController> customHtmlCl = (Class<? extends DIALHybridController>) className;

							if (jsFuncName == null) {
								intent = new DIALIntent(context.getActivity(),
										customHtmlCl, url);  
							} else {
								if (params == null) {     
									intent = new DIALIntent(context.getActivity(),
											customHtmlCl, url, jsFuncName);
								} else {
									intent = new DIALIntent(context.getActivity(),
											customHtmlCl, url, jsFuncName, params);
								}
							}
						}
					}

					// 如果intent已被定义
					if (intent != null) {
						
						// 是否隐藏NavigationBar
						intent.putExtra(HYBRID_CONTROLLER_ROUTER_NAV_HIDDEN, navHidden);
						
						// Started through the fragment. navHidden is stored above under the same
						// key name as the request field.
						context.startActivity(intent);
					}


				} else if (RegularUtil.regularNativeUrl(url)) {

					// 取出URL中native:部分
					url = url.substring(url.indexOf(":") + 1);

					// 将URL中的/替换为.
					url = url.replace("/", ".");

					// 拆分出类名
					String[] urlSplit = url.split("::");

					// "native:com/app/Screen::x" becomes "com/app/Screen::x", then
					// "com.app.Screen::x", and the class name taken is "com.app.Screen".
					if (urlSplit.length > 0) {

						Intent intent = new Intent();
						// The class is looked up in this app's own package, taken from the
						// application context.
						intent.setClassName(
								AppInfoUtil.getPackageName(context.getActivity()
												.getApplicationContext()),
								urlSplit[0]);

						// 添加传递数值
						if (jsonObject.has(HYBRID_CONTROLLER_PARAMS)) {
							JSONArray jsonArray = jsonObject.getJSONArray(HYBRID_CONTROLLER_PARAMS);
							for (int index = 0; index < jsonArray.length(); index++) {
								// Each params entry should be a one-key object such as {"id":"7"},
								// which becomes a string extra id="7". Only the first key from
								// keys() is used. A non-object entry makes optJSONObject return
								// null, and an empty object makes next() throw; both are caught
								// below.
								JSONObject paramObject = jsonArray.optJSONObject(index);
								String key = paramObject.keys().next();
								intent.putExtra(key, paramObject.getString(key));
							}
						} 
						
						// Started whether or not params is present.
						context.startActivity(intent);
					}
				}
			}
		} catch (JSONException e) {
			// JSON errors and every other exception are only printed; the caller is never told
			// that a request failed.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void releaseRouterAction(String actionKey) {
		actionMap.remove(actionKey);
	}
}
