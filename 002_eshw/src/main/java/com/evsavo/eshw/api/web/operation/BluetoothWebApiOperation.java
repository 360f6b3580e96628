/*
 * Handles the web bridge's Bluetooth requests. operation first passes each request to the base
 * class, which handles newInstance, send and close. It then switches on the Bluetooth option
 * names. Device discovery uses static state shared by every instance: one static observer turns
 * each device broadcast into JSON and forwards it to the bridge callback stored by the latest
 * discover request. Connect and connect-listener requests look up the ESHWBluetoothApi that
 * newInstance created under the same apiId, and they do nothing when no instance exists.
 * Connection events and received data go back through the request's bridge callback as small JSON
 * strings.
 */
package com.evsavo.eshw.api.web.operation;

import android.content.Context;
import android.content.Intent;

import com.evsavo.eshw.api.bluetooth.ESHWBluetoothApi;
import com.evsavo.eshw.api.bluetooth.ESHWBluetoothListener;
import com.evsavo.eshw.api.receiver.ESHWBluetoothReceiver;
import com.evsavo.eshw.api.receiver.ESHWReceiverObserver;
import com.evsavo.eshw.api.web.ESHWHardwareApiType;
import com.evsavo.eshw.api.web.ESHWHardwareWebApiManager;
import com.evsavo.eshw.connect.ble.BleReceive;
import com.evsavo.eshw.util.Block;

import org.json.JSONException;
import org.json.JSONObject;

import phone.dial.api.DIALBridgeCallback;

public class BluetoothWebApiOperation extends WebApiOperation {

    /**
     * Id returned when the observer is registered, kept so a later discover or discover-close
     * request can unregister that same registration.
     */
    private static String bluetoothObserverId;

    /**
     * Static, so only the most recent discover request receives scan results; a second discover
     * request replaces the first caller's callback.
     */
    private static DIALBridgeCallback deviceDiscoverCallback;

    private static ESHWReceiverObserver bluetoothObserver;

    private static final String API_OPT_BLUETOOTH_START = "bluetoothStart";

    private static final String API_OPT_BLUETOOTH_STOP = "bluetoothStop";

    private static final String API_OPT_BLUETOOTH_DEVICES_DISCOVER = "bluetoothDeviceDiscover";

    private static final String API_OPT_BLUETOOTH_DEVICES_DISCOVER_CLOSE = "bluetoothDeviceDiscoverClose";

    private static final String API_OPT_BLUETOOTH_CONNECT = "bluetoothConnect";

    private static final String API_OPT_BLUETOOTH_CONNECT_LISTENER = "bluetoothConnectListener";

    /**
     * The device name and address keys are used three ways: to read apiParam on connect, to read
     * the observer's intent extras, and to write the outgoing JSON.
     */
    private static final String API_PARAM_BLUETOOTH_DEVICE_NAME = "deviceName";

    private static final String API_PARAM_BLUETOOTH_DEVICE_ADDRESS = "deviceAddress";

    private static final String API_PARAM_BLUETOOTH_SERVICE_UUID = "serviceUUID";

    private static final String API_PARAM_BLUETOOTH_READ_UUID = "readCharacteristicUUID";

    private static final String API_PARAM_BLUETOOTH_WRITE_UUID = "writeCharacteristicUUID";

    private static final String API_PARAM_BLUETOOTH_KEEP_CONNECT = "keepConnect";

    private static final String API_PARAM_BLUETOOTH_LOOP_READ = "loopRead";

    /**
     * Keys and values of the JSON sent by the connect listener: connectStatus is 1 for connected
     * and 2 for disconnected, and data carries received text.
     */
    private static final String API_CALLBACK_BLUETOOTH_CONNECT_STATUS = "connectStatus";

    private static final String API_CALLBACK_BLUETOOTH_DATA = "data";

    private static final int API_CALLBACK_BLUETOOTH_CONNECT_STATUS_CONNECTED = 1;

    private static final int API_CALLBACK_BLUETOOTH_CONNECT_STATUS_DISCONNECT = 2;

    static {
        //BLE广播监听器
        bluetoothObserver = new ESHWReceiverObserver() {

            // Builds one JSON object per broadcast. RSSI is read under BleReceive.DEVICES_RSSI and
            // falls back to 0 when the extra is missing; e.g.
            // {"deviceName":"A","deviceAddress":"B","deviceRssi":0}.
            @Override
            public void observer(String observerId, Intent intent) {

                JSONObject responseJson = new JSONObject();

                try {

                    responseJson.put(API_PARAM_BLUETOOTH_DEVICE_NAME, intent.getStringExtra(API_PARAM_BLUETOOTH_DEVICE_NAME));
                    responseJson.put(API_PARAM_BLUETOOTH_DEVICE_ADDRESS, intent.getStringExtra(API_PARAM_BLUETOOTH_DEVICE_ADDRESS));
                    responseJson.put("deviceRssi", intent.getIntExtra(BleReceive.DEVICES_RSSI, 0));

                    deviceDiscoverCallback.callback(responseJson.toString());
                } catch (JSONException e) {
                    // On a JSON error the trace is printed and nothing is sent for that broadcast.
                    e.printStackTrace();
                }
            }
        };
    }


