/*
 * Broadcast receiver that hands every received intent to its parent's shared observer dispatch.
 */
package com.evsavo.eshw.api.receiver;

import android.content.Context;
import android.content.Intent;

/**
 * ES
 * 蓝牙广播
 */
public class ESHWBluetoothReceiver extends ESHWReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

}
