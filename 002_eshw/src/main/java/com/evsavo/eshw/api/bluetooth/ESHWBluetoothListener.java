package com.evsavo.eshw.api.bluetooth;

/**
 * ES
 * 蓝牙监听
 */
public interface ESHWBluetoothListener {

    /**
     * 蓝牙连接
     */
    public void bluetoothConnect();


    /**
     * 蓝牙断开
     */
    public void bluetoothDisconnect();


    /**
     * 接收数据
     *
     * @param data 接收数据
     */
    public void dataReceive(String data);

}
