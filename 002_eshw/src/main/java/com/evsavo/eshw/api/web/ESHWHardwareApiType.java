package com.evsavo.eshw.api.web;

/**
 * Easy SmartDevice Web Api
 * 硬件API分类
 */
public enum ESHWHardwareApiType {

    /**
     * newHardwareApi creates an API only for BLUETOOTH_API; WIFI_API leaves the map unchanged.
     */
    BLUETOOTH_API, WIFI_API

}
