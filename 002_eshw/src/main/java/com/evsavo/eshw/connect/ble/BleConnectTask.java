/*
 * Manages one BLE GATT connection described by a BleConnectConfig. run() finds the configured
 * device among BleConnectManager's scan results and opens a GATT link whose events arrive in
 * mGattCallback. A connection leads to service discovery, and discovery picks the read and write
 * characteristics by the UUIDs in the config, then enables notifications or issues a read. Every
 * value read or notified is turned into text by readData and passed to mConnectHandler as BleData.
 * connectStatus and taskClose are shared between the callback, the optional one-second read timer
 * and connect, reconnect, disconnect and close.
 */
package com.evsavo.eshw.connect.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.evsavo.eshw.connect.ConnectStatus;
import com.evsavo.eshw.connect.ConnectTask;
import com.evsavo.eshw.connect.ble.model.BleData;
import com.evsavo.eshw.connect.config.BleConnectConfig;
import com.evsavo.eshw.connect.config.base.ConnectConfig;
import com.evsavo.eshw.connect.config.base.ConnectType;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BleConnectTask extends ConnectTask {

    private BluetoothGatt mBluetoothGatt;//Gatt协议对象
    private BluetoothGattCharacteristic mWriteCharacteristic;//写数据的Characteristic
    private BluetoothGattCharacteristic mNotifyCharacteristic;//通知的Characteristic
    /**
     * Recreated by startLoopRead, since a cancelled Timer cannot be scheduled again.
     */
    private Timer mReadTimer;//读取的计时器

    public BleConnectTask(Context context) {
        super(context);
    }

    public BleConnectTask(Context context, ConnectConfig config) {
        super(context, config);
    }

    @Override
    public void connect() {
        // Acts only from Disconnect. A closed task restarts the read timer, is marked Connecting
        // and either calls start() when no GATT object exists or connects the closed one's device
        // again with a new GATT object. Otherwise it goes through reconnect.
        if (mConnectConfig != null && connectStatus == ConnectStatus.Disconnect) {
            if (taskClose) {
                startLoopRead();
                connectStatus = ConnectStatus.Connecting;
                if (mBluetoothGatt == null) {
                    start();
                } else {
                    mBluetoothGatt = mBluetoothGatt.getDevice().connectGatt(mContext, false, mGattCallback);
                }
                // Cleared only after the new connection is started, so reconnect and close act on
                // it again.
                taskClose = false;
            } else {
                reconnect();
            }
        }
    }

    /**
     * Reuses the existing GATT object; unlike connect, it leaves connectStatus at Disconnect until
     * the callback reports discovered services.
     */
    @Override
    public void reconnect() {
        if (!taskClose && mBluetoothGatt != null) {
            if (connectStatus == ConnectStatus.Disconnect) {
                startLoopRead();
                mBluetoothGatt.connect();
            }
        }
    }

    @Override
    public void send(String data) {
        // Data is silently dropped until onServicesDiscovered has found the configured write
        // characteristic; only the write request is issued, and its result is not observed here.
        if (mWriteCharacteristic != null && mBluetoothGatt != null) {
            mWriteCharacteristic.setValue(data);
            mBluetoothGatt.writeCharacteristic(mWriteCharacteristic);
        }
    }

    @Override
    public void send(byte[] data) {
        if (mWriteCharacteristic != null && mBluetoothGatt != null) {
            mWriteCharacteristic.setValue(data);
            mBluetoothGatt.writeCharacteristic(mWriteCharacteristic);
        }
    }

    @Override
    public void disconnect() {
        // Keeps the GATT object so reconnect can reuse it; the Disconnect status and message come
        // from onConnectionStateChange.
        if (mReadTimer != null) {
            mReadTimer.cancel();
        }
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    @Override
    public void close() {
        if (mReadTimer != null) {
            mReadTimer.cancel();
        }
        // taskClose guards against closing twice and tells connect to build a new GATT object from
        // the closed one's device.
        if (!taskClose && mBluetoothGatt != null) {
            mBluetoothGatt.close();
            taskClose = true;
        }
    }

    /**
     * 获取蓝牙所有的Characteristic
     */
    public HashMap<String, HashMap<String, BluetoothGattCharacteristic>> getSupportedGattServices() {
        // Builds a map from service UUID string to a map of characteristic UUID string to
        // characteristic; returns null when there is no GATT object or no service list.
        if (mBluetoothGatt != null) {
            List<BluetoothGattService> gattServices = mBluetoothGatt.getServices();
            if (gattServices == null) return null;
            HashMap<String, HashMap<String, BluetoothGattCharacteristic>> currentServiceMap = new HashMap<>();
            for (BluetoothGattService gattService : gattServices) {
                HashMap<String, BluetoothGattCharacteristic> gattCharacteristicMap = new HashMap<>();
                List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    gattCharacteristicMap.put(gattCharacteristic.getUuid().toString(), gattCharacteristic);
                }
                currentServiceMap.put(gattService.getUuid().toString(), gattCharacteristicMap);
            }
            return currentServiceMap;
        }
        return null;
    }

    /**
     * @param characteristic 需要设置的Characteristic
     * @param enabled        是否同意收通知
     */
    protected void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        // Only notify-capable characteristics are touched: the local notification flag is set, and
        // the client configuration descriptor is written when present, with completion arriving in
        // onDescriptorWrite.
        if (mBluetoothGatt == null || characteristic == null) return;
        int charaProp = characteristic.getProperties();
        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BleUUID.CLIENT_CHARACTERISTIC_CONFIG);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                mBluetoothGatt.writeDescriptor(descriptor);
            }
        }
    }

    /**
     * 解析服务返回的数据
     */
    private void readData(BluetoothGattCharacteristic characteristic) {
        String data = null;
        // For heart rate, bit 0 of the flag byte selects the value width at offset 1, so bytes 00
        // 48 give 72 and bytes 01 2C 01 give UINT16 0x012C, that is 300.
        if (BleUUID.HEART_RATE_MEASUREMENT.equals(characteristic.getUuid())) {//心率数据
            int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            int format = -1;
            if ((flag & 0x01) != 0) {
                format = BluetoothGattCharacteristic.FORMAT_UINT16;
            } else {
                format = BluetoothGattCharacteristic.FORMAT_UINT8;
            }
            int heartRate = characteristic.getIntValue(format, 1);
            data = String.valueOf(heartRate);
        } else {//其他数据以16进制显示
            final byte[] dataArray = characteristic.getValue();
            if (dataArray != null && dataArray.length > 0) {
                // Each byte becomes two upper-case hex digits plus a space, so bytes 0x0A 0xFF
                // give "0A FF "; an empty or missing value leaves data null and nothing is sent.
                final StringBuilder stringBuilder = new StringBuilder(dataArray.length);
                for (byte byteChar : dataArray) {
                    stringBuilder.append(String.format("%02X ", byteChar));
                }
                data = stringBuilder.toString();
            }
        }
        if (mConnectHandler != null && data != null) {
            BleData bleData = new BleData(mConnectConfig);
            bleData.setData(data);
            mConnectHandler.sendDataMsg(bleData);
        }
    }

    private void startLoopRead() {
        // Only when the config asks for loop reads: polls every second after a one-second delay,
        // using a new Timer on each call that replaces the previous one.
        if (((BleConnectConfig) mConnectConfig).isLoopRead()) {
            if (mReadTimer != null) {
                mReadTimer.cancel();
            }
            mReadTimer = new Timer();
            mReadTimer.schedule(new ReadTimerTask(), 1000, 1000);
        }
    }

    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Other states are ignored; a connection triggers discovery, whose result arrives in
            // onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mBluetoothGatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connectStatus = ConnectStatus.Disconnect;
                mConnectHandler.sendDisconnectMsg();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // The task is marked Connected and the handler is told before status is checked;
            // characteristic setup runs only on GATT_SUCCESS.
            connectStatus = ConnectStatus.Connected;
            mConnectHandler.sendConnectMsg();
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BleConnectConfig bleConnectConfig = (BleConnectConfig) mConnectConfig;
                //获取到所有服务列表
                HashMap<String, HashMap<String, BluetoothGattCharacteristic>> currentServiceMap = getSupportedGattServices();
                //通过服务UUID得到服务中的多个Characteristic
                HashMap<String, BluetoothGattCharacteristic> gattCharacteristicMap = currentServiceMap.get(bleConnectConfig.getServiceUUID());
                // When the configured service is absent, this pass chooses no characteristics and
                // issues no read.
                if (gattCharacteristicMap != null) {
                    BluetoothGattCharacteristic readCharacteristic = gattCharacteristicMap.get(bleConnectConfig.getReadCharacteristicUUID());
                    mWriteCharacteristic = gattCharacteristicMap.get(bleConnectConfig.getWriteCharacteristicUUID());
                    if (readCharacteristic != null) {
                        int charaProp = readCharacteristic.getProperties();
                        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {//可读模式
                            // Any characteristic chosen on an earlier discovery has its
                            // notifications switched off first.
                            if (mNotifyCharacteristic != null) {
                                setCharacteristicNotification(mNotifyCharacteristic, false);
                                mNotifyCharacteristic = null;
                            }
                            // GATT runs one operation at a time: when the notify descriptor is written
                            // below, the read follows in onDescriptorWrite.
                            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0
                                    || readCharacteristic.getDescriptor(BleUUID.CLIENT_CHARACTERISTIC_CONFIG) == null) {
                                mBluetoothGatt.readCharacteristic(readCharacteristic);
                            }
                        }
                        // A notify-capable read characteristic becomes mNotifyCharacteristic,
                        // which ReadTimerTask polls. With read plus notify and the descriptor
                        // present, notifications are enabled and the read follows the descriptor
                        // write. With read only, the characteristic is read at once. With notify
                        // only, notifications are enabled with no initial read.
                        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {//存在通知模式
                            mNotifyCharacteristic = readCharacteristic;
                            setCharacteristicNotification(readCharacteristic, true);
                        }
                    }
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // The descriptor write status is not checked; a readable characteristic is then read,
            // which completes the read deferred in onServicesDiscovered.
            if ((descriptor.getCharacteristic().getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                mBluetoothGatt.readCharacteristic(descriptor.getCharacteristic());
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Failed reads are dropped, while notified changes below are parsed without any
            // status.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                readData(characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            readData(characteristic);
        }
    };

    @Override
    public void run() {
        // Assumes a BleConnectConfig; only the Bluetooth type opens a link, with autoConnect false
        // for a direct connection.
        BleConnectConfig tmpConnectConfig = (BleConnectConfig) mConnectConfig;
        if (tmpConnectConfig.getType() == ConnectType.Bluetooth) {
            BluetoothDevice tmpDevice = BleConnectManager.getInstance().getDevice(tmpConnectConfig.getDeviceName(),
                    tmpConnectConfig.getDeviceAddress());
            // A device missing from the scan results, or one with another name, leaves the GATT
            // object null and the status unchanged.
            if (tmpDevice != null) {
                mBluetoothGatt = tmpDevice.connectGatt(mContext, false, mGattCallback);
            }
        }
    }

    //读取计时器
    class ReadTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread and polls only while Connected and only the notify
            // characteristic, so a characteristic without notify is not polled.
            if (connectStatus == ConnectStatus.Connected) {
                if (mBluetoothGatt != null && mNotifyCharacteristic != null) {
                    mBluetoothGatt.readCharacteristic(mNotifyCharacteristic);
                }
            }
        }
    }
}
