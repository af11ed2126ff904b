/*
 * A LinearLayout row for video devices that only provides the two standard view constructors and
 * adds no behavior.
 */
package com.cydalin.ehouse.ui.device.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** 视频设备列表项 */
public class IPCListItem extends LinearLayout {
    public IPCListItem(Context context) {
        super(context);
    }

    public IPCListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
