/*
 * Row view holder for one zone in a selectable zone list. bind shows the zone's display name, its
 * small icon, a selection mark and a divider. A tap on the row passes the bound zone to the
 * registered listener.
 */
package com.cydalin.ui.zone.bean;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.ui.room.util.RoomUtils;

public class ZoneSettingListItem extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final static String TAG = "ZoneSettingListItem";

    private ZoneGroup mZoneInfo;
    private Context mContext;

    private TextView mZoneNameView;
    private ImageView mSelectHintView;

    private ImageView mZoneIconView;

    private ImageView mZoneMidLine;
    private ImageView mZoneBottLine;

    private OnZoneSelectChangedListener mOnZoneSelectChangedListener;

    public ZoneSettingListItem(Context context, View itemView) {
        super(itemView);

        this.mContext = context;

        mZoneNameView = (TextView) itemView.findViewById(R.id.zone_name);
        mSelectHintView = (ImageView) itemView.findViewById(R.id.select_hint);
        mZoneIconView = (ImageView) itemView.findViewById(R.id.zone_icon);
        mZoneMidLine = (ImageView) itemView.findViewById(R.id.zone_midline);
        mZoneBottLine = (ImageView) itemView.findViewById(R.id.zone_bottline);

        itemView.setOnClickListener(this);
    }

    /**
     * A null group is stored and the method returns with the views unchanged, so a later tap
     * reports null to the listener.
     */
    public void bind(ZoneGroup group, boolean isSelected, boolean isLast) {
        this.mZoneInfo = group;

        if(this.mZoneInfo == null) {
            return;
        }

        mZoneNameView.setText(RoomUtils.getGroupDisplayName(mZoneInfo));

        if(isSelected) {
            mSelectHintView.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE keeps the mark's space in the layout whether or not the row is selected.
            mSelectHintView.setVisibility(View.INVISIBLE);
        }

        int resId = ZoneIcon.getZoneIcon(mZoneInfo.icon).getSmall();
        mZoneIconView.setBackgroundResource(resId);

        // The bottom line is hidden in both cases. The middle divider shows on every row except
        // the last.
        if(isLast) {
            mZoneBottLine.setVisibility(View.GONE);
            mZoneMidLine.setVisibility(View.GONE);
        }else {
            mZoneBottLine.setVisibility(View.GONE);
            mZoneMidLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps do nothing.
        if(mOnZoneSelectChangedListener != null) {
            mOnZoneSelectChangedListener.onZoneSelectChanged(mZoneInfo);
        }
    }

    public void setOnZoneSelectChangedListener(OnZoneSelectChangedListener listener) {
        this.mOnZoneSelectChangedListener = listener;
    }

    /**
     * Receives the tapped row's bound zone. The selection mark changes only when bind runs again.
     */
    public interface OnZoneSelectChangedListener {
        void onZoneSelectChanged(ZoneGroup group);
    }
}
