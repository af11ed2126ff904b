package com.cydalin.core.p2p.spotmau.client;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class P2PClientTest {

    /** A packet whose header gives a body of 0 bytes reads that body as 0 bytes, not as a read error. */
    @Test
    public void emptyBodyReadsAsZeroBytes() throws Exception {
        Method readFully = P2PClient.class.getDeclaredMethod("readFully", int.class, byte.class, byte[].class, int.class, int.class);
        readFully.setAccessible(true);

        assertEquals(0, readFully.invoke(new P2PClient(null, null), 1, (byte) 1, new byte[14], 0, 3000));
    }
}
