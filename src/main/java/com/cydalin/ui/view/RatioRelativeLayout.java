/*
 * Derives the layout's height from its width and a width:height ratio when the width is exact and
 * the height is not. The ratio comes from styled attributes, defaulting to 1:1, or from setRatio,
 * which also requests a new layout. A zero part of the ratio is treated as 1 when the ratio is
 * computed.
 */
package com.cydalin.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cydalin.spotmau.R;

public class RatioRelativeLayout extends RelativeLayout {
    private float ratioWidth;
    private float ratioHeight;
    /**
     * Width part divided by height part after zeros become 1; for example, 16:9 stores about 1.78.
     */
    private float aspectRatio;

    public RatioRelativeLayout(Context context) {
        this(context, null);
    }

    public RatioRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RatioRelativeLayout, defStyleAttr, defStyleRes);
        // Index 1 holds the width part and index 0 the height part; both default to 1 when unset.
        ratioWidth = ta.getFloat(1, 1);
        ratioHeight = ta.getFloat(0, 1);

        float realRatioWidth = ratioWidth == 0 ? 1 : ratioWidth;
        float realRatioHeight = ratioHeight == 0 ? 1 : ratioHeight;

        aspectRatio = realRatioWidth / realRatioHeight;
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int measureSpec = heightMeasureSpec;
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // Only an exact width with a free height is adjusted. In every other case the parent's
        // specs pass through unchanged.
        if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();

            int paddingTop = getPaddingTop();
            int paddingBottom = getPaddingBottom();

            int spaceWidth = widthSize - paddingLeft - paddingRight;

            // The ratio is applied to the width inside the padding, then vertical padding is added
            // back. Example: width 1080, no padding, 16:9 gives 1080 / 1.777… = 607 after
            // truncation, measured EXACTLY.
            int heightSpec = (int) (spaceWidth / aspectRatio) + paddingTop + paddingBottom;
            measureSpec = MeasureSpec.makeMeasureSpec(heightSpec, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, measureSpec);
    }

    public void setRatio(float ratioWidth, float ratioHeight) {
        this.ratioWidth = ratioWidth;
        this.ratioHeight = ratioHeight;
        float realRatioWidth = ratioWidth == 0 ? 1 : ratioWidth;
        float realRatioHeight = ratioHeight == 0 ? 1 : ratioHeight;
        aspectRatio = realRatioWidth / realRatioHeight;
        requestLayout();
    }
}
