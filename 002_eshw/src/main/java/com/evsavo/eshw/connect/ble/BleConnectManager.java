/*
 * Singleton front for the Bluetooth connect service. It marks itself as the Bluetooth type and
 * forwards scan start, scan stop and device queries to the BleConnectService held in
 * mConnectService. Each call acts only once inited is true, so calls made earlier do nothing or
 * return null.
 */
package com.evsavo.eshw.connect.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.evsavo.eshw.connect.ConnectManager;
import com.evsavo.eshw.connect.ble.model.BleDevice;
import com.evsavo.eshw.connect.config.base.ConnectType;
import com.evsavo.eshw.util.Block;

import java.util.HashMap;

public class BleConnectManager extends ConnectManager {

    private static class SingletonFactory {
        private static BleConnectManager instance = new BleConnectManager();
    }

    private BleConnectManager() {
        super();
        type = ConnectType.Bluetooth;
    }

    public static BleConnectManager getInstance() {
        return SingletonFactory.instance;
    }

    @Override
    public void initConnectService(Context context, Block initBlock) {
        super.initConnectService(context, initBlock);
    }

    @Override
    public void stopConnectService() {
        super.stopConnectService();
    }

    public void scanBluetooth() {
        if (inited) {
            ((BleConnectService) mConnectService).scan();
        }
    }

    public void stopScanBluetooth() {
        if (inited) {
            ((BleConnectService) mConnectService).stopScan();
        }
    }

    /**
     * Returns the service's address-keyed map, or null before initialisation.
     */
    public HashMap<String, BleDevice> getDevices() {
        if (inited) {
            return ((BleConnectService) mConnectService).getDevices();
        }
        return null;
    }

    /**
     * Looks the device up by address, then accepts it only when its name equals deviceName; any
     * miss returns null.
     */
    public BluetoothDevice getDevice(String deviceName, String deviceAddress) {
        if (inited) {
            BleDevice tmpBleDevice = getDevices().get(deviceAddress);
            if (tmpBleDevice != null) {
                BluetoothDevice tmpDevice = tmpBleDevice.getDevice();
                if (tmpDevice != null && tmpDevice.getName().equals(deviceName)) {
                    return tmpDevice;
                }
            }
        }
        return null;
    }
}
