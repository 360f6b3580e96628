/*
 * Holds three fixed handler chains, for component, local and network requests, built once as
 * static fields and shared by every caller. Each entry point feeds the request JSON into the head
 * of one chain.
 */
package phone.dial.router.base;

import phone.dial.api.DIALBridgeCallback;
import phone.dial.api.DIALHybridFragment;
import phone.dial.router.action.AlertRouterAction;
import phone.dial.router.action.AppInfoRouterAction;
import phone.dial.router.action.BrowserRouterAction;
import phone.dial.router.action.ContactRouterAction;
import phone.dial.router.action.ControllerRouterAction;

/**
 * 路由责任链管理
 */
public class RouterActionManager {

	// 组件路由: 页面跳转 -> 对话框
	private static final BaseRouterAction COMPONENT_ROUTER_CHAIN = new ControllerRouterAction(new AlertRouterAction(null));

	// 本地路由: 应用信息 -> 联系人
	private static final BaseRouterAction LOCAL_ROUTER_CHAIN = new AppInfoRouterAction(new ContactRouterAction(null));

	// 网络路由: 浏览器
	private static final BaseRouterAction NETWORK_ROUTER_CHAIN = new BrowserRouterAction(null);

	public static void componentRouterChainExec(DIALHybridFragment fragment, String requestJson, DIALBridgeCallback bridgeCallback) {
		// The chain's match result is dropped, so callers get no signal when no handler matches.
		COMPONENT_ROUTER_CHAIN.chainResponsibilityTransmit(fragment, requestJson, bridgeCallback);
	}

	public static void localRouterChainExec(DIALHybridFragment fragment, String requestJson, DIALBridgeCallback bridgeCallback) {
		LOCAL_ROUTER_CHAIN.chainResponsibilityTransmit(fragment, requestJson, bridgeCallback);
	}

	public static void netWorkRouterChainExec(DIALHybridFragment fragment, String requestJson, DIALBridgeCallback bridgeCallback) {
		NETWORK_ROUTER_CHAIN.chainResponsibilityTransmit(fragment, requestJson, bridgeCallback);
	}
}
