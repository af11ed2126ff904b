package com.cydalin.core.net.bean;

import com.cydalin.common.json.JsonResponse;

import java.util.List;

/**
 * Reply of the device log query; result may be null when the reply has no list.
 */
public class DeviceLogRes extends JsonResponse {
    private List<DeviceLogInf> result;

    public List<DeviceLogInf> getResult() {
        return result;
    }

    public void setResult(List<DeviceLogInf> result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "DeviceLogRes [status=" + status + ", msg=" + msg + ", result=" + result + "]";
    }
}
