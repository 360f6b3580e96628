/*
 * Provides one shared connect manager typed as Wifi, with service setup inherited unchanged from
 * ConnectManager.
 */
package com.evsavo.eshw.connect.wifi;

import android.content.Context;

import com.evsavo.eshw.connect.ConnectManager;
import com.evsavo.eshw.connect.config.base.ConnectType;
import com.evsavo.eshw.util.Block;

public class WifiConnectManager extends ConnectManager {
    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private WifiConnectManager() {
		type = ConnectType.Wifi;
    }

    /**
     * 创建单例
     */
    public static WifiConnectManager getInstance() {
        return SingletonFactory.instance;
    }

    /**
     * Holder class: the JVM builds the instance on the first getInstance call, and class
     * initialization makes that thread-safe.
     */
    private static class SingletonFactory {
        private static WifiConnectManager instance = new WifiConnectManager();
    }

    @Override
    public void initConnectService(Context context, Block initBlock) {
        super.initConnectService(context, initBlock);
    }
}
