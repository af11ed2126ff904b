/*
 * Binds one row for a family invitation sent to a registered user, and drives the actions on that
 * row. The base holder calls the getters here to fill the title, subtitle, avatar, detail and
 * status, all read from the current item, whose status string is "new", "reject" or "approve". A
 * tap or a long press opens a bottom menu whose entries depend on that status. Picking an entry
 * runs resetInvite or deleteInviteRecord. Each of these shows a loading dialog, calls the family
 * manager and, on code 200, posts an event through the family manager that carries the changed
 * invite.
 */
package com.cydalin.ui.family.apply;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyInviteInfo;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.usr.utils.BottomListPopupWindow;
import com.cydalin.ui.usr.utils.FamilyDialogs;

import app.component.AppServices;
import app.url.UrlBuilder;

/**
 * 被邀请人ViewHolder.
 */
public class InviteMemberHolder extends BaseFamilyHolder<FamilyInviteInfo> {
    public InviteMemberHolder(Context context, View itemView) {
        super(context, itemView);
    }

    /**
     * Uses the invited user's name, or an empty string when the name is null or empty, so the
     * title is never null.
     */
    @Override
    protected String getTitle() {
        String title = "";
        if (!StringUtils.isEmpty(item.user_name)) {
            title = item.user_name;
        }
        return title;
    }

    /**
     * Invitations not yet approved show the invite hint; once an invite is approved, the row falls
     * back to the base class subtitle.
     */
    @Override
    protected String getSubtitle() {
        String subtitle = ResourceUtils.getString(R.string.familymag_invitemen_hint);
        if ("approve".equals(item.status)) {
            subtitle = super.getSubtitle();
        }
        return subtitle;
    }

    /**
     * Relative avatar paths are turned into API URLs with buildApiUrl(true, path). Values starting
     * with "http" (which also covers "https") and empty values are returned unchanged.
     */
    @Override
    protected String getAvatarUrl() {
        String avatarUrl = item.avatar;
        if (!StringUtils.isEmpty(avatarUrl) && !avatarUrl.startsWith("http")) {
            avatarUrl = UrlBuilder.buildApiUrl(true, avatarUrl);
        }
        return avatarUrl;
    }

    /**
     * Hands the base holder the item's md5_file value as the avatar signature.
     */
    @Override
    protected String getSignature() {
        return item.md5_file;
    }

