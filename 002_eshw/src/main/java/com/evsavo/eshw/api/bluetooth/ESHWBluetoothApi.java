/*
 * Controls one BLE peripheral for a caller. Static methods start and stop the shared BLE service
 * and scanning. Each instance stores a device's name, address and UUIDs, then builds a connection
 * task in the shared BleConnectPool. If the device has not been seen yet, the instance registers
 * itself with the broadcast receiver and connects when a DEVICES_CHANGE broadcast names that
 * device; with keepConnect, a second registration reconnects on later such broadcasts. Connection
 * events and incoming data come back through a ConnectHandler and are forwarded to the optional
 * listener. Until startBluetooth's callback has set the static inited flag, bluetoothConnect only
 * stores its arguments and getDevices returns null.
 */
package com.evsavo.eshw.api.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.evsavo.eshw.api.ESHWHardwareApi;
import com.evsavo.eshw.api.receiver.ESHWBluetoothReceiver;
import com.evsavo.eshw.api.receiver.ESHWReceiverObserver;
import com.evsavo.eshw.connect.ConnectFactory;
import com.evsavo.eshw.connect.ConnectManager;
import com.evsavo.eshw.connect.ConnectStatus;
import com.evsavo.eshw.connect.ConnectTask;
import com.evsavo.eshw.connect.ble.BleConnectManager;
import com.evsavo.eshw.connect.ble.BleConnectPool;
import com.evsavo.eshw.connect.ble.BleConnectTask;
import com.evsavo.eshw.connect.ble.BleReceive;
import com.evsavo.eshw.connect.ble.model.BleData;
import com.evsavo.eshw.connect.ble.model.BleDevice;
import com.evsavo.eshw.connect.config.BleConnectConfig;
import com.evsavo.eshw.connect.listener.ConnectHandler;
import com.evsavo.eshw.util.Block;
import com.evsavo.eshw.util.HexUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Easy SmartDevice Web Api
 * (蓝牙相关Api)
 */
public class ESHWBluetoothApi extends ESHWHardwareApi implements ESHWReceiverObserver {

    /**
     * Both must match a broadcast's extras in observer, and together they look the device up in
     * BleConnectManager.
     */
    private String deviceName; // 配对的设备名称
    private String deviceAddress; // 配对的设备地址

    private String serviceUUID; // 服务UUID
    private String writeCharacteristicUUID; // 写特征UUID
    private String readCharacteristicUUID; // 读特征UUID

    /**
     * Ids returned by the receiver registry, used in observer to tell which registration a
     * broadcast came through; they stay null until bluetoothConnect registers, and
     * unRegistObserver accepts null.
     */
    private String connectObserverId; // 连接观察者Id
    private String reconnectObserverId; // 重连观察者Id

    /**
     * May stay null; every handler branch checks it before forwarding.
     */
    private ESHWBluetoothListener mBluetoothListener; // 蓝牙监听

    /**
     * Copied into the BleConnectConfig each time connect builds a task.
     */
    private boolean loopRead; // 是否循环获取通知特征数据


    /**
     * The pool is a singleton shared by every instance, so connectId is what keeps this API's task
     * apart from the others.
     */
    public ESHWBluetoothApi() {
        this.mConnectPool = BleConnectPool.getInstance();
    }


    @Override
    public void observer(String observerId, Intent intent) {
        String action = intent.getAction();
        // Only DEVICES_CHANGE broadcasts whose name and address extras both equal the stored
        // device are acted on; all others are ignored.
        if (BleReceive.DEVICES_CHANGE.equals(action) &&
                this.deviceName.equals(intent.getStringExtra(BleReceive.DEVICES_NAME)) &&
                this.deviceAddress.equals(intent.getStringExtra(BleReceive.DEVICES_ADDRESS))) {
            // The reconnect registration is kept so that every later matching broadcast retries,
            // while the connect registration is removed after its first match so the task is built
            // once.
            if (observerId.equals(this.reconnectObserverId)) {
                this.bluetoothReconnect();
            } else if (observerId.equals(this.connectObserverId)) {
                this.connect();
                ESHWBluetoothReceiver.unRegistObserver(this.connectObserverId);
            }
        }
    }


    /**
     * 设置蓝牙监听
     *
     * @param listener 蓝牙监听
     */
    public void setBluetoothListener(ESHWBluetoothListener listener) {
        this.mBluetoothListener = listener;
    }


