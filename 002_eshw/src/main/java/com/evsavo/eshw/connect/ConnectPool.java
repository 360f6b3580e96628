/*
 * Keeps connect tasks in an insertion-ordered map keyed by a generated id. Every method locks on
 * the pool instance, so adding, removing, lookup and execution do not interleave. addTask assigns
 * and stores the id. removeTask clears the id and closes the task. removeAllTask disconnects every
 * task and empties the map. Lookup by config scans the tasks in order.
 */
package com.evsavo.eshw.connect;

import com.evsavo.eshw.connect.config.base.ConnectConfig;
import com.evsavo.eshw.util.IDUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConnectPool {

    protected LinkedHashMap<String, ConnectTask> connectPool;

    public ConnectPool() {
        connectPool = new LinkedHashMap<String, ConnectTask>();
    }

    /**
     * 加入任务
     */
    public String addTask(ConnectTask connectTask) {

        String taskId;

        synchronized (this) {

            // The id is derived from the task by IDUtil; if it repeats an existing key, put
            // replaces the task stored under it.
            taskId = IDUtil.buildConnectId(connectTask);
            connectTask.setTaskId(taskId);
            connectPool.put(taskId, connectTask);
        }

        return taskId;
    }

    /**
     * 执行任务
     */
    public void executeTask(String taskId) {

        synchronized (this) {

            // getTask locks on the same monitor again; Java locks are reentrant, so this does not
            // block. connect also runs while the pool lock is held.
            ConnectTask connectTask = getTask(taskId);

            if (connectTask != null) {
                connectTask.connect();
            }
        }
    }

    /**
     * 删除任务
     */
    public ConnectTask removeTask(String taskId) {

        ConnectTask connectTask;

        synchronized (this) {

            connectTask = connectPool.get(taskId);

            if (connectTask != null) {
                // The id is cleared and the entry removed before close, so the task is no longer
                // reachable through the pool when it closes.
                connectTask.setTaskId(null);
                connectPool.remove(taskId);

                connectTask.close();
            }
        }

        // Null when no task has this id.
        return connectTask;
    }

    /**
     * 删除所有任务
     */
    public void removeAllTask(String taskId) {

        synchronized (this) {

            Iterator<Map.Entry<String, ConnectTask>> connectPoolIterator = connectPool.entrySet().iterator();

            while (connectPoolIterator.hasNext()) {

                Map.Entry<String, ConnectTask> connectPoolEntry = connectPoolIterator.next();
                ConnectTask connect = connectPoolEntry.getValue();
                // Each task is disconnected rather than closed, unlike in removeTask; the map is
                // cleared after the loop so the iterator stays valid while it runs.
                connect.setTaskId(null);
                connect.disconnect();
            }

            connectPool.clear();
        }
    }

    /**
     * 获取任务
     */
    public ConnectTask getTask(String taskId) {

        synchronized (this) {
            return connectPool.get(taskId);
        }
    }

    /**
     * 获取连接池中配置的任务
     */
    public ConnectTask getTask(ConnectConfig connectConfig) {

        synchronized (this) {

            Iterator<Map.Entry<String, ConnectTask>> connectPoolIterator = connectPool.entrySet().iterator();

            while (connectPoolIterator.hasNext()) {

                Map.Entry<String, ConnectTask> connectPoolEntry = connectPoolIterator.next();
                ConnectTask connectTask = connectPoolEntry.getValue();

                // Uses ConnectConfig.equals, and the first match in insertion order is returned.
                if (connectConfig.equals(connectTask.getConfig())) {
                    return connectTask;
                }
            }

            return null;
        }
    }
}
