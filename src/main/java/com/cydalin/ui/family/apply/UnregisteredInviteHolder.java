/*
 * Binds one row for an invitation sent by phone to a person without an account, and handles the
 * actions on it. The getters give the base holder a nickname, a fixed hint and status, an alert
 * colour, and the phone with a coloured join word. A tap and a long press both open a two-entry
 * bottom menu whose picks call inviteUnregistered or cancelInvite. Each shows a loading dialog,
 * calls the family manager with the current family id and the item's phone, and reports the
 * outcome. Only a successful cancel posts an event.
 */
package com.cydalin.ui.family.apply;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.CancelInviteReq;
import com.cydalin.spotmau.family.bean.FamilyUnregisterInviteInfo;
import com.cydalin.spotmau.family.bean.InviteUnregisteredReq;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.usr.utils.BottomListPopupWindow;

import app.component.AppServices;
import app.url.UrlBuilder;

/**
 * 未注册用户ViewHolder.
 */
public class UnregisteredInviteHolder extends BaseFamilyHolder<FamilyUnregisterInviteInfo> {
    public UnregisteredInviteHolder(Context context, View itemView) {
        super(context, itemView);
    }

    /**
     * A null or empty nickname gives an empty title.
     */
    @Override
    protected String getTitle() {
        String title = "";
        if (!StringUtils.isEmpty(item.nick_name)) {
            title = item.nick_name;
        }
        return title;
    }

    @Override
    protected String getSubtitle() {
        // Every unregistered invite shows the same invite hint.
        return ResourceUtils.getString(R.string.familymag_invitemen_hint);
    }

    @Override
    protected String getAvatarUrl() {
        // Delegates to resolveAvatarUrl.
        return resolveAvatarUrl(item.avatar);
    }

    @Override
    protected int getStatusColor() {
        // The status is always drawn in the alert colour.
        return R.color.public_color_text_alert;
    }

    @Override
    protected CharSequence getDetail() {
        // Always uses the phone, appending " 加入" and colouring its two characters. Example: phone
        // 123 yields "(123) 加入", length 8, so the span runs from index 6 to 8.
        CharSequence detail = "(" + item.phone + ") 加入";
        SpannableString span = new SpannableString(detail);
        span.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.public_color_main)),
                detail.length() - 2, detail.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return span;
    }

    @Override
    protected String getStatus() {
        return ResourceUtils.getString(R.string.family_inivite_unregister_status);
    }


    /**
     * A long press opens the action menu, and a tap is routed here too.
     */
    @Override
    protected void onItemLongClick(View view) {
        initViews(view);
    }

    /**
     * Ignores the argument and always applies the base rule with true.
     */
    @Override
    protected void applyLayoutRule(boolean left) {
        super.applyLayoutRule(true);
    }


    /**
     * 初始化视图.
     *
     * @param touchView 依附弹出视图.
     */
    private void initViews(View touchView) {
        // The switch relies on the array order: position 0 re-invites and position 1 cancels.
        String[] mItems = context.getResources().getStringArray(R.array.invite_unregister_member);
        final BottomListPopupWindow popupWindow = new BottomListPopupWindow((Activity) context);
        popupWindow.setData(mItems);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int check, long id) {
                switch (check) {
                    case 0: {
                        inviteUnregistered();
                        break;
                    }
                    case 1: {
                        cancelInvite();
                        break;
                    }
                }
                // The popup is dismissed after every pick, even for positions with no action.
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtBottom(touchView);
    }

    /**
     * 再次邀请未注册用户.
     */
    private void inviteUnregistered() {
        dialogHelper.showLoading(ResourceUtils.getString(R.string.family_unregister_invite_ing));
        // The request carries the item's phone and the current family id from FamilyStorage.
        InviteUnregisteredReq inviteParams = new InviteUnregisteredReq();
        inviteParams.phone = item.phone;
        inviteParams.home_id = FamilyStorage.getFamilyId();
        AppServices.getFamilyManager().inviteUnregisteredMember("inviteUnregisterMen", inviteParams,
                new ResultCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int code, Boolean result) {
                        // The list is left unchanged either way, and only a message reports the
                        // outcome.
                        dialogHelper.dismissLoading();
                        if (200 == code) {
                            dialogHelper.showMessage(ResourceUtils.getString(R.string.family_unregister_invite_su));
                        } else {
                            dialogHelper.showMessage(ResourceUtils.getString(R.string.family_unregister_invite_failed));
                        }
                    }
                });
    }

    /**
     * 取消邀请未注册用户.
     */
    private void cancelInvite() {
        dialogHelper.showLoading(ResourceUtils.getString(R.string.family_unregister_cancel_invite_ing));
        // Sent with the same inviteUnregisterMen tag as the re-invite call.
        CancelInviteReq cancelParams = new CancelInviteReq(FamilyStorage.getFamilyId(), item.phone);
        AppServices.getFamilyManager().cancelUnregisteredInvite("inviteUnregisterMen", cancelParams,
                new ResultCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int code, Boolean result) {
                        dialogHelper.dismissLoading();
                        if (200 == code) {
                            // On success the item is posted as event 12 before the success
                            // message; any failure code shows one generic message.
                            AppServices.getFamilyManager().postEvent(12, item);
                            dialogHelper.showMessage(ResourceUtils.getString(R.string.family_unregister_cancel_invite_su));
                        } else {
                            dialogHelper.showMessage(ResourceUtils.getString(R.string.family_unregister_cancel_invite_failed));
                        }
                    }
                });
    }

    /**
     * Resolves the same way as the other holders but uses TextUtils for the empty check: relative
     * paths become API URLs, while absolute "http" URLs and empty values pass through.
     */
    private String resolveAvatarUrl(String avatarUrl) {
        if (!TextUtils.isEmpty(avatarUrl) && !avatarUrl.startsWith("http")) {
            avatarUrl = UrlBuilder.buildApiUrl(true, avatarUrl);
        }
        return avatarUrl;
    }

    /**
     * A tap does exactly what a long press does.
     */
    @Override
    protected void onItemClick(View view) {
        onItemLongClick(view);
    }
}
