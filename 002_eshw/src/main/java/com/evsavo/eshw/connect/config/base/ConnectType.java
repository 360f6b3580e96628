/*
 * Lists the connection kinds; WifiConnectManager tags itself with Wifi.
 */
package com.evsavo.eshw.connect.config.base;

public enum ConnectType {
    Bluetooth,
    Wifi,
    NFC,
    COM;
}
