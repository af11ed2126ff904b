/*
 * Declares the gateway model contract, adding an asynchronous restart whose result comes back
 * through a Boolean callback.
 */
package com.cydalin.ui.cbox;

import com.cydalin.common.ResultCallback;
import com.cydalin.ui.devicesetting.detail.base.DevDetailModel;

public interface CboxModel extends DevDetailModel<CboxPresenter> {
    void reboot(ResultCallback<Boolean> resultCallback); //重启网关
}
