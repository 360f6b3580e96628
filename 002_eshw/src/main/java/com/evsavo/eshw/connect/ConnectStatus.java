/*
 * Lists three connection states: connected, connecting and disconnected.
 */
package com.evsavo.eshw.connect;

/**
 * 连接状态
 */
public enum ConnectStatus {
    Connected,
    Connecting,
    Disconnect
}
