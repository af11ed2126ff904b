/*
 * Shows one pending request from another user to join the family, in the shared row layout, and
 * lets the user decide on it from a bottom menu. The operate button opens the menu. handleAudit
 * may first ask to confirm a blacklist step, and auditApply then sends the decision through the
 * family manager. addToBlacklist runs only after a successful reject that was chosen with
 * blacklisting. Results are reported by posting numbered family events that carry the bound item,
 * and by messages on the holder's loading dialog helper.
 */
package com.cydalin.ui.family.apply;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyApplicant;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import app.component.AppServices;
import app.url.UrlBuilder;
import com.cydalin.ui.usr.utils.BottomListPopupWindow;
import com.cydalin.ui.usr.utils.FamilyDialogs;
import com.cydalin.ui.view.BaseDialog;

public class ApplyAuditHolder extends BaseFamilyHolder<FamilyApplicant> {
    public ApplyAuditHolder(Context context, View convertView) {
        super(context, convertView);
    }

    /**
     * An empty or null avatar is returned as is. A value starting with "http" is used directly,
     * and anything else, such as "img/a.png", is turned into a full address by
     * UrlBuilder.buildApiUrl.
     */
    @Override
    protected String getAvatarUrl() {
        String url = item.avatar;
        if (!StringUtils.isEmpty(url)) {
            if (url.startsWith("http")) {
                return url;
            } else {
                return UrlBuilder.buildApiUrl(true, url);
            }
        } else {
            return url;
        }
    }

    @Override
    protected String getTitle() {
        return StringUtils.isEmpty(item.username)?"":item.username;
    }

    @Override
    protected String getDetail() {
        return "(" + (StringUtils.isEmpty(item.phone) ? item.email : item.phone) + ")";
    }

    @Override
    protected String getSubtitle() {
        return ResourceUtils.getString(R.string.family_apply_msg_hint);
    }

    /**
     * bind passes this md5_file value to the image loader as the avatar signature.
     */
    @Override
    protected String getSignature() {
        return item.md5_file;
    }

    @Override
    protected boolean showOperate() {
        return true;
    }

    @Override
    protected void onButtonClick(View v) {
        initViews(v);
    }

    /**
     * Menu entries come from the family_apply_menu array by position: 0 approves, 1 rejects, and 2
     * rejects and blacklists. Any other position only closes the popup. The context must be an
     * Activity because of the cast made for the popup.
     */
    private void initViews(final View v) {
        String[] operates = ResourceUtils.getStringArray(R.array.family_apply_menu);
        BottomListPopupWindow pop = new BottomListPopupWindow((Activity) context, operates);
        pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                switch (position) {
                    case 0:
                        handleAudit("approve", false);
                        break;
                    case 1:
                        handleAudit("reject", false);
                        break;
                    case 2:
                        handleAudit("reject", true);
                        break;
                }
                pop.dismiss();

            }
        });
        pop.showAtBottom(v);
    }

    /**
     * With addblack false the decision is sent at once. With addblack true a blacklist
     * confirmation dialog is shown first, and auditApply runs only when its callback delivers
     * true. If FamilyDialogs returns no dialog, nothing is shown or sent.
     */
    public void handleAudit(final String action, final boolean addblack) {
        if(addblack){
            BaseDialog dialog = FamilyDialogs.showBlackAddDialog(false,context,null,new ResultCallback<Boolean>(){
                @Override
                public void onResultCallback(int status, Boolean data) {
                    if(data){
                        auditApply(action, addblack);
                    }
                }
            });
            if(dialog!=null){
                dialog.show();
            }
        }else{
            auditApply(action, addblack);
        }
    }

    /**
     * Shows a loading message, then sends an "auditapply" request with the current family id, the
     * applicant's user_id and the action. The loading message is dismissed on every result before
     * the status is examined.
     */
    private void auditApply(final String action, final boolean addblack) {
        dialogHelper.showLoading(ResourceUtils.getString(R.string.familymag_audit_applys_ing));
        AppServices.getFamilyManager().inviteMember("auditapply", FamilyStorage.getFamilyId(), item.user_id, action, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int status, String data) {
                SpLogger.logVerbose("FamilyApplyHolder", "auditApply:" + status + data);
                dialogHelper.dismissLoading();
                // On 200 without blacklisting, approve posts event 4 and reject posts event 5,
                // each followed by the success message. With blacklisting no event is posted here
                // and addToBlacklist takes over.
                if (200 == status) {
                    if (!addblack) {
                        if ("approve".equals(action)) {
                            AppServices.getFamilyManager().postEvent(4, item);
                        } else {
                            AppServices.getFamilyManager().postEvent(5, item);
                        }
                        dialogHelper.showMessage(ResourceUtils.getString(R.string.familymag_audit_succ));
                    } else {
                        addToBlacklist();
                    }
                } else if(403==status){
                    dialogHelper.showMessage(ResourceUtils.getFormattedString(R.string.familymag_cancel_apply, new Object[]{item.username}));
                    AppServices.getFamilyManager().postEvent(5, ApplyAuditHolder.this.item);
                }else{
                    // Every other status reports failure, worded for the blacklist path when
                    // addblack is set.
                    if (!addblack) {
                        dialogHelper.showMessage(ResourceUtils.getString(R.string.familymag_audit_fail));
                    } else {
                        dialogHelper.showMessage(ResourceUtils.getString(R.string.familymag_addblack_fail));
                    }
                }
            }
        });
    }

    /**
     * Second request of the reject-and-blacklist path, sent only after auditApply succeeded. It
     * calls joinApply with "addBlackUser". Success posts event 6 with the item and shows no
     * message; failure shows the blacklist failure message.
     */
    public void addToBlacklist() {
        dialogHelper.showLoading(ResourceUtils.getString(R.string.familymag_addblack_ing));
        AppServices.getFamilyManager().joinApply("addBlackUser", FamilyStorage.getFamilyId(), item.user_id, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int status, String data) {
                SpLogger.logVerbose("FamilyApplyHolder", "addBlackUser:" + status + data);
                dialogHelper.dismissLoading();
                if (200 == status) {
                    AppServices.getFamilyManager().postEvent(6, ApplyAuditHolder.this.item);
                } else {
                    dialogHelper.showMessage(ResourceUtils.getString(R.string.familymag_addblack_fail));
                }
            }
        });
    }
}
