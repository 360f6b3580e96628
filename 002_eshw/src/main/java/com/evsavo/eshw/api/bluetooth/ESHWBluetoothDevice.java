/*
 * Holds a found Bluetooth device's name and address, both fixed at construction, with getters and
 * no setters.
 */
package com.evsavo.eshw.api.bluetooth;

/**
 * 搜索到的蓝牙设备
 */
public class ESHWBluetoothDevice {

    private String name; // 设备名称
    private String address; // 设备地址

    public ESHWBluetoothDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
