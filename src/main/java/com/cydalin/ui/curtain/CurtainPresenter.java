/*
 * Curtain presenter contract, adding error toasts and a hook for positions chosen on the bar.
 */
package com.cydalin.ui.curtain;

import com.cydalin.ui.devicesetting.detail.base.DevDetailPresenter;

public interface CurtainPresenter extends DevDetailPresenter<CurtainView> {
    void showError(String errorInfo);

    void onPositionChanged(int progress);
}