    /**
     * 开启蓝牙功能
     *
     * @param block 初始化回调
     */
    public static void startBluetooth(Context context, final Block block) {

        // 保存上下文
        if (mContext == null) {
            // The application context is kept so the static field does not hold an activity; only
            // the first call's context is stored, and stopBluetooth does not clear it.
            mContext = context.getApplicationContext();
        }

        // 如果未初始化
        if (!inited) {
            // The caller's context, not mContext, goes to initConnectService.
            final ConnectManager connectManager = BleConnectManager.getInstance();
            connectManager.initConnectService(context, new Block() {
                @Override
                public void block(String... params) {
                    // inited is set before scanBluetoothDevice runs, because that method scans
                    // only when the flag is true; the caller's block runs before the scan starts.
                    inited = true;
                    block.block();
                    scanBluetoothDevice();
                }
            });
        } else { // 如果已初始化
            // When already initialised, the block runs at once and no new scan is started.
            block.block();
        }

    }

    /**
     * 关闭蓝牙功能
     */
    public static void stopBluetooth() {
        BleConnectManager connectManager = BleConnectManager.getInstance();
        // Scanning is stopped before the service, and clearing inited makes later scan, connect
        // and getDevices calls skip their work until the next start.
        connectManager.stopScanBluetooth();
        connectManager.stopConnectService();
        inited = false;
    }


    /**
     * 搜索蓝牙设备
     */
    public static void scanBluetoothDevice() {
        // Without an initialised service, the call does nothing.
        if (inited) {
            BleConnectManager.getInstance().scanBluetooth();
        }
    }


    /**
     * 关闭搜索蓝牙设备
     */
    public static void stopScanBluetoothDevice() {
        if (inited) {
            BleConnectManager.getInstance().stopScanBluetooth();
        }
    }


    /**
     * 连接字段UUID码
     *
     * @param deviceName               设备名称
     * @param deviceAddress            设备地址
     * @param serviceUUID              服务UUID
     * @param readCharacteristicUUID   读特征UUID
     * @param writeCharacteristicUUID  写特征UUID
     */
    public void bluetoothConnect(String deviceName, String deviceAddress, String serviceUUID, String readCharacteristicUUID,
                                 String writeCharacteristicUUID) {
        // Defaults keepConnect to false.
        this.bluetoothConnect(deviceName, deviceAddress, serviceUUID, readCharacteristicUUID, writeCharacteristicUUID, false);
    }

    /**
     * 连接字段UUID码
     *
     * @param deviceName               设备名称
     * @param deviceAddress            设备地址
     * @param serviceUUID              服务UUID
     * @param readCharacteristicUUID   读特征UUID
     * @param writeCharacteristicUUID  写特征UUID
     * @param keepConnect              是否保持持续连接
     */
    public void bluetoothConnect(String deviceName, String deviceAddress, String serviceUUID, String readCharacteristicUUID,
                                 String writeCharacteristicUUID, boolean keepConnect) {
        // Defaults loopRead to false.
        this.bluetoothConnect(deviceName, deviceAddress, serviceUUID, readCharacteristicUUID, writeCharacteristicUUID, keepConnect, false);
    }

    /**
     * 连接字段UUID码
     *
     * @param deviceName               设备名称
     * @param deviceAddress            设备地址
     * @param serviceUUID              服务UUID
     * @param readCharacteristicUUID   读特征UUID
     * @param writeCharacteristicUUID  写特征UUID
     * @param keepConnect              是否保持持续连接
     * @param loopRead                 是否循环获取通知特征数据
     */
    public void bluetoothConnect(String deviceName, String deviceAddress, String serviceUUID, String readCharacteristicUUID,
                                 String writeCharacteristicUUID, boolean keepConnect, boolean loopRead) {
        // The fields are stored even when not inited, but nothing is registered then, so a later
        // startBluetooth does not connect by itself; bluetoothConnect must be called again.
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
        this.serviceUUID = serviceUUID;
        this.readCharacteristicUUID = readCharacteristicUUID;
        this.writeCharacteristicUUID = writeCharacteristicUUID;
        this.loopRead = loopRead;
        if (inited) {
            // A device already in the scan results is connected now; otherwise the registration
            // waits for a broadcast that names it.
            if (BleConnectManager.getInstance().getDevice(deviceName, deviceAddress) != null) { // 如果该设备已存在，则直接连接
                this.connect();
            } else {
                // 搜索到该设备时连接
                this.connectObserverId = ESHWBluetoothReceiver.registObserver(this);
            }

            if (keepConnect) { // 如果需要保持持续连接
                // This registration is made whether or not the device was already found, so an
                // unseen device with keepConnect gets two registrations that both see each
                // matching broadcast.
                this.reconnectObserverId = ESHWBluetoothReceiver.registObserver(this);
            }
        }
    }


