/*
 * Queues connection events on the main looper. Connect and disconnect go as empty messages with
 * codes 0 and 1. Received data goes as code 2, with the BleData in the message's obj field.
 */
package com.evsavo.eshw.connect.listener;

import android.os.Handler;
import android.os.Looper;

import com.evsavo.eshw.connect.ble.model.BleData;

/**
 * 连接消息(主线程)：0 连接，1 断开，2 数据
 */
public class ConnectHandler extends Handler {

    public static final int MSG_CONNECT = 0;
    public static final int MSG_DISCONNECT = 1;
    public static final int MSG_DATA = 2;

    public ConnectHandler() {
        super(Looper.getMainLooper());
    }

    public void sendConnectMsg() {
        sendEmptyMessage(MSG_CONNECT);
    }

    public void sendDisconnectMsg() {
        sendEmptyMessage(MSG_DISCONNECT);
    }

    public void sendDataMsg(BleData data) {
        obtainMessage(MSG_DATA, data).sendToTarget();
    }
}
