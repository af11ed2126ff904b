package com.cydalin.ui.mdb.contract;

/**
 * Alert switch callbacks for the view. Each setter updates one row.
 */
public interface AlertSwitchView extends MainPresenter {
    void setStayTime(int seconds, boolean canControl, boolean synSuccess);

    void setStayAction(int pos, boolean synSuccess);

    void setStayAlertSwitch(int alertSwitch, boolean canControl, boolean synSuccess);

    void setPickAlertValue(int option, boolean state, boolean syncSuccess);

}
