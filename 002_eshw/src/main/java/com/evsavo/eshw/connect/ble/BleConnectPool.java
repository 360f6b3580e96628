package com.evsavo.eshw.connect.ble;

import com.evsavo.eshw.connect.ConnectPool;
import com.evsavo.eshw.connect.ConnectTask;

import java.util.Iterator;
import java.util.Set;

public class BleConnectPool extends ConnectPool {

    private static final int BLE_GATT_MAX_PHY_CHANNEL = 7;//需要连接Ble时Gatt最大物理通道数为7

    private static class SingletonFactory {
        private static BleConnectPool instance = new BleConnectPool();
    }

    private BleConnectPool() {
    }

    public static BleConnectPool getInstance() {
        return SingletonFactory.instance;
    }

    @Override
    public String addTask(ConnectTask task) {
        // Locking on the pool keeps the size check, the eviction and the add together as one step.
        synchronized (this) {
            // Once seven tasks are pooled, one is removed and closed before adding: the first key
            // in insertion order, which is the oldest task.
            if (connectPool.size() >= BLE_GATT_MAX_PHY_CHANNEL) {
                Set<String> keySet = connectPool.keySet();
                Iterator<String> keySetIterator = keySet.iterator();
                if (keySetIterator.hasNext()) {
                    removeTask(keySetIterator.next());
                }
            }
            return super.addTask(task);
        }
    }
}
