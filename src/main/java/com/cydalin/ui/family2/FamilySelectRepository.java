/*
 * Thin layer between the family list presenter and the app services. Fetch and action methods
 * forward to the family service with a fixed string tag as the first argument and pass the
 * caller's callback through unchanged. It also registers and unregisters message listeners,
 * classifies incoming notices as family related, and reads the current home id from FamilyStorage.
 */
package com.cydalin.ui.family2;

import android.util.Log;

import app.component.AppServices;

import com.cydalin.business.message.MessageChecks;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.smessage.api.MessageEventListener;
import com.cydalin.smessage.api.MessageManager;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.spotmau.family.api.FamilyService;
import com.cydalin.spotmau.family.bean.FamilyApply;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.bean.FamilyUserInvite;
import com.cydalin.spotmau.family.storage.FamilyStorage;

import java.util.ArrayList;
import java.util.List;

public class FamilySelectRepository {

    /**
     * Both managers are fetched once when the repository is created; cancelJoin and handleInvite
     * look the family manager up again on each call.
     */
    private FamilyService familyApi = AppServices.getFamilyManager();
    private MessageManager messageManager = AppServices.getMessageManager();

    public void fetchFamilies(ResultCallback<List<FamilyInfo>> callback) {
        familyApi.getHomesByUser("request_family", callback);
    }

    public void fetchApplies(ResultCallback<List<FamilyApply>> callback) {
        familyApi.getJoinApplies("request_family_applys", callback);
    }

    public void fetchInvites(ResultCallback<List<FamilyUserInvite>> callback) {
        familyApi.getUserInvites("getUserInvites", callback);
    }

    public void cancelJoin(final FamilyApply apply, ResultCallback<String> callback) {
        AppServices.getFamilyManager().cancelJoinApply("cancel_join_home", apply.home_id, callback);
    }

    // True when any notice concerns family membership, applies or invites
    public boolean hasRelevantMessage(ArrayList<SMessage> arrayList) {
        boolean posted = false;
        // The list itself must not be null; null entries are skipped, and the loop stops at the
        // first matching notice.
        for (SMessage message : arrayList) {
            if (null == message) {
                continue;
            }
            try {
                String goValue = MessageChecks.getCustomGo(message);
                if ("REMOVE_FROM_HOME".equals(goValue)
                        || "USER_HAS_BEEN_DELETED".equals(goValue)
                        || "JOIN_APPLY_REJECTED".equals(goValue)
                        || "JOIN_APPLY_APPROVED".equals(goValue)
                        || "GRANT_HOME_PERM".equals(goValue)
                        || "INVITE_USER_JOIN_HOME".equals(goValue)
                        || "CANCEL_INVITE_JOIN_HOME".equals(goValue))
                {
                    posted = true;
                    break;
                }
            } catch (Exception e) {
                SpLogger.logError("FamilySelectRepository", "onReceive error:" + Log.getStackTraceString(e));
            }
        }
        return posted;
    }

    public void handleInvite(boolean approved, final FamilyUserInvite invite, ResultCallback<Boolean> callback) {
        // The same word is both appended to the tag, giving "handleInviteapprove" or
        // "handleInvitereject", and passed as the decision argument.
        final String result = approved ? "approve" : "reject";
        AppServices.getFamilyManager().deleteUser("handleInvite" + result, invite.home_id, result, callback);

    }

    public void addListener(MessageEventListener listener) {
        messageManager.addEventListener(listener);
    }

    public void removeListener(MessageEventListener listener) {
        messageManager.removeEventListener(listener);
    }

    /**
     * The presenter compares each family's id with this value to put the current home first.
     */
    public int getHomeId() {
        return FamilyStorage.getFamilyId();
    }

}
