/*
 * Fetches the signed-in user's settings profile from the app's user manager and hands the result
 * code and profile to the caller unchanged, with no device-specific work.
 */
package com.cydalin.ui.mdb.addguide.model;

import app.component.AppServices;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.spotmau.user.bean.UserProfile;
import com.cydalin.ui.mdb.capability.BaseCapability;

public class LinkedAccountModel extends BaseCapability {

    public LinkedAccountModel(MdbIpcDevice device) {
        super(device);
    }

    /**
     * A null callback is allowed: the request is still sent and its result dropped.
     * getUserSettings gets null as its first argument.
     */
    public void loadAccount(final com.cydalin.common.ResultCallback<UserProfile> callback){
        AppServices.getComponents().getUserManager().getUserManager().getUserSettings(null, new com.cydalin.common.ResultCallback<UserProfile>() {
            @Override
            public void onResultCallback(int code, UserProfile data) {
                if (null != callback) {
                    callback.onResultCallback(code, data);
                }
            }
        });
    }
}
