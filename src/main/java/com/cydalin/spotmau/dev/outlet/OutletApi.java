package com.cydalin.spotmau.dev.outlet;

import com.cydalin.spotmau.dev.DeviceHandler;
import com.cydalin.spotmau.dev.outlet.bean.OutletDevice;
import com.cydalin.spotmau.dev.outlet.bean.OutletStatus;

/**
 * 智能插座
 */
public interface OutletApi extends DeviceHandler<OutletDevice, OutletStatus>{
}
