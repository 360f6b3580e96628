package com.evsavo.zippackage.config;

/**
 * 类名: ConfigListener 描述:初始化后回调
 */
public interface ConfigListener {
    public void inited();
}
