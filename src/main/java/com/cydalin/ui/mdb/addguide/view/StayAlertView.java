package com.cydalin.ui.mdb.addguide.view;

import com.cydalin.ui.mdb.contract.MainPresenter;

/**
 * 停留告警
 */
public interface StayAlertView extends MainPresenter {

    /**
     * 停留告警
     */
    void setStayEnabled(boolean enable, boolean canControl, boolean syncSuccess);

    /**
     * 触发时长
     */
    void setTimeDisplay(int seconds, boolean canControl, boolean syncSuccess);

    /**
     * 触发处理
     */
    void setActionType(int option, boolean canControl, boolean presentState, boolean syncSuccess);

    /**
     * 播放音量
     */
    void setActionOption(int option, boolean canControl, boolean presentState, boolean syncSuccess);

    /**
     * 温馨提示
     */
    void setAlertOption(int option, boolean canControl, boolean presentState, boolean syncSuccess);
}
