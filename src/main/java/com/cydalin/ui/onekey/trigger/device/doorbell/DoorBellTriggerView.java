/*
 * Callbacks through which the doorbell presenter updates the trigger screen.
 */
package com.cydalin.ui.onekey.trigger.device.doorbell;

import app.base.ContextProvider;

import com.cydalin.ui.onekey.trigger.SceneTrigger;

public interface DoorBellTriggerView extends ContextProvider {
    void refreshFamilyName();

    void setTriggerChecked(SceneTrigger sceneTrigger);
}
