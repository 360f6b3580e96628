package com.evsavo.eshw.util;

/**
 * <p>Description：ID生成工具类</p>
 */
public class IDUtil {


    static public String buildConnectId(Object object) {
        return "$ESHW_CONNECT" + randomString(object);
    }

    static public String buildObserverId(Object object) {
        return "$ESHW_OBSERVER" + randomString(object);
    }

    static private String randomString(Object object) {
        // Parts run together without separators; e.g. hash 123, millis 1000, random 7 gives
        // "$12310007". A null object throws NullPointerException.
        return "$" + object.hashCode() + System.currentTimeMillis() + (int) (Math.random() * 100);
    }
}
