/*
 * Starts and binds the BLE connect service. initConnectService starts and binds the service. When
 * binding completes, onServiceConnected stores the service, calls its init, sets inited and runs
 * the caller's block. So isInited turns true only after that callback, and ConnectFactory returns
 * no task before then. stopConnectService unbinds and stops the service.
 */
package com.evsavo.eshw.connect;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evsavo.eshw.connect.ble.BleConnectService;
import com.evsavo.eshw.connect.config.base.ConnectType;
import com.evsavo.eshw.util.Block;

public abstract class ConnectManager {

    //上下文
    protected static Context mContext;

    //连接管理类型
    protected ConnectType type;

    //连接服务
    protected ConnectService mConnectService;

    protected ConnectManagerConnection mConnectManagerConnection;

    protected Intent bleServiceIntent;

    //是否已开启了连接服务
    protected boolean inited;

    //执行操作Block
    protected Block initBlock;

    /**
     * 开启连接服务
     *
     * @param context   上下文
     * @param initBlock 执行操作
     */
    public void initConnectService(Context context, Block initBlock) {

        if (mContext == null) {
            // The application context is stored, so the static field does not keep a reference to
            // the component that was passed in.
            mContext = context.getApplicationContext();
        }

        this.initBlock = initBlock;
        // A new connection per call; stopConnectService unbinds this exact object and then drops
        // it.
        this.mConnectManagerConnection = new ConnectManagerConnection();

        bleServiceIntent = new Intent(mContext, BleConnectService.class);
        // Starting as well as binding keeps the service running until stopService, whatever the
        // binding state.
        mContext.getApplicationContext().startService(bleServiceIntent);
        mContext.getApplicationContext().bindService(bleServiceIntent, mConnectManagerConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 停止连接服务
     */
    public void stopConnectService() {

        // inited is cleared first so isInited reports false at once. The unbind and stop happen
        // once per initConnectService, also while the service is still connecting.
        this.inited = false;

        if (bleServiceIntent != null && mConnectManagerConnection != null) {
            mContext.getApplicationContext().unbindService(mConnectManagerConnection);
            mContext.getApplicationContext().stopService(bleServiceIntent);
            mConnectManagerConnection = null;
        }
    }

    /**
     * 获取连接类型
     */
    public ConnectType getType() {
        return type;
    }

    public boolean isInited() {

        return inited;
    }

    private class ConnectManagerConnection implements ServiceConnection {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // The cast relies on the binder coming from ConnectService.onBind.
            mConnectService = ((ConnectService.ConnectServiceBinder) service).getService();

            if (mConnectService != null) {

                // The boolean from init is ignored; inited becomes true whatever it returns.
                mConnectService.init();

                inited = true;

                // Runs inside onServiceConnected, which Android delivers on the main thread.
                if (initBlock != null) {
                    initBlock.block();
                }
            }
        }
    }
}
