/*
 * Converts a hex string, with any whitespace removed first, into bytes.
 */
package com.evsavo.eshw.util;

/**
 * 16进制工具类
 */
public class HexUtil {

    /**
     * 16进制字符串(可含空格)转字节数组
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null) {
            return null;
        }
        String hex = hexString.replaceAll("\\s", "");
        // Halving drops an odd trailing digit, so "0A F" gives one byte.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // The byte cast wraps values above 7F, so "FF" becomes -1. A non-hex pair throws
            // NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
