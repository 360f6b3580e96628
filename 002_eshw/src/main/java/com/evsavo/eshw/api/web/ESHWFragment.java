/*
 * Web fragment that exposes hardware routes to page script. The Bluetooth route parses the JSON
 * request and hands its apiOpt, apiId and apiParam fields, with the bridge callback, to a new
 * BluetoothWebApiOperation.
 */
package com.evsavo.eshw.api.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsavo.eshw.api.web.operation.BluetoothWebApiOperation;

import org.json.JSONException;
import org.json.JSONObject;

import phone.dial.api.DIALBridgeCallback;
import phone.dial.api.DIALHybridFragment;
import phone.dial.api.DIALWebView;
import phone.dial.api.annotation.DIALHybridControllerTag;
import phone.dial.api.annotation.DIALHybridControllerType;
import phone.dial.api.annotation.DIALHybridWebViewTag;
import phone.dial.api.annotation.DIALRouterMethodTag;

/**
 * Easy SmartDevice Web Api
 * 硬件API
 */

@DIALHybridControllerTag(type = DIALHybridControllerType.CUSTOM)
public class ESHWFragment extends DIALHybridFragment {

    @DIALHybridWebViewTag
    public DIALWebView mWebView;

    /**
     * These constructors pass the page url, tab id and initial script function call to the parent
     * unchanged.
     */
    public ESHWFragment() {
        super();
    }

    public ESHWFragment(String url) {
        super(url);
    }

    public ESHWFragment(String url, String tabId) {
        super(url, tabId);
    }

    public ESHWFragment(String url, String jsFuncName, String... params) {
        super(url, jsFuncName, params);
    }

    public ESHWFragment(String url, String tabId, String jsFuncName,
                        String... params) {
        super(url, tabId, jsFuncName, params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * Page script reaches this method by the router name and method name given in the annotation.
     */
    @DIALRouterMethodTag(routerName = "HardwarekRouter", methodName = "Bluetooth")
    public void bluetoothRouter(String requestJson, DIALBridgeCallback bridgeCallback) {
        try {
            JSONObject requestOption = new JSONObject(requestJson);

            // Missing keys reach the operation as an empty string from optString or as null from
            // optJSONObject; each request gets its own operation, bound to the hosting activity,
            // which is null while the fragment is detached.
            new BluetoothWebApiOperation().operation(this.getActivity(), requestOption.optString("apiOpt"), requestOption.optString("apiId"),
                    requestOption.optJSONObject("apiParam"), bridgeCallback);

        } catch (JSONException e) { // 请求参数类型错误
            // For a request that is not valid JSON, only the stack trace is printed, and the
            // bridge callback is not called here.
            e.printStackTrace();
        }
    }

    @DIALRouterMethodTag(routerName = "HardwarekRouter", methodName = "Wifi")
    public void wifiRouter(String requestJson, DIALBridgeCallback bridgeCallback) {

    }

}
