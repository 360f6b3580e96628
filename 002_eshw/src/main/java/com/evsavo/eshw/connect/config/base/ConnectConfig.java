/*
 * Base for connection configs; subclasses set type in their constructors.
 */
package com.evsavo.eshw.connect.config.base;

/**
 * 连接配置基类
 */
public abstract class ConnectConfig {

    //连接类型
    protected ConnectType type;

    public ConnectType getType() {
        return type;
    }
}
