/*
 * Returns a connect task for a config. For Bluetooth, once the BLE manager singleton reports it is
 * inited, the pooled task whose config equals the given one is reused; otherwise a new
 * BleConnectTask is made, without adding it to the pool. Null inputs, other types or an uninited
 * manager give null.
 */
package com.evsavo.eshw.connect;

import android.content.Context;

import com.evsavo.eshw.connect.ble.BleConnectManager;
import com.evsavo.eshw.connect.ble.BleConnectPool;
import com.evsavo.eshw.connect.ble.BleConnectTask;
import com.evsavo.eshw.connect.config.base.ConnectConfig;

public class ConnectFactory {

	public static ConnectTask getConnect(Context context, ConnectConfig config) {

		if (context != null && config != null) {

			switch (config.getType()) {
			case Bluetooth:

				ConnectManager connectManager = BleConnectManager.getInstance();
				ConnectTask connect = null;

				if (connectManager.isInited()) {

					BleConnectPool connectPool = BleConnectPool.getInstance();

					connect = connectPool.getTask(config);

					if (connect == null) {
						connect = new BleConnectTask(context, config);
					}

					return connect;
				}

				break;

			default:
				break;
			}
		}

		return null;
	}
}
