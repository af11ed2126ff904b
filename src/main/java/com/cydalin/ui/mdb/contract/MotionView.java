/*
 * Extends StayAlertView with setters for the voice box, volume, brightness, lights, home key
 * shake, video quality and call type rows. Each row setter takes a position with visibility or
 * enable flags, and most also take a fromServer flag.
 */
package com.cydalin.ui.mdb.contract;

import com.cydalin.ui.mdb.addguide.view.StayAlertView;

public interface MotionView extends StayAlertView {

    void setVoiceBoxSwitch(boolean isEnable);

    void setSingleVolume(int pos, boolean isEnable, boolean visible, boolean fromServer);

    void setScreenBrightness(int pos, boolean visibe, boolean visible, boolean fromServer);

    void setCameraLight(int pos, boolean visible, boolean visible2, boolean fromServer);

    void setBreathingLight(int pos, boolean visible, boolean visible2, boolean fromServer);

    void setHomeKeyShake(int pos, boolean visible, boolean visible2, boolean fromServer);

    void setVideoQuality(int pos, boolean visbility, boolean visbility2);

    void setCallType(int pos, boolean isEnable, boolean fromServer, boolean fromUser);

}