    /**
     * Sets the type, so a newInstance request handled by the base class creates a Bluetooth
     * hardware API under the given apiId.
     */
    public BluetoothWebApiOperation() {
        this.hardwareApiType = ESHWHardwareApiType.BLUETOOTH_API;
    }

    @Override
    public void operation(final Context context, String apiOpt, String apiId, JSONObject apiParam, final DIALBridgeCallback bridgeCallback) {

        // Runs before the switch so newInstance, send and close work for this type too; those
        // option names match no case below, so the switch then does nothing.
        super.operation(context, apiOpt, apiId, apiParam, bridgeCallback);

        switch (apiOpt) {

            case API_OPT_BLUETOOTH_START:
                // The bridge callback is invoked with no arguments when startBluetooth runs the
                // block; the block's args are ignored.
                ESHWBluetoothApi.startBluetooth(context, new Block() {
                    @Override
                    public void block(String... args) {
                        bridgeCallback.callback();
                    }
                });
                break;

            case API_OPT_BLUETOOTH_STOP:
                // Stop sends no callback to the page.
                ESHWBluetoothApi.stopBluetooth();
                break;

            case API_OPT_BLUETOOTH_DEVICES_DISCOVER:
                deviceDiscoverCallback = bridgeCallback;
                // Unregistering the stored id before registering again keeps repeated discover
                // requests down to the one registration held in bluetoothObserverId; on the first
                // request the id passed is still null.
                ESHWBluetoothReceiver.unRegistObserver(bluetoothObserverId);
                bluetoothObserverId = ESHWBluetoothReceiver.registObserver(bluetoothObserver);
                break;

            case API_OPT_BLUETOOTH_DEVICES_DISCOVER_CLOSE:
                // The id is left in place, so the next discover request unregisters it again
                // before registering.
                ESHWBluetoothReceiver.unRegistObserver(bluetoothObserverId);
                deviceDiscoverCallback = null;
                break;

            case API_OPT_BLUETOOTH_CONNECT:
                // The cast assumes the instance stored under apiId was created for the Bluetooth
                // type; an unknown apiId gives null and the request is ignored.
                ESHWBluetoothApi connectBluetoothApi = (ESHWBluetoothApi) ESHWHardwareWebApiManager.getInstance().getHardwareApi(apiId);

                if (connectBluetoothApi != null) {
                    // optString yields "" for absent keys. keepConnect and loopRead are true only
                    // when the value is exactly 1; e.g. {"keepConnect":1} gives keepConnect true,
                    // and loopRead, being absent, reads 0 and gives false.
                    connectBluetoothApi.bluetoothConnect(apiParam.optString(API_PARAM_BLUETOOTH_DEVICE_NAME),
                            apiParam.optString(API_PARAM_BLUETOOTH_DEVICE_ADDRESS),
                            apiParam.optString(API_PARAM_BLUETOOTH_SERVICE_UUID),
                            apiParam.optString(API_PARAM_BLUETOOTH_READ_UUID),
                            apiParam.optString(API_PARAM_BLUETOOTH_WRITE_UUID),
                            apiParam.optInt(API_PARAM_BLUETOOTH_KEEP_CONNECT) == 1,
                            apiParam.optInt(API_PARAM_BLUETOOTH_LOOP_READ) == 1);
                }
                break;

            case API_OPT_BLUETOOTH_CONNECT_LISTENER:
                ESHWBluetoothApi connectListenerBluetoothApi = (ESHWBluetoothApi) ESHWHardwareWebApiManager.getInstance().getHardwareApi(apiId);

                if (connectListenerBluetoothApi != null) {
                    // Every later event for this api instance is reported through this request's
                    // bridge callback, which the listener captures.
                    connectListenerBluetoothApi.setBluetoothListener(new ESHWBluetoothListener() {

                        @Override
                        public void dataReceive(String data) {

                            JSONObject responseJson = new JSONObject();

                            try {
                                // Sends e.g. {"data":"<received text>"}.
                                responseJson.put(API_CALLBACK_BLUETOOTH_DATA, data);
                                bridgeCallback.callback(responseJson.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void bluetoothDisconnect() {

                            JSONObject responseJson = new JSONObject();

                            try {
                                // Sends {"connectStatus":2}.
                                responseJson.put(API_CALLBACK_BLUETOOTH_CONNECT_STATUS, API_CALLBACK_BLUETOOTH_CONNECT_STATUS_DISCONNECT);
                                bridgeCallback.callback(responseJson.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void bluetoothConnect() {

                            JSONObject responseJson = new JSONObject();

                            try {
                                // Sends {"connectStatus":1}.
                                responseJson.put(API_CALLBACK_BLUETOOTH_CONNECT_STATUS, API_CALLBACK_BLUETOOTH_CONNECT_STATUS_CONNECTED);
                                bridgeCallback.callback(responseJson.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                break;
        }
    }
}
