/*
 * Shows one of the current user's own pending join requests and lets them withdraw it. The shared
 * operate button is restyled as a gray cancel button. A click sends a cancel request for the
 * request's home_id, then reports the result as a toast and, on success, posts family event 13
 * with the item.
 */
package com.cydalin.ui.family.apply;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyApply;
import app.component.AppServices;
import app.url.UrlBuilder;

public class ApplyCancelHolder extends BaseFamilyHolder<FamilyApply> {
    public ApplyCancelHolder(Context context, View convertView) {
        super(context, convertView);
    }

    @Override
    protected String getAvatarUrl() {
        return resolveImageUrl(item.image);
    }

    /**
     * bind calls this twice per row, so the restyling runs on each call. It must return true so
     * that the button is shown and the arrow is hidden.
     */
    @Override
    protected boolean showOperate() {
        operateButton.setText(ResourceUtils.getString(R.string.str_gobal_cancel));
        operateButton.setBackgroundResource(R.drawable.style_btn_bg_stroke_gray_normal);
        operateButton.setTextColor(context.getResources().getColorStateList(R.color.style_btn_text_color_gray_no_press));
        return true;
    }

    /**
     * Ignores the flag and always applies the last-row rule, so the item layout sits below the
     * message text in every cancel row.
     */
    @Override
    protected void applyLayoutRule(boolean last) {
        super.applyLayoutRule(true);
    }

    @Override
    protected void onButtonClick(View v) {
        cancelJoin();
    }

    @Override
    protected String getTitle() {
        return StringUtils.isEmpty(item.name)?"":item.name;
    }

    @Override
    protected String getDetail() {
        return "";
    }

    @Override
    protected String getSubtitle() {
        return ResourceUtils.getString(R.string.family_selection_apply_txt_2);
    }

    /**
     * Same rule as the audit holder: empty values and values starting with "http" are returned
     * unchanged, and other values go through UrlBuilder.buildApiUrl.
     */
    private String resolveImageUrl(String avatar) {
        return (TextUtils.isEmpty(avatar) || avatar.startsWith("http")) ? avatar : UrlBuilder.buildApiUrl(true, avatar);
    }

    /**
     * Any status other than 200 counts as failure. The loading message is dismissed before either
     * toast is shown.
     */
    private void cancelJoin() {
        dialogHelper.showLoading(ResourceUtils.getString(R.string.family_apply_cancel_loading));
        AppServices.getFamilyManager().cancelJoinApply("cancelJoinFamily", item.home_id, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int status, String result) {
                SpLogger.logDebug("FamilyCurController", "cancelJoinFamily:status == " + status);
                dialogHelper.dismissLoading();
                if (status != 200) {
                    dialogHelper.showToast(ResourceUtils.getString(R.string.family_apply_cancel_failed));
                } else {
                    dialogHelper.showToast(ResourceUtils.getString(R.string.family_apply_cancel_success));
                    AppServices.getFamilyManager().postEvent(13, item);
                }
            }
        });
    }
}
