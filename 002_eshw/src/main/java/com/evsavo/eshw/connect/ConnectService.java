/*
 * Base Android service for connections. Each bind returns a local binder whose getService hands
 * back the running service, which ConnectManager uses to call init. Subclasses supply init.
 */
package com.evsavo.eshw.connect;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public abstract class ConnectService extends Service {

    @Override
    public void onCreate() {

        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {

        // A new local binder per bind; it only works for clients in the same process.
        return new ConnectServiceBinder();
    }

    /**
     * 初始化相关
     */
    public abstract boolean init();

    public class ConnectServiceBinder extends Binder {

        public ConnectService getService() {

            return ConnectService.this;
        }
    }
}
