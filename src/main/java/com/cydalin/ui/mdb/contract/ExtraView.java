package com.cydalin.ui.mdb.contract;

/**
 * Extra settings rows. Each setter updates one row.
 */
public interface ExtraView extends MainPresenter {

    void setDetectSensitivity(int level, boolean syn);

    void setDetectAction(int picture, int recordLength, boolean syn);

    void setDetectInterval(int interval, boolean syn);

    void setDetectSwitch(int mode, boolean enable, boolean enableAlpha, boolean syn);
}
