/*
 * Android service that owns the Bluetooth adapter and collects devices found by LE scans. init()
 * enables the adapter when the hardware has Bluetooth LE and creates the device set; scan() and
 * stopScan() register this object as the scan callback. Each reported device with both a name and
 * an address is added to the set and announced through a DEVICES_CHANGE broadcast. getDevices()
 * builds an address-keyed map from the same set, and both paths lock on this service.
 */
package com.evsavo.eshw.connect.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.evsavo.eshw.connect.ConnectService;
import com.evsavo.eshw.connect.ble.model.BleDevice;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class BleConnectService extends ConnectService implements BluetoothAdapter.LeScanCallback {
    private BluetoothAdapter mBluetoothAdapter;
    private HashSet<BleDevice> mBleDeviceSet;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBluetoothAdapter != null) {
            // Destroying the service switches the adapter off and drops the reference, so later
            // scan calls are ignored.
            mBluetoothAdapter.disable();
            mBluetoothAdapter = null;
        }
    }

    @Override
    public boolean init() {
        // Without the LE feature, init returns false and leaves the adapter and the device set
        // null.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            mBleDeviceSet = new HashSet<>();
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            mBluetoothAdapter.enable();
            return true;
        }
        return false;
    }

    public void scan() {
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.startLeScan(this);
        }
    }

    public void stopScan() {
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(this);
        }
    }

    /**
     * Each entry is a clone() of the stored BleDevice; when two entries share an address the one
     * iterated last wins, and HashSet order is unspecified.
     */
    public HashMap<String, BleDevice> getDevices() {
        synchronized (this) {
            HashMap<String, BleDevice> devicesMap = new HashMap<>(mBleDeviceSet.size());
            Iterator<BleDevice> deviceSetIterator = mBleDeviceSet.iterator();
            while (deviceSetIterator.hasNext()) {
                BleDevice tmpBleDevice = deviceSetIterator.next();
                tmpBleDevice = tmpBleDevice.clone();
                BluetoothDevice tmpDevice = tmpBleDevice.getDevice();
                devicesMap.put(tmpDevice.getAddress(), tmpBleDevice);
            }
            return devicesMap;
        }
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        synchronized (this) {
            if (device != null) {
                String tmpDeviceName = device.getName();
                String tmpDeviceAddress = device.getAddress();
                // Devices lacking a name or an address are neither stored nor broadcast.
                if (tmpDeviceName != null && tmpDeviceAddress != null) {
                    BleDevice tmpBleDevice = new BleDevice(device, rssi);
                    mBleDeviceSet.add(tmpBleDevice);
                    //创建广播并发出
                    Intent tmpDeviceChangeIntent = new Intent(BleReceive.DEVICES_CHANGE);
                    tmpDeviceChangeIntent.putExtra(BleReceive.DEVICES_NAME, tmpDeviceName);
                    tmpDeviceChangeIntent.putExtra(BleReceive.DEVICES_ADDRESS, tmpDeviceAddress);
                    tmpDeviceChangeIntent.putExtra(BleReceive.DEVICES_RSSI, rssi);
                    sendBroadcast(tmpDeviceChangeIntent);
                }
            }
        }
    }
}
