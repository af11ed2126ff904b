/*
 * Links an AutoScrollAdapter to this pager so that clicks on its pages reach the item click
 * listener, and gives the base's auto-scroll the shorter names start and stop.
 */
package com.cydalin.common.view.autoscrollpager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The auto-scrolling picture pager of the banners.
 */
public class QuickAutoScrollViewPager extends AutoScrollBase {

    public QuickAutoScrollViewPager(Context context) {
        super(context);
    }

    public QuickAutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(AutoScrollAdapter<?> adapter) {
        // attach must run before the pager uses the adapter so page clicks reach onPageClicked; a
        // null adapter throws here.
        adapter.attach(this);
        super.setAdapter(adapter);
    }

    public void start() {
        startAutoScroll();
    }

    public void stop() {
        stopAutoScroll();
    }
}
