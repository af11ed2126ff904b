package com.cydalin.spotmau.dev.switcher;

import com.cydalin.spotmau.dev.DeviceHandler;
import com.cydalin.spotmau.dev.switcher2.SwitcherDevice;
import com.cydalin.spotmau.dev.switcher2.SwitchStatus;

/**
 * Handler fixed to switcher devices and their SwitchStatus; SwitchPresenter both implements it and
 * forwards every call to another handler.
 */
public interface SwitchListener extends DeviceHandler<SwitcherDevice, SwitchStatus> {

}
