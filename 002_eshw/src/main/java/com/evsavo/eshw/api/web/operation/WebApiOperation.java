/*
 * Base dispatcher for the hardware web API requests. operation handles three options: newInstance
 * creates an API of the subclass's hardwareApiType under apiId in the ESHWHardwareWebApiManager
 * singleton. send and close look up that instance and skip silently if none exists. Any other
 * option does nothing here, which lets a subclass call this first and then handle its own options.
 */
package com.evsavo.eshw.api.web.operation;

import android.content.Context;

import com.evsavo.eshw.api.ESHWHardwareApi;
import com.evsavo.eshw.api.web.ESHWHardwareApiType;
import com.evsavo.eshw.api.web.ESHWHardwareWebApiManager;

import org.json.JSONObject;

import phone.dial.api.DIALBridgeCallback;

public class WebApiOperation {

    public static final String API_OPT = "apiOpt";

    public static final String API_ID = "apiId";

    public static final String API_PARAM = "apiParam";

    protected static final String API_OPT_NEW_INSTANCE = "newInstance";

    protected static final String API_OPT_SEND = "send";

    protected static final String API_OPT_CLOSE = "close";

    protected static final String API_PARAM_DATA = "data";

    /**
     * Set by subclass constructors and read only when handling newInstance.
     */
    protected ESHWHardwareApiType hardwareApiType;

    public void operation(Context context, String apiOpt, String apiId, JSONObject apiParam, DIALBridgeCallback bridgeCallback) {

        ESHWHardwareApi hardwareApi;

        switch (apiOpt) {
            case API_OPT_NEW_INSTANCE:
                ESHWHardwareWebApiManager.getInstance().newHardwareApi(apiId, hardwareApiType);
                break;

            case API_OPT_SEND:
                hardwareApi = ESHWHardwareWebApiManager.getInstance().getHardwareApi(apiId);

                if (hardwareApi != null) {
                    // optString gives "" when data is absent, so an empty string is sent in that
                    // case.
                    hardwareApi.sendData(apiParam.optString(API_PARAM_DATA));
                }
                break;

            case API_OPT_CLOSE:
                hardwareApi = ESHWHardwareWebApiManager.getInstance().getHardwareApi(apiId);

                if (hardwareApi != null) {
                    hardwareApi.close();
                }
                break;
        }
    }
}
