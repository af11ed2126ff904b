package com.cydalin.ui.view;

/**
 * Hears a tap on a CustomSwitchButton with the state the switch asks to go to; the listener
 * decides whether the switch really changes.
 */
public interface SwitchClickListener {
    void onClick(boolean checked);
}
