/*
 * Shows a zone member as a selectable SettingItemView row whose check mark mirrors a
 * ZoneMemberBean. bind copies the bean's isSelected flag onto the check, and each tap flips both
 * the flag and the check. Because of this, the selection lives in the bean and survives row
 * recycling.
 */
package com.cydalin.ui.zone.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.ui.view.SettingItemView;

public class ZoneMemberViewHolder extends RecyclerView.ViewHolder{

    private Context mContext;
    private SettingItemView settingItemView;
    ImageOptions option = new ImageOptions.Builder()
            .placeholder(R.drawable.personal_defaultavatar) // 加载成功之前占位图
            .fallback(R.drawable.personal_defaultavatar) // 设置Url为Null的默认图
            .error(R.drawable.personal_defaultavatar) // 设置加载失败的默认图
            .radius(ResourceUtils.getDimen(R.dimen.public_radius_full)).build();
    /**
     * Set by bind; the tap listener writes the selection into whichever bean was bound last.
     */
    private ZoneMemberBean zoneMemberBean;
    public ZoneMemberViewHolder(View itemView, Context context) {
        super(itemView);
        mContext = context;
        // The item view must be a SettingItemView; the title is capped at ten ems on one line and
        // ellipsized at the end.
        settingItemView = (SettingItemView) itemView;
        settingItemView.getTitleTextView().setMaxEms(10);
        settingItemView.getTitleTextView().setSingleLine();
        settingItemView.getTitleTextView().setEllipsize(TextUtils.TruncateAt.END);
        settingItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and the check are flipped separately; they stay in step because bind
                // set the check from the flag.
                zoneMemberBean.isSelected = !zoneMemberBean.isSelected;
                settingItemView.setCheck(!settingItemView.getCheck());
            }
        });
    }

    public void bind(ZoneMemberBean zoneMemberBean, boolean isLast) {
        // A null bean or member returns early, without replacing the held bean or the row's
        // content.
        if (zoneMemberBean == null || zoneMemberBean.zoneMember == null) {
            return;
        }
        this.zoneMemberBean = zoneMemberBean;
        if (TextUtils.isEmpty(this.zoneMemberBean.zoneMember.name)) {
            settingItemView.getTitleTextView().setText(R.string.str_global_nikename_unset);
        } else {
            settingItemView.getTitleTextView().setText(this.zoneMemberBean.zoneMember.name);
        }
        settingItemView.getSubTitleTextView().setVisibility(View.VISIBLE);
        settingItemView.getSubTitleTextView().setText(this.zoneMemberBean.zoneMember.getContact());

        // Restores the check from the bean, so a recycled row shows this member's selection rather
        // than the previous one.
        settingItemView.setCheck(this.zoneMemberBean.isSelected);

        settingItemView.setItemLine(!isLast);

        ImageLoader.loadImage(mContext, zoneMemberBean.zoneMember.avatar, settingItemView.getAvatartView(), option);
    }
}
