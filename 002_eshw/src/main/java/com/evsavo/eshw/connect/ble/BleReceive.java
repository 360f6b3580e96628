/*
 * Action and extra keys for the broadcast BleConnectService sends for each named, addressed device
 * an LE scan reports.
 */
package com.evsavo.eshw.connect.ble;

public class BleReceive {
    
    public static final String DEVICES_CHANGE= "com.evsavo.eshw.connect.ble.DEVICE_DISCOVER";//发现新蓝牙设备
    public static final String DEVICES_NAME= "deviceName";//蓝牙设备名称
    public static final String DEVICES_ADDRESS= "deviceAddress";//蓝牙设备地址
    public static final String DEVICES_RSSI= "deviceRssi";//蓝牙设备信号
}
