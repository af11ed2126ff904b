/*
 * Device subclass for devices of an unknown type. It yields no real-time status. Each of its four
 * extended or secure data requests answers with code 1001 and a null result.
 */
package com.cydalin.core.coap.bean;

import com.cydalin.business.user.bean.User;
import com.cydalin.common.ResultCallback;
import com.cydalin.core.command.bean.ResPayload;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.core.hal.bean.ExtendData;
import com.cydalin.core.hal.bean.SecureData;

/**
 * for the unify process of UKNOWN device
 */
public class UnknownDevice extends Device {

    public UnknownDevice(String id, int deviceType) {
        super(id, deviceType);
    }

    @Override
    public ResPayload transformRealTimeStatus(String msg) {
        // Returns null for any message, so callers get no status object.
        return null;
    }

    @Override
    public void reqExtendData(ResultCallback<ExtendData> callback) {
        // A null callback is ignored; otherwise it is called at once with 1001 and no data, and
        // the same pattern repeats in the three methods below.
        if(callback!=null){
            callback.onResultCallback(1001,null);
        }
    }

    @Override
    public void reqSecureData(User user, ResultCallback<SecureData> callback) {
        if(callback!=null){
            callback.onResultCallback(1001,null);
        }
    }

    @Override
    public void reqUpdateExtendData(User user, ResultCallback<Boolean> callback) {
        if(callback!=null){
            callback.onResultCallback(1001,null);
        }
    }

    @Override
    public void reqUpdateSecureData(User user, ResultCallback<Boolean> callback) {
        if(callback!=null){
            callback.onResultCallback(1001,null);
        }
    }

}
