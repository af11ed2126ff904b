package com.cydalin.spotmau.coredev.firmware.interfaces;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.coredev.ota.bean.DevBatchNewVersionReq;
import com.cydalin.spotmau.coredev.ota.bean.DevNewVersionReq;
import com.cydalin.spotmau.coredev.ota.bean.DevNewVersionResult;
import com.cydalin.spotmau.coredev.ota.bean.DevVersionInfo;

import java.util.List;

/**
 * Cloud OTA queries: the newest firmware of one device, or of several devices at once.
 */
public interface IOtaApiClient {

    void checkUpgrade(String tag, DevNewVersionReq req, ResultCallback<DevNewVersionResult> cb);

    void checkDeviceUpgrade(String tag, DevBatchNewVersionReq req, ResultCallback<List<DevVersionInfo>> cb);
}
