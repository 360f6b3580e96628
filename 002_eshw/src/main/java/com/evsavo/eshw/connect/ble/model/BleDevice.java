/*
 * Pairs a scanned BluetoothDevice with its signal strength. Equality and hash use only the device
 * address, so two scans of one device with different RSSI values compare equal. The wrapped device
 * must not be null.
 */
package com.evsavo.eshw.connect.ble.model;

import android.bluetooth.BluetoothDevice;

/**
 * 搜索到的Ble设备，以地址区分
 */
public class BleDevice implements Cloneable {

    private BluetoothDevice device; // 蓝牙设备
    private int rssi; // 信号强度

    public BleDevice(BluetoothDevice device, int rssi) {
        this.device = device;
        this.rssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public BleDevice clone() {
        // The copy is a new wrapper around the same BluetoothDevice object.
        return new BleDevice(device, rssi);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BleDevice && device.getAddress().equals(((BleDevice) o).device.getAddress());
    }

    @Override
    public int hashCode() {
        return device.getAddress().hashCode();
    }
}
