/*
 * Binds rows of a time-window list and reports taps on each row's delete icon and time text, with
 * the row position, to one listener. getView lets BaseListAdapter build the row. It then hides the
 * delete icon when the list has a single row and fades the row content to the alpha set through
 * setItemAlpha.
 */
package com.cydalin.ui.doorlock.privilege.time;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DlockPrivilegeTimeInfo;
import com.cydalin.ui.base.BaseListAdapter;
import com.cydalin.ui.base.BaseViewHolder;

import java.util.List;

public class DoorlockTimeBucketItemAdapter extends BaseListAdapter<DlockPrivilegeTimeInfo> {

    /**
     * Applied to every child of each row's content layout on that row's next bind. setItemAlpha
     * alone does not redraw rows already shown.
     */
    private float alpha = 1f;

    public DoorlockTimeBucketItemAdapter(List<DlockPrivilegeTimeInfo> items, Activity context) {
        super(items, context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View item = super.getView(position, convertView, parent);

        View delView = item.findViewById(R.id.iv_time_bucket_del);
        // With a single window left, its row offers no delete icon.
        if (items.size() == 1 && position == 0) {
            delView.setVisibility(View.GONE);
        } else {
            delView.setVisibility(View.VISIBLE);
        }

        // New listeners are attached on every bind, so a recycled row reports its current
        // position. The listener is checked at tap time, so it may be set after binding.
        delView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }

                listener.onButtonClick(ButtonType.DEL, position);
            }
        });

        item.findViewById(R.id.tv_time_bucket_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }

                listener.onButtonClick(ButtonType.TIME, position);
            }
        });

        LinearLayout parentView = item.findViewById(R.id.il_time_bucket_content);
        for (int i = 0; i < parentView.getChildCount(); i++) {
            parentView.getChildAt(i).setAlpha(alpha);
        }

        return item;
    }

    @Override
    public BaseViewHolder createViewHolder(Activity context) {
        return new DoorlockTimeBucketItemHolder(context);
    }

    public void setItemAlpha(float alpha) {
        this.alpha = alpha;
    }

    public enum ButtonType {
        DEL, TIME
    }

    public interface OnButtonClickListener {
        void onButtonClick(ButtonType buttonType, int position);
    }

    private OnButtonClickListener listener;

    public void setButtonListener(OnButtonClickListener listener) {
        this.listener = listener;
    }
}
