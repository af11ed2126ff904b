/*
 * Curtain model contract for reading and setting the bar position, the isMoving flag and the
 * curtain type.
 */
package com.cydalin.ui.curtain;

import com.cydalin.spotmau.dev.curtain.Curtain;
import com.cydalin.ui.devicesetting.detail.base.DevDetailModel;

public interface CurtainModel extends DevDetailModel<CurtainPresenter> {
    void setProgress(int progress);

    int getProgress();

    boolean isMoving();

    Curtain.CurtainType getCurtainType();
}
