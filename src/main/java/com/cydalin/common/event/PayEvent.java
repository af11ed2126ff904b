package com.cydalin.common.event;

import android.content.Intent;

/**
 * Posted when a payment flow ends: the result code (Activity.RESULT_OK, ...) and its data.
 */
public class PayEvent {
    public final int resultCode;
    public final Intent data;

    public PayEvent(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    @Override
    public String toString() {
        return "PayEvent{resultCode=" + resultCode + ", data=" + data + "}";
    }
}
