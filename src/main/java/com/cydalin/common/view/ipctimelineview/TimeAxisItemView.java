/*
 * Draws one tick of a horizontal time ruler. The tick has a label band across the top and a filled
 * band beneath it, with optional highlighted ranges over that band and a vertical tick line
 * through the horizontal centre. The owning list sets the whole-hour flag, the label and the range
 * list, and each setter calls invalidate so onDraw repaints from the stored values. Every
 * constructor builds the paints once through initPaints, and the band geometry is cached on the
 * first draw.
 */
package com.cydalin.common.view.ipctimelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class TimeAxisItemView extends View {
    private Paint linePaint;
    private int backgroundColor = Color.parseColor("#88000000");
    private Path linePath = new Path();

    private Paint textPaint;
    private int lineColor = Color.WHITE;
    private int textColor = Color.WHITE;
    private int bottomColor = Color.parseColor("#605648");
    /**
     * Label band, created on the first onDraw from the height at that moment (top 10, bottom 10
     * plus 20% of height) and not recomputed afterwards, so later height changes keep the first
     * measurement.
     */
    private Rect contentRect;
    /**
     * Text size in pixels; initPaints falls back to 30 when it is not positive.
     */
    private int textSize = 30;
    private String integralTitle;
    private boolean integralPoint;

    private Paint bottomPaint;

    /**
     * Pixel ranges in this item's own coordinates, drawn over the lower band; null or empty draws
     * none.
     */
    private List<TimeAxisView.SecondaryTimeEntry> secondaryTimes;
    private Paint secondaryPaint;
    private int secondaryColor = Color.parseColor("#392e23");

    public TimeAxisItemView(Context context) {
        super(context);
        initPaints();
    }


    private void initPaints() {
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setColor(lineColor == 0 ? Color.WHITE : lineColor);
        linePaint.setStrokeWidth(2);

        setBackgroundColor(backgroundColor == 0 ? Color.BLACK : backgroundColor);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStrokeWidth(3);
        textPaint.setTextSize(textSize > 0 ? textSize : 30);
        textPaint.setColor(textColor != 0 ? textColor : Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);

        bottomPaint = new Paint();
        bottomPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bottomPaint.setColor(bottomColor);
        bottomPaint.setStrokeWidth(2);

        secondaryPaint = new Paint();
        secondaryPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        secondaryPaint.setColor(secondaryColor);
    }

    public String getIntegralTitle() {
        return integralTitle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (contentRect == null) {
            int spaceTotal = 10;
            int sub = (int) (getHeight() * 0.2f);
            contentRect = new Rect(0, spaceTotal, getWidth(), spaceTotal + sub);
        }
        // The label is drawn only for whole-hour ticks, and an empty or null title draws nothing.
        if (integralPoint && !TextUtils.isEmpty(integralTitle)) {
            Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
            // Centres the text vertically in the band and lifts it 5 px; e.g. band 10..58 with
            // font top -32 and bottom 8 gives (58 + 10 - 8 + 32 - 10) / 2 = 41 as the baseline.
            int bottom = (contentRect.bottom + contentRect.top - metrics.bottom - metrics.top - 10) / 2;
            canvas.drawText(integralTitle, contentRect.centerX(), bottom, textPaint);
        }
        int viewHeight = getHeight();
        int viewWidth = getWidth();
        // Whole-hour ticks span the full lower band; other ticks are inset 20 px at both ends.
        int padding = integralPoint ? 0 : 20;   //点位绘制线更长一点
        // The lower band is painted before the ranges and the tick line, so both stay visible on
        // top of it.
        canvas.drawRect(0, contentRect.bottom, viewWidth, viewHeight, bottomPaint);
        if (secondaryTimes != null && secondaryTimes.size() > 0) {
            for (TimeAxisView.SecondaryTimeEntry secondaryTime : secondaryTimes) {
                // An end of -1 stretches the range to this item's right edge; the start is used as
                // given.
                canvas.drawRect(secondaryTime.getStartX(), contentRect.bottom, secondaryTime.getEndX() == -1 ? getWidth() : secondaryTime.getEndX(), viewHeight, secondaryPaint);
            }
        }
        // The tick sits at the item centre, which matches the entry's tick time because each entry
        // spans half an interval on either side.
        int item_x = viewWidth / 2;
        linePath.reset();
        linePath.moveTo(item_x, contentRect.bottom + padding);
        linePath.lineTo(item_x, viewHeight - padding);
        canvas.drawPath(linePath, linePaint);
    }

    public void setIntegralTitle(String integralTitle) {
        this.integralTitle = integralTitle;
        invalidate();
    }

    public void setIsIntegralPoint(boolean integralPoint) {
        this.integralPoint = integralPoint;
        invalidate();
    }

    public void setSecondaryTimes(List<TimeAxisView.SecondaryTimeEntry> secondaryTimes) {
        this.secondaryTimes = secondaryTimes;
        invalidate();
    }

    public TimeAxisItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public TimeAxisItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }
}
