/*
 * A ViewPager whose swiping can be switched off; setPageFlingEnabled flips one flag that both
 * touch hooks check.
 */
package com.cydalin.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off (pages then change only through setCurrentItem).
 */
public class CustomViewPager extends ViewPager {
    private boolean pageFlingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageFlingEnabled(boolean enabled) {
        this.pageFlingEnabled = enabled;
    }

    public boolean isPageFlingEnabled() {
        return pageFlingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With the flag off, the ViewPager code is skipped. Nothing is intercepted, so child views
        // still get their touches, and onTouchEvent returns false, leaving drags unconsumed.
        return pageFlingEnabled && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pageFlingEnabled && super.onTouchEvent(ev);
    }
}
