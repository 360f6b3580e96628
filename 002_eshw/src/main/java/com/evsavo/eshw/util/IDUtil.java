package com.evsavo.eshw.util;

import java.util.UUID;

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
        // Parts run together without separators: hash, millis, then a random UUID, so two ids made
        // for one object in the same millisecond still differ. A null object throws
        // NullPointerException.
        return "$" + object.hashCode() + System.currentTimeMillis() + UUID.randomUUID();
    }
}
