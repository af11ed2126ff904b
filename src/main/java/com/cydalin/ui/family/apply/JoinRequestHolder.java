/*
 * Binds one row for a request to join a family and lets the user approve or reject it. The getters
 * give the base holder the requester's name, image and a fixed hint. The operate button opens a
 * two-entry bottom menu, and the chosen entry calls auditInvite, which sends the decision to the
 * family manager and posts an event on success.
 */
package com.cydalin.ui.family.apply;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyUserInvite;
import com.cydalin.ui.usr.utils.BottomListPopupWindow;

import app.component.AppServices;
import app.url.UrlBuilder;

/**
 * 邀请ViewHolder
 */
public class JoinRequestHolder extends BaseFamilyHolder<FamilyUserInvite> {
    public JoinRequestHolder(Context context, View itemView) {
        super(context, itemView);
    }


    /**
     * Relative image paths become API URLs through buildApiUrl(true, path); absolute "http" URLs
     * and empty values pass through unchanged.
     */
    @Override
    protected String getAvatarUrl() {
        String url = item.image;
        if (!StringUtils.isEmpty(url) && !url.startsWith("http")) {
            url = UrlBuilder.buildApiUrl(true, url);
        }
        return url;
    }

    @Override
    protected String getSubtitle() {
        return ResourceUtils.getString(R.string.familymag_invite_hint);
    }

    /**
     * A null or empty name yields an empty title.
     */
    @Override
    protected String getTitle() {
        String title = "";
        if (!StringUtils.isEmpty(item.name)) {
            title = item.name;
        }
        return title;
    }

    /**
     * Returns true for every row of this holder.
     */
    @Override
    protected boolean showOperate() {
        return true;
    }

    /**
     * The operate button, not a row tap, opens the audit menu, anchored to the button view.
     */
    @Override
    protected void onButtonClick(View view) {
        initViews(view);
    }

    /**
     * 初始化视图.
     *
     * @param touchView 依附弹出视图.
     */
    private void initViews(View touchView) {
        // The switch below relies on this order: position 0 is agree and position 1 is reject.
        String[] items = new String[]{
                ResourceUtils.getString(R.string.familymag_invite_agree),
                ResourceUtils.getString(R.string.familymag_invite_reject)
        };
        final BottomListPopupWindow popupWindow = new BottomListPopupWindow((Activity) context, items);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int check, long id) {
                // Any other position runs no audit, but the popup is still dismissed.
                switch (check) {
                    case 0: {
                        auditInvite("approve");
                        break;
                    }
                    case 1: {
                        auditInvite("reject");
                        break;
                    }
                }
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtBottom(touchView);
    }

    /**
     * 审核邀请操作.
     *
     * @param auditStatus 审核状态,通过,拒绝.
     */
    public void auditInvite(String auditStatus) {
        // Sends auditStatus ("approve" or "reject") for the item's home_id through deleteUser with
        // the auditInvite tag, behind a loading dialog.
        dialogHelper.showLoading(ResourceUtils.getString(R.string.familymag_audit_applys_ing));
        FamilyUserInvite familyUserInvite = item;
        AppServices.getFamilyManager().deleteUser("auditInvite",
                familyUserInvite.home_id, auditStatus,
                new ResultCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int code, Boolean results) {
                        // On 200 the item is posted as event 7 before the success message; 404
                        // shows the familymag_family_del message, and any other code shows the
                        // generic audit failure.
                        dialogHelper.dismissLoading();
                        if (200 == code) {
                            AppServices.getFamilyManager().postEvent(7, item);
                            dialogHelper.showMessage(ResourceUtils.getString(R.string.familymag_audit_succ));
                        } else if (404 == code) {
                            dialogHelper.showMessage(ResourceUtils.getString(R.string.familymag_family_del));
                        } else {
                            dialogHelper.showMessage(ResourceUtils.getString(R.string.familymag_audit_fail));
                        }
                    }
                });
    }
}
