/*
 * Renders the footer row of a zone list in one of several modes chosen by a ZoneRowType: a
 * drag-to-reorder hint text, nothing at all, a plus button, or an add button shown only to the
 * family head. The adapter calls bind to pick the mode, and the plus button's click reports the
 * stored mode to the FooterClickListener set through setFooterItemClickListener.
 */
package com.cydalin.ui.zone.bean;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.spotmau.family.storage.FamilyStorage;

public class FooterViewHolder extends RecyclerView.ViewHolder {

    /**
     * Row type from the last bind. It stays 0 until bind runs, so a plus click before binding
     * reports 0.
     */
    private int mType;
    private FooterClickListener mListener;
    private Context mContext;
    private ZoneGroup mZoneInfo;
    /**
     * 拖动排序提示
     */
    private TextView mTvOftenHint;

    private Button mAddDevsce;

    /**
     * 显示加号按钮
     */
    private LinearLayout mPlusLl;

    public FooterViewHolder(Context context, View itemView, ZoneGroup info) {
        super(itemView);
        mContext = context;
        mZoneInfo = info;
        mTvOftenHint = (TextView) itemView.findViewById(R.id.tv_zonedetail_oftenhint);
        mAddDevsce = (Button) itemView.findViewById(R.id.add_zone_dev_scene);
        TextView mPlus = (TextView) itemView.findViewById(R.id.btn_plus);
        mPlusLl = (LinearLayout) itemView.findViewById(R.id.ll_plus);

        // The click is forwarded only when a listener is set, and it carries mType so one listener
        // can tell the footer modes apart.
        mPlus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onFooterItemClick(mType);
                }
            }
        });
    }

    public void bind(ZoneRowType type) {
        // A null type leaves every view as the previous binding set it, which matters for a
        // recycled holder.
        if (null == type)
            return;

        mType = type.type;
        if (mType == ZoneRowType.TYPE_OFTEN_HINT) {
            mPlusLl.setVisibility(View.GONE);
            mAddDevsce.setVisibility(View.GONE);
            mTvOftenHint.setVisibility(View.VISIBLE);
            mTvOftenHint.setText("可按住拖动调整显示顺序");
        } else if (mType == ZoneRowType.TYPE_OFTEN_HINT_NONE) {
            mPlusLl.setVisibility(View.GONE);
            mAddDevsce.setVisibility(View.GONE);
            mTvOftenHint.setVisibility(View.GONE);
        } else if (mType == ZoneRowType.TYPE_PLUS_BUTTON) {
            mAddDevsce.setVisibility(View.GONE);
            mTvOftenHint.setVisibility(View.GONE);
            mPlusLl.setVisibility(View.VISIBLE);
        } else {
            mPlusLl.setVisibility(View.GONE);
            mAddDevsce.setVisibility(View.GONE);
            mTvOftenHint.setVisibility(View.GONE);
            if (FamilyStorage.isFamilyHead()) {
                mAddDevsce.setVisibility(View.VISIBLE);
            } else {
                mAddDevsce.setVisibility(View.GONE);
            }
        }
    }

    public void setFooterItemClickListener(FooterClickListener listener) {
        mListener = listener;
    }

    public interface FooterClickListener {
        void onFooterItemClick(int type);
    }
}
