/*
 * Describes one Bluetooth LE connection by device name, address, service UUID, and read and write
 * characteristic UUIDs, plus a mutable loop-read flag. Equality and hash both come from the same
 * five-element key, so they always agree. The key leaves out loopRead and type, so configs that
 * differ only in that flag are equal.
 */
package com.evsavo.eshw.connect.config;

import com.evsavo.eshw.connect.config.base.ConnectConfig;
import com.evsavo.eshw.connect.config.base.ConnectType;

import java.util.Arrays;

/**
 * Ble连接配置，设备与UUID相同的配置视为同一连接
 */
public class BleConnectConfig extends ConnectConfig {

    private String deviceName; // 设备名称
    private String deviceAddress; // 设备地址
    private String serviceUUID; // 服务UUID
    private String readCharacteristicUUID; // 读特征UUID
    private String writeCharacteristicUUID; // 写特征UUID
    private boolean loopRead; // 是否循环读取

    /**
     * Fixes the type to Bluetooth. loopRead starts false until setLoopRead is called.
     */
    public BleConnectConfig(String deviceName, String deviceAddress, String serviceUUID, String readCharacteristicUUID,
                            String writeCharacteristicUUID) {
        this.type = ConnectType.Bluetooth;
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
        this.serviceUUID = serviceUUID;
        this.readCharacteristicUUID = readCharacteristicUUID;
        this.writeCharacteristicUUID = writeCharacteristicUUID;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public String getServiceUUID() {
        return serviceUUID;
    }

    public String getReadCharacteristicUUID() {
        return readCharacteristicUUID;
    }

    public String getWriteCharacteristicUUID() {
        return writeCharacteristicUUID;
    }

    public boolean isLoopRead() {
        return loopRead;
    }

    public void setLoopRead(boolean loopRead) {
        this.loopRead = loopRead;
    }

    /**
     * Builds a new array on each call. Arrays.equals compares element by element and accepts null
     * entries, so two configs with a null name and the same other four values are equal.
     */
    private Object[] key() {
        return new Object[] { deviceName, deviceAddress, serviceUUID, readCharacteristicUUID, writeCharacteristicUUID };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BleConnectConfig && Arrays.equals(key(), ((BleConnectConfig) o).key());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(key());
    }
}
