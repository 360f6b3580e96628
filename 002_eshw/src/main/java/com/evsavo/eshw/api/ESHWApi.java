package com.evsavo.eshw.api;

import android.content.Context;

/**
 * ESHW
 * 硬件API总类
 */
public abstract class ESHWApi {

    /**
     * Static, so every API shares it; startBluetooth sets it and stopBluetooth clears it.
     */
    protected static boolean inited = false; // 是否已初始化
    protected boolean isClose; // 是否已废弃
    protected static Context mContext; // 上下文


    public ESHWApi() {
    }


    /**
     * 废弃API
     */
    public void close() {
        this.isClose = true;
    }

    public boolean isClose() {
        return isClose;
    }

}
