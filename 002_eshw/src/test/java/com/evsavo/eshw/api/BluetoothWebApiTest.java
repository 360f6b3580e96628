package com.evsavo.eshw.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.evsavo.eshw.api.bluetooth.ESHWBluetoothApi;
import com.evsavo.eshw.api.bluetooth.ESHWBluetoothDevice;
import com.evsavo.eshw.api.receiver.ESHWReceiver;
import com.evsavo.eshw.api.web.ESHWHardwareWebApiManager;
import com.evsavo.eshw.connect.ble.BleConnectPool;
import com.evsavo.eshw.connect.ble.BleConnectService;
import com.evsavo.eshw.connect.ble.BleUUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import phone.dial.HybridPage;

/**
 * The page's HardwarekRouter/Bluetooth requests against Robolectric's Bluetooth shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothWebApiTest {

    /**
     * The service and characteristic UUIDs the shadow GATT service exposes. WRITE receives send
     * data. OTHER_READ is a readable characteristic other than heart rate, so its values come back
     * as hex text.
     */
    private static final String SERVICE = "0000180d-0000-1000-8000-00805f9b34fb";
    private static final String WRITE = "00002a39-0000-1000-8000-00805f9b34fb";
    private static final String OTHER_READ = "00002a38-0000-1000-8000-00805f9b34fb";

    private Application app;
    private BleConnectService service;
    private BluetoothAdapter adapter;
    private HybridPage page;

    /**
     * LE support is declared first. Mapping the service's component to service.onBind(null) means
     * any bindService call for BleConnectService connects to this same instance, so the tests can
     * inspect it.
     */
    @Before
    public void openPage() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        service = Robolectric.buildService(BleConnectService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleConnectService.class), service.onBind(null));
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        page = HybridPage.openMain();
    }

    /**
     * Stops scanning under a spare callback id, removes every pooled task and clears the
     * receiver's static observer map. These live in singleton or static state that would otherwise
     * carry into the next test. The page is closed last.
     */
    @After
    public void closePage() {
        bluetooth(99, "bluetoothStop", "{}");
        BleConnectPool.getInstance().removeAllTask(null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(ESHWReceiver.class, "observerMap")).clear();
        page.close();
    }

    private void bluetooth(int callbackId, String apiOpt, String apiParam) {
        page.prompt("dialhybrid://HardwarekRouter:" + callbackId + "/Bluetooth?{\"apiOpt\":\"" + apiOpt
                + "\",\"apiId\":\"ble1\",\"apiParam\":" + apiParam + "}");
    }

    private void start() {
        // newInstance creates the "ble1" API; bluetoothStart then binds the service and starts
        // scanning, replying under id 2.
        bluetooth(1, "newInstance", "{}");
        bluetooth(2, "bluetoothStart", "{}");
    }

    /**
     * The name may be null, which the discover test uses to check that nameless devices are
     * skipped.
     */
    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    private void scan(BluetoothDevice device, int rssi) {
        // Iterates over a copy, so a callback that starts or stops a scan while handling the
        // result does not change the list being walked. The scan record is empty.
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, rssi, new byte[0]);
        }
        // Runs work posted to the main looper, such as handler messages and page replies, before
        // the caller asserts.
        HybridPage.idle();
    }

    /**
     * The read characteristic supports read and notify; the write characteristic supports write
     * only. Both have zero permissions.
     */
    private static BluetoothGattService gattService(String readUuid) {
        BluetoothGattService gattService = new BluetoothGattService(UUID.fromString(SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        gattService.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(readUuid),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
        gattService.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(WRITE), BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        return gattService;
    }

    /**
     * keepConnect and loopRead are sent as 0 or 1. For example, connectRequest(addr, OTHER_READ,
     * 1, 0) asks for reconnects and no loop reads.
     */
    private String connectRequest(String address, String readUuid, int keepConnect, int loopRead) {
        return "{\"deviceName\":\"Band\",\"deviceAddress\":\"" + address + "\",\"serviceUUID\":\"" + SERVICE
                + "\",\"readCharacteristicUUID\":\"" + readUuid + "\",\"writeCharacteristicUUID\":\"" + WRITE
                + "\",\"keepConnect\":" + keepConnect + ",\"loopRead\":" + loopRead + "}";
    }

    /** Connects "Band" at the address, with the listener replying under callback id 5; returns its GATT. */
    private BluetoothGatt connect(final BluetoothDevice device, String readUuid, int keepConnect, int loopRead) {
        start();
        // The connect reply goes to id 4, but status and data replies come under id 5 from the
        // listener request that follows.
        bluetooth(4, "bluetoothConnect", connectRequest(device.getAddress(), readUuid, keepConnect, loopRead));
        bluetooth(5, "bluetoothConnectListener", "{}");
        scan(device, -50);
        // A GATT client only appears after the requested device shows up in a scan, so poll until
        // the device has one.
        HybridPage.waitFor(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        // The service is added before the connection is reported, so a service discovery started
        // on connect finds the read and write characteristics.
        shadowOf(gatt).addDiscoverableService(gattService(readUuid));
        shadowOf(gatt).notifyConnection(device.getAddress());
        HybridPage.idle();
        return gatt;
    }

    private ESHWBluetoothApi api() {
        return (ESHWBluetoothApi) ESHWHardwareWebApiManager.getInstance().getHardwareApi("ble1");
    }

    @Test
    public void startBindsTheServiceRepliesAndScans() {
        start();
        // bluetoothStart replies with only its callback id.
        assertEquals("javascript:nativeCallback(\"2\")", page.lastUrl());
        // The service itself is registered as the LE scan callback.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().contains(service));
        assertTrue(adapter.isEnabled());
    }

    /**
     * A discover request makes each named device found reply under id 3 with its name, address and
     * RSSI as single-quoted JSON. A device without a name produces no reply, and after
     * discover-close nothing more is reported.
     */
    @Test
    public void discoverRepliesEachNamedDeviceUntilClosed() {
        start();
        bluetooth(3, "bluetoothDeviceDiscover", "{}");
        scan(device("00:11:22:33:44:01", "Band"), -40);
        assertEquals("javascript:nativeCallback(\"3\",'{\"deviceName\":\"Band\",\"deviceAddress\":\"00:11:22:33:44:01\",\"deviceRssi\":-40}')",
                page.lastUrl());

        String before = page.lastUrl();
        scan(device("00:11:22:33:44:02", null), -41);
        assertEquals("a device without a name is not reported", before, page.lastUrl());

        bluetooth(6, "bluetoothDeviceDiscoverClose", "{}");
        scan(device("00:11:22:33:44:03", "Watch"), -42);
        assertEquals(before, page.lastUrl());
    }

    /**
     * Stop removes the scan callback. A later start binds again, adding one bound connection, and
     * registers the service to scan once more.
     */
    @Test
    public void startAfterStopBindsAndScansAgain() {
        start();
        bluetooth(3, "bluetoothStop", "{}");
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        int connections = shadowOf(app).getBoundServiceConnections().size();

        bluetooth(4, "bluetoothStart", "{}");
        assertEquals("javascript:nativeCallback(\"4\")", page.lastUrl());
        assertEquals(connections + 1, shadowOf(app).getBoundServiceConnections().size());
        assertTrue(shadowOf(adapter).getLeScanCallbacks().contains(service));
    }

    /**
     * Two discover requests must not double the replies. Counting every loaded URL that mentions
     * the address gives exactly 1, and a single close ends discovery.
     */
    @Test
    public void discoverTwiceRepliesEachDeviceOnceAndOneCloseEndsIt() {
        start();
        bluetooth(3, "bluetoothDeviceDiscover", "{}");
        bluetooth(4, "bluetoothDeviceDiscover", "{}");
        scan(device("00:11:22:33:44:04", "Band"), -40);
        int replies = 0;
        for (String url : page.loadedUrls()) {
            replies += url.contains("00:11:22:33:44:04") ? 1 : 0;
        }
        assertEquals(1, replies);

        String before = page.lastUrl();
        bluetooth(6, "bluetoothDeviceDiscoverClose", "{}");
        scan(device("00:11:22:33:44:05", "Watch"), -42);
        assertEquals(before, page.lastUrl());
    }

    /**
     * The listener reports connectStatus 1 on connect and 2 on disconnect, and isConnect follows
     * the same changes. Heart-rate values are decoded by the flags byte. With flags 0x00, {0x00,
     * 72} is an 8-bit value giving "72". With flags 0x01, {0x01, 0x2C, 0x01} is a little-endian
     * 16-bit value: 0x2C + 0x01 * 256 = 300.
     */
    @Test
    public void connectedDeviceRepliesStatusHeartRateAndDisconnect() {
        BluetoothDevice device = device("00:11:22:33:44:10", "Band");
        BluetoothGatt gatt = connect(device, BleUUID.HEART_RATE_MEASUREMENT.toString(), 0, 0);
        assertTrue(page.loadedUrls().contains("javascript:nativeCallback(\"5\",'{\"connectStatus\":1}')"));
        assertTrue(api().isConnect());

        BluetoothGattCharacteristic heartRate = gatt.getService(UUID.fromString(SERVICE)).getCharacteristic(BleUUID.HEART_RATE_MEASUREMENT);
        heartRate.setValue(new byte[] { 0x00, 72 });
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, heartRate);
        HybridPage.idle();
        assertEquals("javascript:nativeCallback(\"5\",'{\"data\":\"72\"}')", page.lastUrl());
        heartRate.setValue(new byte[] { 0x01, 0x2C, 0x01 });
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, heartRate);
        HybridPage.idle();
        assertEquals("a 16-bit value, as the flags byte says", "javascript:nativeCallback(\"5\",'{\"data\":\"300\"}')", page.lastUrl());

        shadowOf(gatt).notifyDisconnection(device.getAddress());
        HybridPage.idle();
        assertEquals("javascript:nativeCallback(\"5\",'{\"connectStatus\":2}')", page.lastUrl());
        assertFalse(api().isConnect());
    }

    /**
     * Values from a non-heart-rate characteristic come back as hex, each byte followed by a space,
     * so {0x0A, 0xFF} gives "0A FF ". A send request turns hex text into bytes written to the
     * write characteristic.
     */
    @Test
    public void otherValuesReplyAsHexAndSendWritesBytes() {
        BluetoothDevice device = device("00:11:22:33:44:20", "Band");
        BluetoothGatt gatt = connect(device, OTHER_READ, 0, 0);
        BluetoothGattCharacteristic read = gatt.getService(UUID.fromString(SERVICE)).getCharacteristic(UUID.fromString(OTHER_READ));
        read.setValue(new byte[] { 0x0A, (byte) 0xFF });
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, read);
        HybridPage.idle();
        assertEquals("javascript:nativeCallback(\"5\",'{\"data\":\"0A FF \"}')", page.lastUrl());

        bluetooth(7, "send", "{\"data\":\"0A FF\"}");
        assertArrayEquals(new byte[] { 0x0A, (byte) 0xFF }, shadowOf(gatt).getLatestWrittenBytes());
        bluetooth(8, "send", "{\"data\":\"01\"}");
        // A send to an unknown apiId writes nothing, so the latest bytes stay {0x01} from the
        // previous send.
        page.prompt("dialhybrid://HardwarekRouter:9/Bluetooth?{\"apiOpt\":\"send\",\"apiId\":\"unknown\",\"apiParam\":{\"data\":\"02\"}}");
        assertArrayEquals(new byte[] { 0x01 }, shadowOf(gatt).getLatestWrittenBytes());
    }

    /**
     * With keepConnect 1, seeing the disconnected device in a scan again reconnects it, and status
     * 1 is reported under the listener's id.
     */
    @Test
    public void keepConnectReconnectsWhenTheDeviceIsSeenAgain() {
        BluetoothDevice device = device("00:11:22:33:44:30", "Band");
        BluetoothGatt gatt = connect(device, OTHER_READ, 1, 0);
        shadowOf(gatt).notifyDisconnection(device.getAddress());
        HybridPage.idle();
        assertFalse(api().isConnect());

        scan(device, -60);
        assertTrue(api().isConnect());
        assertEquals("javascript:nativeCallback(\"5\",'{\"connectStatus\":1}')", page.lastUrl());
    }

    /**
     * Reconnecting with loopRead 1 must cancel the first connection's read timer. Timer.schedule
     * throws IllegalStateException on a cancelled Timer, which is the passing path. If scheduling
     * succeeds, the timer is cancelled before the test fails, and the 60000 ms delay keeps the
     * empty task from ever running.
     */
    @Test
    public void aReconnectReplacesTheLoopReadTimer() {
        BluetoothDevice device = device("00:11:22:33:44:32", "Band");
        BluetoothGatt gatt = connect(device, OTHER_READ, 1, 1);
        Object task = BleConnectPool.getInstance().getTask((String) ReflectionHelpers.getField(api(), "connectId"));
        Timer first = ReflectionHelpers.getField(task, "mReadTimer");
        shadowOf(gatt).notifyDisconnection(device.getAddress());
        HybridPage.idle();
        scan(device, -60);
        assertTrue(api().isConnect());
        try {
            first.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 60000);
            first.cancel();
            fail("the first read timer still runs");
        } catch (IllegalStateException cancelled) {
        }
    }

    /**
     * With keepConnect 0, a later scan of the same device does not reconnect it.
     */
    @Test
    public void withoutKeepConnectTheDeviceStaysDisconnected() {
        BluetoothDevice device = device("00:11:22:33:44:31", "Band");
        BluetoothGatt gatt = connect(device, OTHER_READ, 0, 0);
        shadowOf(gatt).notifyDisconnection(device.getAddress());
        HybridPage.idle();
        scan(device, -60);
        assertFalse(api().isConnect());
    }

    /**
     * With loopRead 1, the read characteristic is read repeatedly while connected. Its value 0x11
     * arrives as "11 ", so the test polls the loaded URLs until that reply appears.
     */
    @Test
    public void loopReadReadsEverySecondWhileConnected() {
        BluetoothDevice device = device("00:11:22:33:44:40", "Band");
        BluetoothGatt gatt = connect(device, OTHER_READ, 0, 1);
        BluetoothGattCharacteristic read = gatt.getService(UUID.fromString(SERVICE)).getCharacteristic(UUID.fromString(OTHER_READ));
        read.setValue(new byte[] { 0x11 });
        final List<String> urls = page.loadedUrls();
        HybridPage.waitFor(() -> urls.contains("javascript:nativeCallback(\"5\",'{\"data\":\"11 \"}')"));
    }

    /**
     * close closes the GATT client, and afterwards isConnect is false and isClose true. A later
     * bluetoothStop removes the scan callback and stops BleConnectService.
     */
    @Test
    public void closeRemovesTheTaskAndClosesItsConnectionAndStopStopsScanning() {
        BluetoothDevice device = device("00:11:22:33:44:50", "Band");
        BluetoothGatt gatt = connect(device, OTHER_READ, 0, 0);
        bluetooth(10, "close", "{}");
        assertTrue(shadowOf(gatt).isClosed());
        assertFalse(api().isConnect());
        assertTrue(api().isClose());

        bluetooth(11, "bluetoothStop", "{}");
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertEquals(BleConnectService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * Closing before the requested device is ever scanned leaves the pool empty, even when the
     * device appears afterwards with keepConnect 1.
     */
    @Test
    public void closeBeforeTheDeviceIsSeenMeansNoConnection() {
        BluetoothDevice device = device("00:11:22:33:44:51", "Band");
        start();
        bluetooth(4, "bluetoothConnect", connectRequest(device.getAddress(), OTHER_READ, 1, 0));
        bluetooth(5, "bluetoothConnectListener", "{}");
        bluetooth(10, "close", "{}");
        scan(device, -50);
        assertTrue(((Map<?, ?>) ReflectionHelpers.getField(BleConnectPool.getInstance(), "connectPool")).isEmpty());
    }

    /**
     * Two connect requests with the same config leave one pooled task, so a single close leaves
     * the pool empty.
     */
    @Test
    public void connectTwiceToAScannedDeviceKeepsOneTaskThatCloseEnds() {
        BluetoothDevice device = device("00:11:22:33:44:52", "Band");
        start();
        scan(device, -50);
        bluetooth(4, "bluetoothConnect", connectRequest(device.getAddress(), OTHER_READ, 0, 0));
        bluetooth(5, "bluetoothConnect", connectRequest(device.getAddress(), OTHER_READ, 0, 0));
        scan(device, -50);
        bluetooth(10, "close", "{}");
        assertTrue(((Map<?, ?>) ReflectionHelpers.getField(BleConnectPool.getInstance(), "connectPool")).isEmpty());
    }

    /**
     * A second newInstance after start still connects when its device is scanned, with no further
     * bluetoothStart.
     */
    @Test
    public void anApiCreatedAfterStartConnectsWithoutAnotherStart() {
        final BluetoothDevice device = device("00:11:22:33:44:53", "Band");
        start();
        bluetooth(3, "newInstance", "{}");
        bluetooth(4, "bluetoothConnect", connectRequest(device.getAddress(), OTHER_READ, 0, 0));
        scan(device, -50);
        HybridPage.waitFor(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
    }

    /**
     * getDevices lists every named device scanned, including the connected one. The names are
     * sorted so the check does not depend on the list's order. bluetoothDisconnect and
     * bluetoothReconnect, called directly from Java, move isConnect false and then true.
     */
    @Test
    public void javaApiListsDevicesAndDisconnectsAndReconnects() {
        BluetoothDevice device = device("00:11:22:33:44:60", "Band");
        connect(device, OTHER_READ, 0, 0);
        scan(device("00:11:22:33:44:61", "Watch"), -70);
        List<String> names = new ArrayList<String>();
        for (ESHWBluetoothDevice found : api().getDevices()) {
            names.add(found.getName() + "@" + found.getAddress());
        }
        java.util.Collections.sort(names);
        assertEquals("[Band@00:11:22:33:44:60, Watch@00:11:22:33:44:61]", names.toString());

        api().bluetoothDisconnect();
        HybridPage.idle();
        assertFalse(api().isConnect());
        api().bluetoothReconnect();
        HybridPage.idle();
        assertTrue(api().isConnect());
    }

    @Test
    public void devicesAreUnknownBeforeStart() {
        // Before any start, getDevices returns null rather than an empty list.
        assertNull(new ESHWBluetoothApi().getDevices());
    }
}
