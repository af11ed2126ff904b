/*
 * For the cloud storage renewal type, opens CloudStoreDeviceActivity with the message's devId
 * under "deviceId". It keeps the base rule, so the message must match the current family or name
 * none.
 */
package com.cydalin.ui.message.notify.route;

import android.content.Context;
import android.content.Intent;

import com.cydalin.ui.cloudstore.dev.CloudStoreDeviceActivity;
import com.cydalin.ui.message.notify.go.GoAction;
import com.cydalin.ui.message.notify.go.GoMessage;

public class CloudStoreRenewAction extends GoAction {
    @Override
    public Intent createIntent(Context context, GoMessage message) {
        Intent intent = new Intent(context,CloudStoreDeviceActivity.class);
        // devId is passed as is, including null.
        intent.putExtra("deviceId",message.devId);
        return intent;
    }

    @Override
    public String[] getMessageTypes() {
        return new String[] {
                "CLOUD_STORE_RENEW_FEE"};
    }
}
