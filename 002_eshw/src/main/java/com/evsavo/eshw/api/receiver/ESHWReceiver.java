/*
 * Keeps one process-wide registry of observers in a static concurrent map and gives every received
 * intent to all of them, each with the id it was registered under. registObserver adds an observer
 * and returns its id, and unRegistObserver drops one. Observers filter intents themselves.
 */
package com.evsavo.eshw.api.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evsavo.eshw.util.IDUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ES
 * 基础广播
 */
public class ESHWReceiver extends BroadcastReceiver {

    // 保存广播观察者
    private static ConcurrentHashMap<String, ESHWReceiverObserver> observerMap = new ConcurrentHashMap<String, ESHWReceiverObserver>();


    @Override
    public void onReceive(Context context, Intent intent) {
        ESHWReceiver.observerNotify(intent);
    }


    /**
     * 通知广播观察者
     *
     * @param intent 广播信息
     */
    public static void observerNotify(Intent intent) {
        // The map's iterator is weakly consistent, so an observer may unregister itself inside its
        // callback without a ConcurrentModificationException.
        Iterator<Map.Entry<String, ESHWReceiverObserver>> it = observerMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ESHWReceiverObserver> entry = it.next();
            String key = entry.getKey();
            ESHWReceiverObserver observer = entry.getValue();
            if (key != null && observer != null)
                observer.observer(key, intent);
        }
    }


    /**
     * 注册广播观察者
     *
     * @param observer 广播观察者
     * @return 观察者唯一标识
     */
    public static String registObserver(ESHWReceiverObserver observer) {
        String observerId = IDUtil.buildObserverId(observer);
        // An id that is already present has its earlier observer replaced.
        observerMap.put(observerId, observer);

        return observerId;
    }


    /**
     * 取消注册广播观察者
     *
     * @param observerId 观察者唯一标识
     */
    public static void unRegistObserver(String observerId) {
        // ConcurrentHashMap.remove throws on a null key, so an id that was never set is skipped.
        if (observerId != null)
            observerMap.remove(observerId);
    }
}
