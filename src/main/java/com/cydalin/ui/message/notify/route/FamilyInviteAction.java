/*
 * Opens a family screen for invitation and permission messages, passing the message's family id
 * and a send_type of 0. Invite and cancel-invite messages go to FamilySwitchActivity and the other
 * three types go to FamilyCurActivity.
 */
package com.cydalin.ui.message.notify.route;

import android.content.Context;
import android.content.Intent;

import com.cydalin.ui.message.notify.go.GoAction;
import com.cydalin.ui.message.notify.go.GoMessage;
import com.cydalin.ui.settings.activity.FamilyCurActivity;
import com.cydalin.ui.usr.activity.FamilySwitchActivity;

public class FamilyInviteAction extends GoAction {
    @Override
    public Intent createIntent(Context context, GoMessage message) {
        Intent intent = null;
        // The constant is on the left so that a null type simply fails the test and falls to
        // FamilyCurActivity.
        if ("INVITE_USER_JOIN_HOME".equals(message.type)
                || "CANCEL_INVITE_JOIN_HOME".equals(message.type)) {
            intent = new Intent(context, FamilySwitchActivity.class);
        } else {
            intent = new Intent(context, FamilyCurActivity.class);
        }
        intent.putExtra("family_id", message.familyId);
        intent.putExtra("send_type", 0);
        return intent;
    }


    @Override
    public boolean isEnabledFor(GoMessage message) {
        // This drops the base family match, so invitations for a family other than the current one
        // still use this action.
        return isActive();
    }

    @Override
    public boolean canHandle(GoMessage message) {
        return false;
    }

    @Override
    public String[] getMessageTypes() {
        return new String[] {
                "REJECT_INVITE_JOIN_HOME",
                "GRANT_HOME_PERM",
                "NEW_USER_JOIN_APPLY",
                "INVITE_USER_JOIN_HOME",
                "CANCEL_INVITE_JOIN_HOME",
        };
    }
}
