/*
 * Shows a switch device's channel states as a row of small icons inside a fixed 40dp square.
 * setStatus stores the SwitchStatus and calls refreshChannels, which clears the row and adds one
 * bottom-aligned icon per non-null channel. Each icon uses one image when the channel's status
 * equals 1 and another image otherwise. The stored status is the only state, and each setStatus
 * call rebuilds all the icons.
 */
package com.cydalin.ehouse.ui.home.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydalin.business.device.switcher.bean.SwitchStatus;
import com.cydalin.business.device.switcher.bean.SwitchStatus.Channel;
import com.cydalin.common.util.DensityUtils;

import java.util.List;

public class SwitchStatusView extends LinearLayout {

    private SwitchStatus status;

    public SwitchStatusView(Context context) {
        super(context);
    }

    public SwitchStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Size, centring and horizontal orientation are set before setStatus so the icons built there
     * sit in a centred 40x40dp row. The two framework constructors skip this setup and have no
     * children until setStatus is called.
     */
    public SwitchStatusView(Context context, SwitchStatus status) {
        this(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(40f), DensityUtils.dp2px(40f));
        setLayoutParams(params);
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.HORIZONTAL);
        setStatus(status);
    }

    /**
     * Every icon sits 8dp above the bottom edge, and only icons after index 0 get a 3dp left
     * margin, so three channels are spaced 3dp apart. A status of 1 picks the first image; any
     * other value, including 0 or a negative one, picks the second.
     */
    private ImageView createStatusIcon(int status, int index) {
        ImageView iv = new ImageView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (index != 0) {
            params.leftMargin = DensityUtils.dp2px(3f);
        }
        params.gravity = Gravity.BOTTOM;
        params.bottomMargin = DensityUtils.dp2px(8f);
        iv.setLayoutParams(params);
        if (status == 1) {
            iv.setImageResource(2130837851);
        } else {
            iv.setImageResource(2130837850);
        }
        return iv;
    }

    /**
     * Old icons are removed first so repeated setStatus calls never stack rows. A null status or
     * null channel list gives an empty row that still gets the same background. Null entries are
     * skipped but keep their index, so if channel 0 is null the icon for channel 1 still gets the
     * 3dp gap.
     */
    private void refreshChannels() {
        removeAllViews();
        if (status == null || status.channels == null) {
            setBackgroundResource(2130837862);
            return;
        }
        List<Channel> channelStatusList = status.channels;
        for (int i = 0; i < channelStatusList.size(); i++) {
            Channel s = channelStatusList.get(i);
            if (s != null) {
                ImageView iv = createStatusIcon(s.status, i);
                addView(iv);
            }
        }
        setBackgroundResource(2130837862);
    }

    public void setStatus(SwitchStatus status) {
        this.status = status;
        refreshChannels();
    }
}
