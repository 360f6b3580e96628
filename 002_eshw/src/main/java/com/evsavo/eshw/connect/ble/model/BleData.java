/*
 * Carries one piece of received text and the connection config it came from. The config is fixed
 * at construction; the text stays null until setData is called.
 */
package com.evsavo.eshw.connect.ble.model;

import com.evsavo.eshw.connect.config.base.ConnectConfig;

/**
 * Ble接收的数据
 */
public class BleData {

    private ConnectConfig config; // 数据来源的连接配置
    private String data; // 数据

    public BleData(ConnectConfig config) {
        this.config = config;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
