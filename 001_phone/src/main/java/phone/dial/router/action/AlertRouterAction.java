/*
 * Shows a native alert dialog described by a JSON request and reports which button was tapped
 * through the bridge callback. When the base chainResponsibilityTransmit check passes, the chain
 * member creates a fresh instance, records it in the static actionMap under its toString key, and
 * runs callNativeExec on it. callNativeExec builds the dialog from the optional title, message,
 * confirm and cancel fields. Each button's click sends {"clickBtn":0} or {"clickBtn":1} and then
 * removes the instance from the map.
 */
package phone.dial.router.action;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import phone.dial.api.DIALBridgeCallback;
import phone.dial.api.DIALHybridFragment;
import phone.dial.router.base.BaseRouterAction;

/**
 * 对话框路由
 */
public class AlertRouterAction extends BaseRouterAction {

	
	
	/**
	 * 提示框点击确定
	 */
	public static final int CONFIRM_BTN_CLICK = 0;
	
	/**
	 * 提示框点击取消
	 */
	public static final int CANCEL_BTN_CLICK = 1;
	
	
	
	/*
	 * Router 跳转关键字
	 */
	public static final String ALERT_ROUTER_ACTION = "alertAction";
	
	/*
	 * Alert参数Key
	 */
	public static final String ALERT_TITLE = "title";
	public static final String ALERT_MESSAGE = "message";
	public static final String ALERT_CONFIRM = "confirm";
	public static final String ALERT_CANCEL = "cancel";

	/*
	 * 回调Key
	 */
	public static final String ALERT_CLICK_BTN_CALLBACK = "clickBtn";

	
	
	/**
	 * 线程持有列表
	 */
	private static Map<String, AlertRouterAction> actionMap;

	/**
	 * Sets no routing key. This is the constructor used for the per-request instances.
	 */
	public AlertRouterAction() {

	}

	/**
	 * Constructor for the chain member. It links to the given handler through super and sets the
	 * routing key. It also replaces the shared static map with a new empty one, so building
	 * another chain member drops any entries already held.
	 */
	public AlertRouterAction(BaseRouterAction routerHandler) {
		super(routerHandler);
		this.routerAction = ALERT_ROUTER_ACTION;
		actionMap = new HashMap<String, AlertRouterAction>();
	}

	@Override
	public boolean chainResponsibilityTransmit(final DIALHybridFragment context,
			String jsonObj, final DIALBridgeCallback bridgeCallback) {
		// A per-request instance is created only when the base method returns true. It is kept in
		// actionMap so it stays referenced while the dialog is open; its button listeners remove
		// it later.
		if (super.chainResponsibilityTransmit(context, jsonObj,
				bridgeCallback)) {
			AlertRouterAction action = new AlertRouterAction();
			action.setActionKey(action.toString());
			actionMap.put(action.getActionKey(), action);
			action.callNativeExec(context, jsonObj, bridgeCallback);
		}
		// Returns true whether or not this router handled the request.
		return true;
	}

	@Override
	public void callNativeExec(final DIALHybridFragment context,
			String jsonObj, final DIALBridgeCallback bridgeCallback) {
		// 事前调用
		super.callNativeExec(context, jsonObj, bridgeCallback);

		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context.getActivity());
			
			// Malformed jsonObj throws JSONException here, before any dialog is shown; the catch
			// at the end then removes the map entry.
			JSONObject jsonObject = new JSONObject(jsonObj);
			if (jsonObject.has(ALERT_TITLE)) {
				builder.setTitle(jsonObject.getString(ALERT_TITLE));
			}
			if (jsonObject.has(ALERT_MESSAGE)) {
				builder.setMessage(jsonObject.getString(ALERT_MESSAGE));
			}
			// If the request has neither confirm nor cancel, no listener is attached. In that case
			// releaseRouterAction is reached only through the JSON error path.
			if (jsonObject.has(ALERT_CONFIRM)) {
				builder.setPositiveButton(jsonObject.getString(ALERT_CONFIRM), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						JSONObject responseJson = new JSONObject();
						try {
							// Sends CONFIRM_BTN_CLICK, so the callback receives {"clickBtn":0}.
							// Dialog click listeners run on the UI thread.
							responseJson.put(ALERT_CLICK_BTN_CALLBACK, CONFIRM_BTN_CLICK);
							bridgeCallback.callback(responseJson.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// mActionKey here belongs to the per-request instance whose callNativeExec
						// built this listener.
						releaseRouterAction(mActionKey);
					}
				});
			}
			if (jsonObject.has(ALERT_CANCEL)) {
				builder.setNegativeButton(jsonObject.getString(ALERT_CANCEL), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						JSONObject responseJson = new JSONObject();
						try {
							// Same as confirm, but with CANCEL_BTN_CLICK, giving {"clickBtn":1}.
							responseJson.put(ALERT_CLICK_BTN_CALLBACK, CANCEL_BTN_CLICK);
							bridgeCallback.callback(responseJson.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						releaseRouterAction(mActionKey);
					}
				});
			}

			// show returns at once. The reply arrives later through a listener, so callNativeExec
			// finishes before any callback is sent.
			builder.show();
		} catch (JSONException e) {
			e.printStackTrace();
			releaseRouterAction(mActionKey);
		}
	}

	@Override
	public void releaseRouterAction(String actionKey) {
		// Removing a key that is not in the map does nothing.
		actionMap.remove(actionKey);
	}
}
