/*
 * Swipe-to-load layout whose touch interception can be switched off. setTouchAble(false) makes
 * onInterceptTouchEvent return false, so child views receive the gestures; true restores the base
 * class behaviour.
 */
package com.cydalin.ui.view.swipetoload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

public class CustomSwipeToLoadLayout extends SwipeToLoadLayout {

    /**
     * Starts true, so the layout acts like its base class until setTouchAble(false) is called.
     */
    private boolean touchEnabled=true;

    public CustomSwipeToLoadLayout(Context context) {
        super(context);
    }

    public CustomSwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSwipeToLoadLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(touchEnabled)
            return super.onInterceptTouchEvent(ev);
        else
            return false;
    }

    public void setTouchAble(boolean touchEnabled){
        this.touchEnabled=touchEnabled;
    }
}
