package com.evsavo.eshw.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class IDUtilTest {

    @Test
    public void idsMadeAtOnceForOneObserverDiffer() {
        // bluetoothConnect with keepConnect registers one object twice in the same moment.
        Object observer = new Object();
        Set<String> ids = new HashSet<String>();
        for (int i = 0; i < 100; i++) {
            ids.add(IDUtil.buildObserverId(observer));
        }
        assertEquals(100, ids.size());
    }
}
