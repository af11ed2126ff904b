/*
 * Binds the header row of a zone list from a ZoneGroupItem in one of three layouts. For a fixed
 * zone, only a device and scene count line shows. For any other zone, a title, the zone's name and
 * small icon, and an info row appear; the info row is enabled with an arrow only for the family
 * head. With no zone, only the title shows. The second bind overload shows just a title.
 */
package com.cydalin.ui.zone.bean;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.component.AppServices;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.storage.FamilyStorage;

public class ZoneHeaderViewHolder extends RecyclerView.ViewHolder {

    /**
     * header头
     */
    private TextView mHeaderView;
    /**
     * 其它内容区
     */
    private LinearLayout mLlContent;
    private LinearLayout mLlInfo;
    /**
     * 小三角图标
     */
    private ImageView mIvNameArr;
    /**
     * 区域名称
     */
    private TextView mTvName;
    /**
     * 区域图标
     */
    private ImageView mIvIcon;
    /**
     * 区域设备个数
     */
    private TextView mTvCount;

    private ZoneGroupItem mBean;

    public ZoneHeaderViewHolder(View itemView) {
        // Delegates with a null context. Neither constructor stores the context argument.
        this(null, itemView);
    }

    public ZoneHeaderViewHolder(Context context, View itemView) {
        super(itemView);
        mHeaderView = (TextView) itemView.findViewById(R.id.tv_zonedetail_hint);
        mLlContent = (LinearLayout) itemView.findViewById(R.id.ll_zoneother_content);
        mLlInfo = (LinearLayout) itemView.findViewById(R.id.ll_zoneother_info);
        mLlInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        mIvNameArr = (ImageView) itemView.findViewById(R.id.iv_zoneother_namearr);
        mTvName = (TextView) itemView.findViewById(R.id.tv_zoneother_name);
        mIvIcon = (ImageView) itemView.findViewById(R.id.iv_zoneother_icon);
        mTvCount = (TextView) itemView.findViewById(R.id.tv_zoneother_count);
    }

    public void bind(ZoneGroupItem item) {
        mBean = item;
        // A null item leaves the recycled row showing whatever the last bind set.
        if (mBean == null) {
            return;
        }

        if (mBean.groupInfo != null) {
            if (AppServices.getFamilyDeviceService().isFixedZone(mBean.groupInfo)) {
                mHeaderView.setVisibility(View.GONE);
                mTvCount.setVisibility(View.VISIBLE);
                mLlContent.setVisibility(View.GONE);
                // Example: devCount 3 and sceneCount 2 are passed as the two arguments of the
                // zone_manage_item_detail format string.
                mTvCount.setText(ResourceUtils.getFormatString(R.string.zone_manage_item_detail, mBean.devCount, mBean.sceneCount));
            } else {
                mHeaderView.setVisibility(View.VISIBLE);
                mHeaderView.setText(mBean.title);
                mTvCount.setVisibility(View.GONE);
                mLlContent.setVisibility(View.VISIBLE);

                if (FamilyStorage.isFamilyHead()) {
                    mLlInfo.setEnabled(true);
                    mIvNameArr.setVisibility(View.VISIBLE);
                } else {
                    mLlInfo.setEnabled(false);
                    mIvNameArr.setVisibility(View.GONE);
                }

                mTvName.setText(mBean.groupInfo.groupName);
                // The zone's icon code goes through ZoneIcon.getZoneIcon(String), so a missing or
                // unknown code shows the HOME small icon.
                mIvIcon.setBackgroundResource(ZoneIcon.getZoneIcon(mBean.groupInfo.icon).getSmall());

                // A non-fixed zone with no devices and no scenes hides the title set above,
                // leaving only the info row.
                if (mBean.devCount == 0 && mBean.sceneCount == 0) {
                    mHeaderView.setVisibility(View.GONE);
                }
            }
        } else {
            mHeaderView.setVisibility(View.VISIBLE);
            mHeaderView.setText(mBean.title);
            mTvCount.setVisibility(View.GONE);
            mLlContent.setVisibility(View.GONE);
        }
    }

    /**
     * 只显示标题头，showHint 未使用。
     */
    public void bind(String title, boolean showHint) {
        // Hides the count and content rows explicitly, because a recycled holder may still show
        // them from bind(ZoneGroupItem).
        mTvCount.setVisibility(View.GONE);
        mLlContent.setVisibility(View.GONE);

        mHeaderView.setVisibility(View.VISIBLE);
        mHeaderView.setText(title);

    }
}
