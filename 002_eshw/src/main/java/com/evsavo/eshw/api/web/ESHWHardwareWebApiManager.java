/*
 * Process-wide registry that maps web-side apiId strings to hardware API objects: newHardwareApi
 * creates one by type, and getHardwareApi finds it on later requests. Both lock on the singleton,
 * so the plain HashMap is only read or written under one lock.
 */
package com.evsavo.eshw.api.web;

import com.evsavo.eshw.api.ESHWHardwareApi;
import com.evsavo.eshw.api.bluetooth.ESHWBluetoothApi;

import java.util.HashMap;

/**
 * Easy SmartDevice Web Manager
 * 硬件WebApi管理类
 */
public class ESHWHardwareWebApiManager {

    private HashMap<String, ESHWHardwareApi> mApiMap;

    /**
     * The holder class is initialised on the first getInstance call, and class initialisation
     * makes that single construction thread-safe.
     */
    private static class SingletonFactory {
        private static ESHWHardwareWebApiManager instance = new ESHWHardwareWebApiManager();
    }

    private ESHWHardwareWebApiManager() {
        mApiMap = new HashMap<String, ESHWHardwareApi>();
    }

    public static ESHWHardwareWebApiManager getInstance() {
        return SingletonFactory.instance;
    }

    /**
     * 创建硬件API
     *
     * @param apiId      硬件API唯一标识
     * @param apiType    硬件API类型
     */
    public void newHardwareApi(String apiId, ESHWHardwareApiType apiType) {
        synchronized (this) {
            ESHWHardwareApi hardwareApi = null;
            // Only BLUETOOTH_API builds an object; WIFI_API falls through to default and leaves
            // the map unchanged.
            switch (apiType) {
                case BLUETOOTH_API: // 蓝牙API
                    hardwareApi = new ESHWBluetoothApi();
                    break;
                default:
                    break;
            }

            if (hardwareApi != null) {
                // Reusing an apiId replaces the earlier entry.
                this.mApiMap.put(apiId, hardwareApi);
            }
        }
    }

    /**
     * 获取硬件API
     *
     * @param apiId      硬件API唯一标识
     * @return           硬件API
     */
    public ESHWHardwareApi getHardwareApi(String apiId) {
        ESHWHardwareApi api = null;
        synchronized (this) {
            // Unknown ids yield null.
            api = this.mApiMap.get(apiId);
        }

        return api;
    }

}
