/*
 * Linear layout manager whose vertical scrolling can be switched off through a flag that
 * RecyclerView reads each time it asks canScrollVertically.
 */
package com.cydalin.ui.asr.adapter;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class CustomLayoutManager extends LinearLayoutManager {
    private boolean verticalScrollEnabled = true;

    public CustomLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Unlike LinearLayoutManager, the answer ignores orientation, so a horizontal manager also
     * reports vertical scrolling while the flag is true.
     */
    @Override
    public boolean canScrollVertically() {
        //禁止recyclerView垂直滑动,默认为 true
        return verticalScrollEnabled;
    }

    public void setVerticalScrollEnabled(boolean verticalScrollEnabled) {
        this.verticalScrollEnabled = verticalScrollEnabled;
    }

    /**
     * Constructor signature RecyclerView uses when the manager is named in a layout XML attribute.
     */
    public CustomLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