    /**
     * 重连蓝牙
     */
    public void bluetoothReconnect() {
        // Nothing happens unless an earlier connect left a task in the pool and the device is
        // still among the scan results.
        ConnectTask connectTask = mConnectPool.getTask(this.connectId);
        BluetoothDevice device = BleConnectManager.getInstance().getDevice(this.deviceName, this.deviceAddress);
        if (device != null && connectTask != null) {
            connectTask.reconnect();
        }
    }


    /**
     * 断开蓝牙连接
     */
    public void bluetoothDisconnect() {
        ConnectTask connectTask = mConnectPool.getTask(this.connectId);
        if (connectTask != null) {
            // The task is disconnected but stays in the pool, so isConnect and sendData still find
            // it.
            connectTask.disconnect();
        }

        // Removing the reconnect registration stops later broadcasts from restarting the link; a
        // pending connect registration is left in place.
        ESHWBluetoothReceiver.unRegistObserver(this.reconnectObserverId);
    }


    /**
     * 返回当前连接状态
     *
     * @return 是否已连接
     */
    public boolean isConnect() {
        // Before any connect, connectId is unset and the result is false.
        ConnectTask connectTask = mConnectPool.getTask(this.connectId);
        if (connectTask != null && connectTask.getConnectStatus() == ConnectStatus.Connected) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 建立连接任务
     */
    private void connect() {
        // The task of an earlier connect is removed and closed, so this API holds one task.
        mConnectPool.removeTask(this.connectId);
        // The config is built from the fields bluetoothConnect stored, so it must have run first.
        final BleConnectConfig connectConfig = new BleConnectConfig(
                this.deviceName, this.deviceAddress, this.serviceUUID, this.readCharacteristicUUID, this.writeCharacteristicUUID);
        connectConfig.setLoopRead(this.loopRead);
        // The cast assumes the factory returns a BleConnectTask for a BleConnectConfig; any other
        // type throws ClassCastException.
        final BleConnectTask bleConnectTask = (BleConnectTask) ConnectFactory.getConnect(mContext, connectConfig);
        // The new id replaces connectId, so sendData, isConnect and close work on this task from
        // now on.
        this.connectId = mConnectPool.addTask(bleConnectTask);
        // The handler is set before executeTask so messages from the start of the connection reach
        // it.
        bleConnectTask.setConnectHandler(new ConnectHandler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message codes other than these three are ignored.
                switch (msg.what) {
                    case ConnectHandler.MSG_CONNECT: // 蓝牙连接
                        if (mBluetoothListener != null) {
                            mBluetoothListener.bluetoothConnect();
                        }
                        break;
                    case ConnectHandler.MSG_DISCONNECT: // 蓝牙断开
                        if (mBluetoothListener != null) {
                            mBluetoothListener.bluetoothDisconnect();
                        }
                        break;
                    case ConnectHandler.MSG_DATA: // 蓝牙数据
                        if (mBluetoothListener != null) {
                            // For MSG_DATA, msg.obj is expected to be a BleData, and the listener
                            // receives its getData string.
                            mBluetoothListener.dataReceive(((BleData) msg.obj).getData());
                        }
                        break;
                }
            }
        });

        mConnectPool.executeTask(this.connectId);
    }


    @Override
    public void sendData(String data) {
        ConnectTask connectTask = mConnectPool.getTask(this.connectId);
        if (connectTask != null) {
            // The string passes through HexUtil.hexStringToBytes before sending; nothing is sent
            // when no task exists.
            connectTask.send(HexUtil.hexStringToBytes(data));
        }
    }


    /**
     * 返回搜索到的蓝牙设备
     *
     * @return 蓝牙设备列表
     */
    public ArrayList<ESHWBluetoothDevice> getDevices() {
        // Returns null, not an empty list, while the service is not initialised.
        if (inited) {
            ArrayList<ESHWBluetoothDevice> devices = new ArrayList<ESHWBluetoothDevice>();
            HashMap<String, BleDevice> deviceMap = BleConnectManager.getInstance().getDevices();
            Iterator<Map.Entry<String, BleDevice>> it = deviceMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, BleDevice> entry = it.next();
                // Each scanned BleDevice becomes a name and address pair, in the map's iteration
                // order, which HashMap leaves unspecified.
                devices.add(new ESHWBluetoothDevice(entry.getValue().getDevice().getName(), entry.getValue().getDevice().getAddress()));
            }
            return devices;
        }

        return null;
    }


    @Override
    public void close() {
        // The parent removes the task from the pool; after that, both registrations are dropped so
        // broadcasts stop reaching this closed instance.
        super.close();

        ESHWBluetoothReceiver.unRegistObserver(this.connectObserverId);
        ESHWBluetoothReceiver.unRegistObserver(this.reconnectObserverId);
    }

}