    /**
     * Prefers the phone, then the email, wrapped in parentheses. Approved invites return that
     * plain text; pending or rejected ones get " 加入" appended, with its last two characters
     * coloured in the main colour. Example: phone 123 gives "(123) 加入", length 8, so the span
     * covers indices 6 to 8. With neither contact, the unknown-status string is returned unstyled.
     */
    @Override
    protected CharSequence getDetail() {
        CharSequence detail = null;
        if (!StringUtils.isEmpty(item.phone)) {
            detail = "(" + item.phone + ")";
            if ("approve".equals(item.status)) {
                return detail;
            }
            detail = detail + " 加入";
        } else if (!StringUtils.isEmpty(item.email)) {
            detail = "(" + item.email + ")";
            if ("approve".equals(item.status)) {
                return detail;
            }
            detail = detail + " 加入";
        } else {
            detail = ResourceUtils.getString(R.string.family_invite_status_unknow);
        }

        // The comparison with the unknown-status string keeps that fallback text from being
        // coloured, so only the contact branches reach the span.
        if (!detail.equals(ResourceUtils.getString(R.string.family_invite_status_unknow))) {
            SpannableString span = new SpannableString(detail);
            span.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.public_color_main)),
                    detail.length() - 2, detail.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return span;
        }
        return detail;
    }

    /**
     * Maps the three known status values to labels; any other value, including null, returns null.
     */
    @Override
    protected String getStatus() {
        String status = null;
        if ("new".equals(item.status)) {
            status = ResourceUtils.getString(R.string.family_invite_status_new);
        } else if ("reject".equals(item.status)) {
            status = ResourceUtils.getString(R.string.family_invite_status_reject);
        } else if ("approve".equals(item.status)) {
            status = ResourceUtils.getString(R.string.family_invite_status_approve);
        }
        return status;
    }

    /**
     * A long press behaves exactly like a tap and opens the action menu.
     */
    @Override
    protected void onItemLongClick(View view) {
        onItemClick(view);
    }

    /**
     * Ignores the argument and always passes true to the base layout rule, so this row is laid out
     * the same way whatever the caller requests.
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
        // Menu entries come from a string array chosen by status; for any other status the array
        // stays null and is passed to the popup as is.
        String[] mItems = null;
        if ("new".equals(item.status)) {
            mItems = context.getResources().getStringArray(R.array.invite_member_new);
        } else if ("reject".equals(item.status)) {
            mItems = context.getResources().getStringArray(R.array.invite_member_reject);
        } else if ("approve".equals(item.status)) {
            mItems = context.getResources().getStringArray(R.array.invite_member_approve);
        }
        // The cast requires the holder's context to be an Activity; any other context throws
        // ClassCastException here.
        final BottomListPopupWindow popupWindow = new BottomListPopupWindow((Activity) context);
        popupWindow.setData(mItems);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int check, long id) {
                // Inside the listener, item is the tapped label and shadows the holder's item
                // field. Actions are chosen by comparing the label text with string resources, not
                // by position, so the arrays may list entries in any order as long as the labels
                // match.
                String item = parent.getAdapter().getItem(check).toString();
                // The delete label and the cancel label both remove the invite record.
                if (ResourceUtils.getString(R.string.family_invite_member_del).equals(item) ||
                        ResourceUtils.getString(R.string.family_invite_member_cancel).equals(item)) {
                    deleteInviteRecord();
                } else if (ResourceUtils.getString(R.string.family_invite_member_again).equals(item)) {
                    resetInvite();
                }
                // The popup is dismissed after every pick, including labels that match no action.
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtBottom(touchView);
    }


    /**
     * 重发邀请.
     */
    private void resetInvite() {
        // Re-sends the invite: shows a loading dialog and calls setMemberRole with the resetInvite
        // tag, the current family id and the invited user's id, with null and 0 as the remaining
        // arguments.
        dialogHelper.showLoading(ResourceUtils.getString(R.string.family_invite_men_ing));
        FamilyInviteInfo inviteInfo = item;
        AppServices.getFamilyManager()
                .setMemberRole("resetInvite", FamilyStorage.getFamilyId(),
                        inviteInfo.user_id, null, 0, new ResultCallback<Boolean>() {
                            @Override
                            public void onResultCallback(int code, Boolean results) {
                                // Loading is dismissed first on every outcome, so the dialog does
                                // not outlive the request.
                                dialogHelper.dismissLoading();
                                if (200 == code) {
                                    // On success the local item goes back to "new", and a
                                    // one-entry map from the holder's current layout position to
                                    // the item is posted as event 9. The position is read when the
                                    // callback runs, not when the menu was tapped.
                                    item.status = "new";
                                    SimpleArrayMap<Integer, FamilyInviteInfo> data = new ArrayMap<>(1);
                                    data.put(getLayoutPosition(), item);
                                    AppServices.getFamilyManager().postEvent(9, data);
                                    dialogHelper.showMessage(ResourceUtils.getString(R.string.family_invite_men_su));
                                } else {
                                    // Codes 404, 406 and 505 each show their own failure message,
                                    // 407 opens the invited dialog built from the item's phone
                                    // with argument 2, and any other code shows the generic
                                    // failure.
                                    if (404 == code) {
                                        dialogHelper.showMessage(ResourceUtils.getString(R.string.family_invite_men_failed_404));
                                    } else if (406 == code) {
                                        dialogHelper.showMessage(ResourceUtils.getString(R.string.family_invite_men_failed_406));
                                    } else if (505 == code) {
                                        dialogHelper.showMessage(ResourceUtils.getString(R.string.family_invite_men_failed_505));
                                    } else if (407 == code) {
                                        FamilyDialogs.showInvitedDialog(context, item.phone, 2).show();
                                    } else {
                                        dialogHelper.showMessage(ResourceUtils.getString(R.string.family_invite_men_failed));
                                    }
                                }
                            }
                        });
    }

    /**
     * 删除邀请记录.
     */
    private void deleteInviteRecord() {
        // Removes the invite record by invite_id through setHomeInfo with the deletedRecord tag,
        // behind a loading dialog.
        dialogHelper.showLoading(ResourceUtils.getString(R.string.family_invite_men_delrecord_ing));
        AppServices.getFamilyManager().setHomeInfo("deletedRecord",
                item.invite_id, new ResultCallback<String>() {
                    @Override
                    public void onResultCallback(int code, String results) {
                        dialogHelper.dismissLoading();
                        // Success shows a message and posts the whole item as event 10; 403 and
                        // 501 have specific messages, and other codes show the generic one. The
                        // item itself is not changed here.
                        if (200 == code) {
                            dialogHelper.showMessage(ResourceUtils.getString(R.string.family_invite_men_delrecord_su));
                            AppServices.getFamilyManager().postEvent(10, item);
                        } else {
                            if (403 == code) {
                                dialogHelper.showMessage(ResourceUtils.getString(R.string.family_invite_men_delrecord_failed_403));
                            } else if (501 == code) {
                                dialogHelper.showMessage(ResourceUtils.getString(R.string.family_invite_men_delrecord_failed_501));
                            } else {
                                dialogHelper.showMessage(ResourceUtils.getString(R.string.family_invite_men_delrecord_failed));
                            }
                        }
                    }
                });
    }


    /**
     * A tap opens the status-specific action menu, anchored to the tapped view.
     */
    @Override
    protected void onItemClick(View view) {
        initViews(view);
    }
}
