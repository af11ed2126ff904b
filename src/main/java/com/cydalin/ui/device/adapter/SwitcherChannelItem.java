/*
 * A list row that, once inflated, looks up a title TextView and an action Button by resource id
 * and keeps them in fields. Nothing else is set up here, so these references are only valid after
 * inflation finishes.
 */
package com.cydalin.ui.device.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SwitcherChannelItem extends RelativeLayout {
    private TextView titleText;
    private Button actionButton;

    private static Handler handler = new Handler();

    public SwitcherChannelItem(Context context) {
        super(context);
    }

    public SwitcherChannelItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleText = (TextView) findViewById(2131363375);
        actionButton = (Button) findViewById(2131363376);
    }
}
