/*
 * Request payload that sends a date and time to the door lock as text. The Date is formatted once,
 * when it is set, into datetime using TIME_FORMAT. The reply is a plain ResPayload.
 */
package com.cydalin.business.device.door.bean;

import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DlockSetDateTimeReqPayload extends ReqPayload {

    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public String datetime;

    public DlockSetDateTimeReqPayload() {
    }

    public DlockSetDateTimeReqPayload(Date dateTime) {
        setDateTime(dateTime);
    }

    public void setDateTime(Date dateTime) {
        // A null argument is replaced by the current moment, so passing null to the constructor
        // stamps the time of the call.
        if (dateTime == null) dateTime = new Date();

        // A new SimpleDateFormat is built on each call, using the default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
        try {
            datetime = sdf.format(dateTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ResPayload newResPayload() {
        return new ResPayload();
    }

    @Override
    public int valid() {
        return 0;
    }
}
