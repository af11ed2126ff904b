/*
 * Checks that MessageChecks.getHomeId prefers the body's basic-info home id, falls back to the
 * extension's home_id, and returns 0 when neither is set.
 */
package com.cydalin.business.message;

import static org.junit.Assert.assertEquals;

import com.cydalin.smessage.bean.SMessage;

import org.junit.Test;

public class MessageChecksTest {

    @Test
    public void homeOfMessageFallsBackToExtension() {
        SMessage msg = new SMessage();
        // The extension holds the id as the double 12.0, and getHomeId must still return the int
        // 12.
        msg.getEx().put("home_id", 12.0);
        assertEquals(12, MessageChecks.getHomeId(msg));

        msg.getBody().getBasicInfo().setHomeId(5);
        assertEquals(5, MessageChecks.getHomeId(msg));

        SMessage bare = new SMessage();
        assertEquals(0, MessageChecks.getHomeId(bare));
    }
}
