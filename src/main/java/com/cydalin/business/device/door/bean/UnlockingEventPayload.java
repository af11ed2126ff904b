/*
 * Event payload reporting an unlock. mode gives the method, from fingerprint (1) to IC card (4).
 * toString also prints the inherited pdt_id and thread, plus the contents of the rawData array.
 */
package com.cydalin.business.device.door.bean;

import com.cydalin.core.coap.bean.CEventPayload;

import java.util.Arrays;

public class UnlockingEventPayload extends CEventPayload {

    public static final int MODE_UNLOCK_FINGER_PRINT = 1;
    public static final int MODE_UNLOCK_PASSWORD = 2;
    public static final int MODE_UNLOCK_KEY = 3;
    public static final int MODE_UNLOCK_IC = 4;

    public int mode;

    @Override
    public String toString() {
        return "UnlockingEventPayload [mode=" + mode + ", pdt_id=" + pdt_id
                + ", thread=" + thread + ", rawData="
                + Arrays.toString(rawData) + "]";
    }

}
