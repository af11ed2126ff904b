/*
 * A ListView meant to sit inside another scrolling view. When a gesture starts in the list, it
 * asks the parent passed to setParentScroll to stop intercepting touches, and lets it intercept
 * again on cancel. Whether the list itself intercepts is always left to ListView.
 */
package com.cydalin.ehouse.ui.home.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;

public class ActionListView extends ListView {

    private View parentScroll;

    public ActionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ActionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionListView(Context context) {
        super(context);
    }

    private void setParentScrollEnabled(boolean enabled) {
        // parentScroll is cast to ViewParent, so the view passed in must be one, as any ViewGroup
        // is, or a ClassCastException follows. A null parent makes the call a no-op.
        if (parentScroll != null) {
            ((ViewParent) parentScroll).requestDisallowInterceptTouchEvent(!enabled);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // This uses getAction rather than getActionMasked, so pointer-down events from a second
        // finger match none of these cases.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                Log.d("ActionListView", "i ACTION_DOWN");
                setParentScrollEnabled(false);
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                Log.d("ActionListView", "i ACTION_CANCEL");
                setParentScrollEnabled(true);
                break;
            }
            case MotionEvent.ACTION_UP: {
                Log.d("ActionListView", "i ACTION_UP");
                break;
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    public void setParentScroll(View parentScroll) {
        this.parentScroll = parentScroll;
    }

}
