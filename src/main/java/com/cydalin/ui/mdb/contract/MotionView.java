package com.cydalin.ui.mdb.contract;

import com.cydalin.ui.mdb.addguide.view.StayAlertView;

/**
 * Motion settings view. Each setter updates the list row at pos.
 */
public interface MotionView extends StayAlertView {

    void setMonitorEnabled(boolean isEnable);

    void setMotionDetect(int pos, boolean isEnable, boolean visible, boolean fromServer);

    void setMotionSensitivity(int pos, boolean visibe, boolean visible, boolean fromServer);

    void setMotionInterval(int pos, boolean visible, boolean visible2, boolean fromServer);

    void setMotionPicture(int pos, boolean visible, boolean visible2, boolean fromServer);

    void setMotionRecord(int pos, boolean visible, boolean visible2, boolean fromServer);

    void setMotionAlert(int pos, boolean visbility, boolean visbility2);

    /**
     * This is the only setter that takes fromUser alongside fromServer.
     */
    void setMotionAlertFull(int pos, boolean isEnable, boolean fromServer, boolean fromUser);

}
