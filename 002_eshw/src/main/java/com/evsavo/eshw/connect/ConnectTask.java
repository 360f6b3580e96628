/*
 * Abstract connection unit, a Thread subclass, that holds a task's id, config, handler and status.
 * Subclasses supply connect, reconnect, disconnect, both send forms and close. Status starts as
 * Disconnect. ConnectPool sets taskId when the task is added and sets it back to null when it is
 * removed. ConnectFactory and the pool find tasks by config equality.
 */
package com.evsavo.eshw.connect;

import android.content.Context;

import com.evsavo.eshw.connect.config.base.ConnectConfig;
import com.evsavo.eshw.connect.listener.ConnectHandler;

public abstract class ConnectTask extends Thread {

    //任务ID
    protected String taskId;
    //关闭任务
    protected boolean taskClose;
    //Context上下文
    protected Context mContext;
    //连接配置
    protected ConnectConfig mConnectConfig;
    //连接监听
    protected ConnectHandler mConnectHandler;
    //连接状态
    protected ConnectStatus connectStatus;

    public ConnectTask(Context context) {
        this.mContext = context;
        this.connectStatus = ConnectStatus.Disconnect;
    }

    public ConnectTask(Context context, ConnectConfig config) {
        this(context);
        // Only this constructor sets taskClose to true; the context-only one leaves it false.
        this.taskClose = true;
        this.mConnectConfig = config;
    }

    /**
     * 连接
     */
    public abstract void connect();

    /**
     * 重连
     */
    public abstract void reconnect();

    /**
     * 断开连接
     */
    public abstract void disconnect();

    /**
     * 发送数据String
     */
    public abstract void send(String data);

    /**
     * 发送数据ByteArray
     */
    public abstract void send(byte[] data);

    /**
     * 关闭Task
     */
    public abstract void close();

    public String getTaskId() {
        return taskId;
    }

    /**
     * ConnectPool sets this to null on removeTask and removeAllTask.
     */
    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setConnectHandler(ConnectHandler handler) {
        this.mConnectHandler = handler;
    }

    public void setConfig(ConnectConfig config) {
        this.mConnectConfig = config;
    }

    /**
     * ConnectPool.getTask(ConnectConfig) matches on this value, so setConfig changes which lookups
     * find the task.
     */
    public ConnectConfig getConfig() {
        return this.mConnectConfig;
    }

    public ConnectStatus getConnectStatus() {
        return this.connectStatus;
    }
}
