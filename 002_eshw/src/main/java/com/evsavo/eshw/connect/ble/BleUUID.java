/*
 * Holds two Bluetooth UUID constants, parsed from their string form once when the class loads.
 */
package com.evsavo.eshw.connect.ble;

import java.util.UUID;

/**
 * Ble标准UUID
 */
public class BleUUID {

    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");//通知配置描述
    public static final UUID HEART_RATE_MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");//心率测量
}
