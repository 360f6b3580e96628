/*
 * Base for APIs that own one connection: connectId is the key of their task in the shared pool,
 * and close marks the API closed, then removes that task.
 */
package com.evsavo.eshw.api;

import com.evsavo.eshw.connect.ConnectPool;

/**
 * ESHW
 * 硬件API
 */
public abstract class ESHWHardwareApi extends ESHWApi {

    protected String connectId; // 连接唯一标识
    protected ConnectPool mConnectPool; // 连接管理池


    /**
     * 删除硬件连接
     */
    @Override
    public void close() {
        super.close();

        mConnectPool.removeTask(connectId);
    }


    /**
     * 发送硬件指令
     *
     * @param data 硬件指令
     */
    public abstract void sendData(String data);

}
