/*
 * Presenter base type that ties doorbell presenters to DoorBellTriggerView.
 */
package com.cydalin.ui.onekey.trigger.device.doorbell;

import com.cydalin.ui.BasePresenter;

public abstract class DoorBellPresenterBase extends BasePresenter<DoorBellTriggerView> {
}
