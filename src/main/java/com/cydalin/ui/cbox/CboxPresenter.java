/*
 * Presenter contract for the gateway screen, adding a restart command.
 */
package com.cydalin.ui.cbox;

import com.cydalin.ui.devicesetting.detail.base.DevDetailPresenter;

public interface CboxPresenter extends DevDetailPresenter<CboxView> {
    void reboot();
}
