/*
 * Draws ten vertical round-capped bars along the bottom of the view, and on each frame every bar's
 * top moves toward a random target, so the row looks like a live sound level. start() sets the
 * running flag and asks for a draw. Each onDraw then moves every bar one step through stepHeight
 * and draws all bars in one drawLines call. While running is still set, onDraw schedules the next
 * frame 20 ms later. stop() only clears the flag, so the last frame stays on screen. Sizes and
 * height arrays are filled lazily by the first draw that finds them empty.
 */
package com.cydalin.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class SoundWaveView extends View {

    private static final int LINE_COLOR = Color.parseColor("#4794FF");

    private static final int LINE_COUNT = 10;

    private Paint paint;

    /**
     * Share of the drawable height that bar tops may rise into. It is read on every frame, so
     * setRatio takes effect on the next draw without a redraw of its own.
     */
    private float ratio = 0.2f;

    private boolean running = false;

    float startX;
    float startY;
    float endX;
    float endY;

    /**
     * Holds four floats per bar (startX, startY, endX, endY), the layout drawLines expects.
     */
    private float[] linePoints;
    /**
     * These are y coordinates of each bar's top, not lengths: every bar ends at viewHeight, so a
     * smaller value means a taller bar.
     */
    private float[] targetHeights;
    private float[] currentHeights;

    private int viewWidth;
    private int viewHeight;

    private int barSpacing;

    //随机目标高度的浮动范围
    private int heightRange = 100;

    public SoundWaveView(Context context) {
        super(context);
        init(context);
    }

    public SoundWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SoundWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(21)
    public SoundWaveView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        linePoints = new float[LINE_COUNT * 4];
    }

    public void start() {
        running = true;
        postInvalidate();
    }

    public void stop() {
        running = false;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    /**
     * Moves bar index 10 px toward its target top and clamps at the target, and picks a new target
     * once the two are equal. Example with maxHeight 160: current 160 and target 137 give 150,
     * then 140, then 137 (clamped), and the next call draws a fresh target.
     */
    private float stepHeight(int index, float maxHeight) {
        float targetHeight = targetHeights[index];
        float currentHeight = currentHeights[index];
        if (targetHeight == currentHeight) {
            // nextInt needs heightRange * 2 to be positive. With heightRange 100 the offset runs
            // from -100 to 99, so the target lands between max(28, maxHeight - 100) and maxHeight.
            targetHeight = (Math.min(Math.max(new Random().nextInt(heightRange * 2) - heightRange + maxHeight, 28), maxHeight));
            targetHeights[index] = targetHeight;
        }
        boolean up = targetHeight - currentHeight > 0;
        int step = 10;
        float h = currentHeight + (up ? step : -step);
        if (up) {
            currentHeights[index] = h > targetHeight ? targetHeight : h;
        } else {
            currentHeights[index] = h < targetHeight ? targetHeight : h;
        }
        return currentHeights[index];
    }

    public float getRatio() {
        return ratio;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(false);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(8);
            paint.setColor(LINE_COLOR);
        }
        // Sizes are kept once they are non-zero. A draw before layout reads width 0 and tries
        // again on the next frame.
        if (viewWidth == 0) {
            viewWidth = getWidth();
        }
        if (viewHeight == 0) {
            // The stroke width is subtracted so the round cap past each bar's bottom end stays
            // inside the view.
            viewHeight = getHeight() - (int) paint.getStrokeWidth();
        }
        if (barSpacing == 0) {
            // Integer spacing places ten bar centers starting half a stroke in from the left.
            // Width 368 gives (368 - 8) / 9 = 40, so x runs 4, 44, ..., 364.
            barSpacing = (viewWidth - (int) paint.getStrokeWidth()) / (LINE_COUNT - 1);
        }
        // Both arrays start at viewHeight, so the bars grow from zero length over the first
        // frames.
        if (targetHeights == null) {
            targetHeights = new float[LINE_COUNT];
            for (int i = 0; i < LINE_COUNT; i++) {
                targetHeights[i] = viewHeight;
            }
        }
        if (currentHeights == null) {
            currentHeights = new float[LINE_COUNT];
            for (int i = 0; i < LINE_COUNT; i++) {
                currentHeights[i] = viewHeight;
            }
        }
        for (int i = 0; i < LINE_COUNT; i++) {
            startX = barSpacing * i + paint.getStrokeWidth() / 2;
            // viewHeight * (1 - ratio) is the lowest allowed top. Height 200 and ratio 0.2 give
            // 160, so tops wander between 60 and 160.
            startY = stepHeight(i, viewHeight * (1 - ratio));
            endX = startX;
            endY = viewHeight;
            linePoints[i * 4] = startX;
            linePoints[i * 4 + 1] = startY;
            linePoints[i * 4 + 2] = endX;
            linePoints[i * 4 + 3] = endY;
        }
        canvas.drawLines(linePoints, paint);
        // Frames chain only while running is set, so stop() ends the chain at the next draw.
        if (running) {
            postInvalidateDelayed(20);
        }
    }
}
