/*
 * A row view for one switch channel: after inflation it looks up a title TextView and an action
 * Button by id. Nothing else in this class reads or writes them.
 */
package com.cydalin.ehouse.ui.device.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.ehouse.R;

/** 开关通道列表项 */
public class SwitcherChannelItem extends RelativeLayout {
    private Button actionButton; //!< 操作按钮
    /**
     * Static, so every instance shares one Handler. It is created when the class loads and is
     * bound to that thread's looper.
     */
    private static Handler handler = new Handler();
    private TextView titleText;

    public SwitcherChannelItem(Context context) {
        super(context);
    }

    public SwitcherChannelItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleText = (TextView) findViewById(R.id.channelTitleText);
        actionButton = (Button) findViewById(R.id.channelActionButton);
    }
}
