/*
 * Pins how hexStringToBytes parses text. Spaces, even a trailing one, are skipped, and digits of
 * either case are read two to a byte. Empty text gives an empty array, and null gives null.
 */
package com.evsavo.eshw.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class HexUtilTest {

    @Test
    public void hexTextWithOrWithoutSpacesBecomesBytes() {
        assertArrayEquals(new byte[] { 0x0A, (byte) 0xFF }, HexUtil.hexStringToBytes("0A FF "));
        assertArrayEquals(new byte[] { 0x0A, (byte) 0xFF, 0x10 }, HexUtil.hexStringToBytes("0aff10"));
        assertArrayEquals(new byte[0], HexUtil.hexStringToBytes(""));
        assertNull(HexUtil.hexStringToBytes(null));
    }
}
