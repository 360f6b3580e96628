/*
 * Tests how ConnectFactory and the BleConnectPool singleton share tasks once BleConnectService is
 * bound through BleConnectManager. Setup binds the service, runs the main looper so the bind
 * completes, and empties the pool; teardown empties it again and stops the service. Tasks are
 * reused by config equality. The pool evicts and closes a task once too many are added, and the
 * manager finds scanned devices by both name and address.
 */
package com.evsavo.eshw.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.evsavo.eshw.connect.ble.BleConnectManager;
import com.evsavo.eshw.connect.ble.BleConnectPool;
import com.evsavo.eshw.connect.ble.BleConnectService;
import com.evsavo.eshw.connect.ble.BleConnectTask;
import com.evsavo.eshw.connect.config.BleConnectConfig;
import com.evsavo.eshw.connect.listener.ConnectHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.List;

import phone.dial.HybridPage;

@RunWith(RobolectricTestRunner.class)
public class ConnectPoolTest {

    private Application app;
    private BleConnectService service;
    /**
     * The pool is a singleton shared by all tests, which is why setup and teardown both empty it.
     */
    private final BleConnectPool pool = BleConnectPool.getInstance();

    @Before
    public void startService() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        service = Robolectric.buildService(BleConnectService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleConnectService.class), service.onBind(null));
        // A null listener is passed; idle lets the bind reach the service before any task is asked
        // for.
        BleConnectManager.getInstance().initConnectService(app, null);
        HybridPage.idle();
        pool.removeAllTask(null);
    }

    @After
    public void stopService() {
        pool.removeAllTask(null);
        BleConnectManager.getInstance().stopConnectService();
    }

    /**
     * The UUID fields are short labels; these tests exercise pooling, not GATT characteristics.
     */
    private static BleConnectConfig config(String address) {
        return new BleConnectConfig("Band", address, "s", "r", "w");
    }

    /**
     * The factory returns the pooled task for an equal config, even though loopRead differs, since
     * the flag is not part of equality. A different address or write UUID gives a new task.
     */
    @Test
    public void anEqualConfigReusesThePooledTask() {
        ConnectTask task = ConnectFactory.getConnect(app, config("00:00:00:00:00:01"));
        pool.addTask(task);
        BleConnectConfig same = config("00:00:00:00:00:01");
        same.setLoopRead(true);
        assertSame(task, ConnectFactory.getConnect(app, same));
        assertNotSame(task, ConnectFactory.getConnect(app, config("00:00:00:00:00:02")));
        assertNotSame(task, ConnectFactory.getConnect(app, new BleConnectConfig("Band", "00:00:00:00:00:01", "s", "r", "other")));
    }

    /**
     * With the service stopped, the factory returns null instead of a task.
     */
    @Test
    public void noTaskBeforeTheServiceIsUp() {
        BleConnectManager.getInstance().stopConnectService();
        assertNull(ConnectFactory.getConnect(app, config("00:00:00:00:00:01")));
    }

    @Test
    public void thePoolHoldsAtMostSevenTasksAndClosesTheOneItDrops() {
        final BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:00:00:00:00:10");
        shadowOf(device).setName("Band");
        // Scanning first lets the manager know the device, so executing the first task opens a
        // GATT client for it.
        service.scan();
        service.onLeScan(device, -30, new byte[0]);
        List<String> ids = new ArrayList<String>();
        ConnectTask dropped = new BleConnectTask(app, config("00:00:00:00:00:10"));
        dropped.setConnectHandler(new ConnectHandler());
        ids.add(pool.addTask(dropped));
        pool.executeTask(ids.get(0));
        HybridPage.waitFor(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        shadowOf(gatt).notifyConnection(device.getAddress());
        // The first task has connected and then disconnected before it is evicted.
        shadowOf(gatt).notifyDisconnection(device.getAddress());
        // Adds seven more tasks, eight in all. After that the first-added task is gone from the
        // pool, its GATT client is closed, and connect on the dropped task opens a second client.
        for (int i = 1; i < 8; i++) {
            ids.add(pool.addTask(new BleConnectTask(app, config("00:00:00:00:00:1" + i))));
        }
        assertNull(pool.getTask(ids.get(0)));
        assertTrue(shadowOf(gatt).isClosed());
        dropped.connect();
        assertEquals("connecting again after close opens a new GATT client", 2, shadowOf(device).getBluetoothGatts().size());
        // The seven remaining tasks are still found under the ids addTask returned.
        for (int i = 1; i < 8; i++) {
            assertEquals(ids.get(i), pool.getTask(ids.get(i)).getTaskId());
        }
    }

    /**
     * getDevice needs both the scanned name and the address to match; a wrong name or a wrong
     * address returns null.
     */
    @Test
    public void aScannedDeviceIsFoundOnlyUnderItsName() {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:00:00:00:00:21");
        shadowOf(device).setName("Band");
        service.scan();
        service.onLeScan(device, -30, new byte[0]);
        assertSame(device, BleConnectManager.getInstance().getDevice("Band", "00:00:00:00:00:21"));
        assertNull(BleConnectManager.getInstance().getDevice("Watch", "00:00:00:00:00:21"));
        assertNull(BleConnectManager.getInstance().getDevice("Band", "00:00:00:00:00:22"));
    }
}
