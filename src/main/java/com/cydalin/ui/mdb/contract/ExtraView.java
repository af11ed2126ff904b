package com.cydalin.ui.mdb.contract;

/**
 * Extra settings rows. Each setter updates the row at pos.
 */
public interface ExtraView extends MainPresenter {

    void setLightSwitch(int pos, boolean visibility);

    void setVolumeLevel(int pos,int state, boolean isShowProgress);

    void setVoiceSwitch(int pos, boolean isVisibility);

    void setMotionPresets(int pos, boolean vis, boolean showArrow, boolean isPause);
}
