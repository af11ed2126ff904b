/*
 * A VideoView that takes exactly the size its parent allows, rather than fitting the video's
 * aspect ratio.
 */
package com.cydalin.ui.ipc.visitor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class VisitorVideoView extends VideoView {

    public VisitorVideoView(Context context) {
        super(context);
    }

    public VisitorVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize takes the spec's size for AT_MOST and EXACTLY, so the video may stretch
        // to fill the view.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
