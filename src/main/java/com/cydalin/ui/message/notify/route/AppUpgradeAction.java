/*
 * Handles app-upgrade notifications by opening MainActivity on tab index 0. The action is enabled
 * whenever it is active, whatever family the message names.
 */
package com.cydalin.ui.message.notify.route;

import android.content.Context;
import android.content.Intent;

import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.message.notify.go.GoAction;
import com.cydalin.ui.message.notify.go.GoMessage;

public class AppUpgradeAction extends GoAction {
    @Override
    public Intent createIntent(Context context, GoMessage notifyData) {
        Intent intent = null;
        intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("key_main_tab_index", 0);
        return intent;
    }


    @Override
    public boolean isEnabledFor(GoMessage message) {
        // This skips the base home-family match, so an upgrade notice from any family still uses
        // this action.
        return isActive();
    }


    @Override
    public boolean canHandle(GoMessage message) {
        return false;
    }

    @Override
    public String[] getMessageTypes() {
        return new String[]{"SYS_APP_UPGRADE"};
    }
}
