/*
 * Checks that NativeMdbIpc, used through its MdbIpcDevice type, reads a JSON real-time status push
 * into the MdbIpcDevice getters. Traced key by key: des 1 gives isNightVision, sdtc and sduc give
 * the SD total and used sizes, inbc gives getIndoorBln, atc gives isPlayable, and haac's act and t
 * give the hover-alert action type and time.
 */
package com.cydalin.spotmau.dev.ipc.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NativeMdbIpcTest {

    @Test
    public void keepsItsStatusPushAndAnswersThroughTheMdbMembers() {
        NativeMdbIpc ipc = new NativeMdbIpc("mdb-1", 2613);
        ipc.transformRealTimeStatus("{\"des\":1,\"sdtc\":32000,\"sduc\":8000,\"inbc\":2,\"atc\":5,"
                + "\"haac\":{\"act\":1,\"t\":20}}");

        MdbIpcDevice mdb = ipc;
        assertTrue(mdb.isNightVision());
        assertEquals(32000, mdb.getSdTotalSize());
        assertEquals(8000, mdb.getSdUsedSize());
        assertEquals(2, mdb.getIndoorBln());
        assertEquals(5, mdb.isPlayable());
        assertEquals(1, mdb.getHoverAlertActionType());
        assertEquals(20, mdb.getHoverAlertActionTime());

        // After clearSdUsedCap the used size read back is 0.
        mdb.clearSdUsedCap();
        assertEquals(0, mdb.getSdUsedSize());

        // hasStatusChanged is true for a changed-key list holding des, while hasMotion is true for
        // tabc and false for des.
        assertTrue(mdb.hasStatusChanged(Arrays.asList("des")));
        assertTrue(mdb.hasMotion(Arrays.asList("tabc")));
        assertFalse(mdb.hasMotion(Arrays.asList("des")));
    }
}
