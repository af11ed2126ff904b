/*
 * Extends link touch handling so that a touch release that hits no link triggers a long click on
 * the given view, and the view's result becomes the touch result.
 */
package com.cydalin.common;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class LongClickLinkMovementMethod extends LinkMovementMethod {
    private View view;

    public LongClickLinkMovementMethod(View view) {
        this.view = view;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        boolean result = super.onTouchEvent(widget, buffer, event);
        //点击非url区域，处理view的长按事件
        if (!result) {
            switch (event.getAction()) {
                // Only the release is acted on, so down and move events off a link do nothing
                // extra; with a null view the result stays false.
                case MotionEvent.ACTION_UP:
                    if (view != null) {
                        result = view.performLongClick();
                    }
                    break;
                default:
                    break;
            }
        }
        return result;
    }
}
