package com.cydalin.ui.onekey.trigger.device.doorbell;

import com.cydalin.ui.BaseMvpPresenter;

/**
 * Fixes the presenter's view type to DoorBellTriggerView.
 */
public abstract class DoorBellPresenterBase extends BaseMvpPresenter<DoorBellTriggerView> {
}
