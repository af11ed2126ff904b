package com.cydalin.ui.mdb.contract;

/**
 * Alert switch callbacks for the view. Each setter updates the list row at pos.
 */
public interface AlertSwitchView extends MainPresenter {
    void setAlertSwitch(int pos, boolean isEnable, boolean fromServer);

    void setPickAlert(int pos, boolean isEnable);

    void setPickAlertWithSound(int pos, boolean isOpen, boolean isEnable);

    void setAlarmMode(int pos, boolean visbility, boolean visbility2);

}
