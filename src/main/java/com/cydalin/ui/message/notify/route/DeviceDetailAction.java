/*
 * For doorbell ringing and missed-call types, opens the detail screen of the device named by the
 * message's devId. It uses the base rule requiring the message's family to match the current one
 * or be unset.
 */
package com.cydalin.ui.message.notify.route;

import android.content.Context;
import android.content.Intent;

import com.cydalin.ui.device.activity.DeviceDetailActivity;
import com.cydalin.ui.message.notify.go.GoAction;
import com.cydalin.ui.message.notify.go.GoMessage;

public class DeviceDetailAction extends GoAction {
    @Override
    public Intent createIntent(Context context, GoMessage notifyData) {
        return DeviceDetailActivity.newIntent(context, notifyData.devId);
    }

    @Override
    public String[] getMessageTypes() {
        return new String[] {
                "EVENT_RINGING_BELL",
                "EVENT_MDB_RINGING",
                "EVENT_RINGING_MISSED_CALL"};
    }
}
