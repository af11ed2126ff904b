/*
 * Binds one row of the family member list: name, avatar, a role label with its colour, and a
 * contact detail, all taken from the member item. A tap opens the member's profile screen. A long
 * press opens the member action menu only when the signed-in user is the family head and the row
 * belongs to someone else.
 */
package com.cydalin.ui.family.apply;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.ui.helper.FamilyMemberActions;
import com.cydalin.ehouse.ui.settings.activity.FamilyMemInfoActivity;

import app.component.AppServices;
import app.url.UrlBuilder;

/**
 * 成员资料.
 */
public class MemberHolder extends BaseFamilyHolder<FamilyMemberInfo> {

    public MemberHolder(Context context, View itemView) {
        super(context, itemView);
    }

    /**
     * Relative avatar paths are resolved to API URLs; absolute "http" URLs and empty values are
     * returned unchanged.
     */
    @Override
    protected String getAvatarUrl() {
        String url = item.avatar;
        if (!StringUtils.isEmpty(url) && !url.startsWith("http")) {
            url = UrlBuilder.buildApiUrl(true, url);
        }
        return url;
    }

    @Override
    protected String getSignature() {
        return item.md5_file;
    }

    @Override
    protected String getTitle() {
        return StringUtils.isEmpty(item.name) ? "" : item.name;
    }

    @Override
    protected String getStatus() {
        // Only the exact role "family_member" gets the member label; every other role, including
        // null, is labelled as head.
        String satutus = ResourceUtils.getString(R.string.familymag_header);
        if ("family_member".equals(item.role)) {
            satutus = ResourceUtils.getString(R.string.familymag_member);
        }

        return satutus;
    }

    @Override
    protected int getStatusColor() {
        // The colour follows the same rule as the label: the main colour for heads and the explain
        // colour for members.
        int color = R.color.public_color_main;
        if ("family_member".equals(item.role)) {
            color = R.color.public_color_text_explain;
        }
        return color;
    }

    @Override
    protected void onItemLongClick(View view) {
        if (item == null)
            return;
        // The menu needs a non-null current user, head rights in FamilyStorage and a different
        // user_id, so the head never gets the menu on their own row.
        User user = AppServices.getComponents().getUserManager().getUser();
        if (FamilyStorage.isFamilyHead() && null != user && item.user_id != user.user_id) {
            FamilyMemberActions.showMemberMenu(view, (Activity) context, item);
        }
    }

    @Override
    protected String getDetail() {
        // Uses the phone when present, otherwise the email, without checking whether the email is
        // empty.
        return "(" + (StringUtils.isEmpty(item.phone) ? item.email : item.phone) + ")";
    }

    @Override
    protected void onItemClick(View view) {

        // The click is ignored while no item is bound.
        if (null == item) {
            return;
        }
        // Opens FamilyMemInfoActivity with the item under the "member" extra key.
        Intent intent = new Intent(context, FamilyMemInfoActivity.class);
        intent.putExtra("member", item);
        context.startActivity(intent);
    }
}
