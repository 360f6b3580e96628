package com.evsavo.eshw.api.receiver;

import android.content.Intent;

/**
 * ES
 * 广播通知观察者
 */
public interface ESHWReceiverObserver {

    /**
     * 广播通知观察者
     *
     * @param observerId 观察者id
     * @param intent     广播信息
     */
    public void observer(String observerId, Intent intent);

}
