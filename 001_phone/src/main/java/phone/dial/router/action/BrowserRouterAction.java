/*
 * Opens a URL taken from the bridge request with an ACTION_VIEW intent. When the base check
 * passes, a fresh instance is stored in the static actionMap under its toString key. It parses the
 * request, starts the intent through the fragment, and removes its map entry. It sends no reply
 * through the bridge callback.
 */
package phone.dial.router.action;

import android.content.Intent;
import android.net.Uri;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import phone.dial.api.DIALBridgeCallback;
import phone.dial.api.DIALHybridFragment;
import phone.dial.router.base.BaseRouterAction;

public class BrowserRouterAction extends BaseRouterAction {

	/*
	 * Router 跳转关键字
	 */
	public static final String BROWSER_ROUTER_ACTION = "browserAction";
	
	/*
	 * 参数Key
	 */
	public static final String BROWSER_URL = "url";
	
	/**
	 * 线程持有列表
	 */
	private static Map<String, BrowserRouterAction> actionMap;

	public BrowserRouterAction() {

	}

	public BrowserRouterAction(BaseRouterAction routerHandler) {
		super(routerHandler);
		this.routerAction = BROWSER_ROUTER_ACTION;
		actionMap = new HashMap<String, BrowserRouterAction>();
	}

	@Override
	public boolean chainResponsibilityTransmit(final DIALHybridFragment context,
			String jsonObj, final DIALBridgeCallback bridgeCallback) {
		if (super.chainResponsibilityTransmit(context, jsonObj,
				bridgeCallback)) {
			BrowserRouterAction action = new BrowserRouterAction();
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
			JSONObject jsonObject = new JSONObject(jsonObj);
			// A request without a url key is ignored and nothing is launched.
			if (jsonObject.has(BROWSER_URL)) {
				Intent intent= new Intent(Intent.ACTION_VIEW);
				try {
					// java.net.URL is used only as a format check. Text with no known protocol,
					// such as a bare host name, throws MalformedURLException and nothing is
					// launched.
					URL url = new URL(jsonObject.getString(BROWSER_URL));
					intent.setData(Uri.parse(url.toString()));
					context.startActivity(intent);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Reached after either caught exception as well as on success, so a failed parse still
		// releases the entry.
		releaseRouterAction(mActionKey);
	}

	@Override
	public void releaseRouterAction(String actionKey) {
		actionMap.remove(actionKey);
	}
}
