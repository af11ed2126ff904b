/*
 * Screen calls made by the curtain presenter: the type layout, the position, the offline state and
 * the control dialog.
 */
package com.cydalin.ui.curtain;

import com.cydalin.spotmau.dev.curtain.Curtain;
import com.cydalin.ui.devicesetting.detail.base.DevDetailView;

public interface CurtainView extends DevDetailView {
    void showCurtainType(Curtain.CurtainType curtainType);

    void showProgress(int progress);

    void showOffline();

    void showControlDialog();
}
