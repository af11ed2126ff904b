/*
 * A custom view that draws a 24-hour trend chart whose coordinates are all read from a
 * SensorTrendChart. onDraw draws dashed horizontal grid lines, vertical hour lines with labels on
 * odd hours, a polyline through the present values, and circle markers. Nothing is drawn until
 * setChartData stores the data, picks the unit and triggers a redraw. showTipAtPoint hit-tests the
 * chart's rects and calls showTip, which positions a TextView over the point and records
 * selectedIndex, and onDraw uses that index to highlight it. addTemperLabels places the value-axis
 * labels in a separate panel.
 */
package com.cydalin.ui.device.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.spotmau.R;

public class TemperView extends View {
    private Context context;
    private SensorTrendChart data;
    private Paint linePaint, textPaint, mainPaint, whitePaint, fillPaint, clearPaint, dotPaint;
    private PathEffect dashEffect;
    /**
     * One Path is reused for the value line and reset at the start of each drawing pass.
     */
    Path path;

    /**
     * Gates all drawing in onDraw; only setChartData sets it.
     */
    private boolean hasData = false;
    /**
     * Suffix appended to every axis label by addTemperLabels; chosen by sensor type in
     * setChartData.
     */
    private String unit = "";
    /**
     * -1 means no point is selected; showTip sets it, and onDraw then draws white inner dots on
     * every other point.
     */
    private int selectedIndex = -1;

    public TemperView(Context mContext) {
        super(mContext);
        this.context = mContext;
        initPath();
        initPaints();
    }

    public TemperView(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
        this.context = mContext;
        initPath();
        initPaints();
    }

    public TemperView(Context mContext, int style) {
        super(mContext);
        this.context = mContext;
        initPath();
        initPaints();
    }

    public TemperView(Context mContext, SensorTrendChart data) {
        super(mContext);
        this.data = data;
        this.context = mContext;
        initPath();
        initPaints();
    }

    private void initPath() {
        // setWillNotDraw(false) ensures onDraw is called for this view.
        setWillNotDraw(false);
        setWillNotCacheDrawing(false);
        path = new Path();
    }

    private void initPaints() {
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(context.getResources().getColor(R.color.public_color_text_offline));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1);

        mainPaint = new Paint();
        mainPaint.setAntiAlias(true);
        mainPaint.setColor(context.getResources().getColor(R.color.public_color_main));
        mainPaint.setStrokeWidth(3);
        mainPaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(context.getResources().getColor(R.color.public_color_text_explain));
        textPaint.setStyle(Paint.Style.STROKE);

        whitePaint = new Paint();
        whitePaint.setAntiAlias(true);
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStyle(Paint.Style.STROKE);
        whitePaint.setStrokeWidth(3);
        whitePaint.setTextSize(20);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(context.getResources().getColor(R.color.public_color_main));
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(Color.WHITE);
        dotPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // The dash pattern is 5 on, 5 off with phase 1. onDraw applies it only for the horizontal
        // grid and removes it before drawing the vertical hour lines.
        dashEffect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        linePaint.setPathEffect(dashEffect);
        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Returns the chart height from the current data, truncated to int.
     */
    public int getHeigh() {
        return (int) data.chartHeight;
    }

    public int getWdith() {
        return (int) data.chartWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.i("TemperView", "temper ondraw");
        super.onDraw(canvas);
        if (hasData) {
            linePaint.setPathEffect(dashEffect);
            // Grid rows start at index 1 and run from the first point's x to the last hour line at
            // xLabelPositions[23]; the hour loop below also needs 24 entries in xLabelPositions.
            for (int i = 1; i < data.yLabelPositions.length; i++) {
                Path dashPath = new Path();
                dashPath.moveTo(data.xPositions[0], data.yLabelPositions[i]);
                dashPath.lineTo(data.xLabelPositions[23], data.yLabelPositions[i]);
                canvas.drawPath(dashPath, linePaint);
            }
            linePaint.setPathEffect(null);
            for (int i = 23; i >= 0; i--) {
                canvas.drawLine(data.xLabelPositions[i], 0, data.xLabelPositions[i], data.yLabelPositions[1], linePaint);
                // Index 23 is the current hour and each step left is one hour earlier, wrapping
                // below zero. For example, with currentHour 5, i = 23 gives 5, i = 18 gives 0, and
                // i = 17 gives -1 + 24 = 23. Only odd hours get a label, placed 20 px left of the
                // line and dpPadding below the bottom row.
                int hour = data.currentHour - (23 - i);
                if (hour < 0) {
                    hour = hour + 24;
                }
                if (hour % 2 != 0) {
                    String h = hour + "H";
                    canvas.drawText(h, data.xLabelPositions[i] - 20, data.yLabelPositions[1] + data.dpPadding, textPaint);
                }
            }
            path.reset();
            boolean hasStart = false;
            // The path is built from the last index back to the first. The first present value
            // starts it and later ones extend it, so missing values are skipped and the line
            // bridges straight across gaps.
            for (int i = data.xPositions.length - 1; i >= 0; i--) {
                // -1000 marks a missing value
                if (data.values[i] != -1000.0F) {
                    if (hasStart == false) {
                        path.moveTo(data.xPositions[i], data.yPositions[i]);
                        hasStart = true;
                    } else {
                        path.lineTo(data.xPositions[i], data.yPositions[i]);
                    }
                    Log.i("TemperView", i + " # " + data.xPositions[i] + "  ### " + data.yPositions[i]);
                }
            }

            canvas.drawPath(path, mainPaint);
            // Markers start at index 1, so point 0 gets none even if it is on the line. Each
            // marker is a radius-10 fill with a radius-11 white ring, and a selected point stays
            // solid while the others get a radius-8 white centre.
            for (int i = 1; i < data.xPositions.length; i++) {
                if (data.values[i] != -1000.0F) {
                    canvas.drawCircle(data.xPositions[i], data.yPositions[i], 10, fillPaint);
                    canvas.drawCircle(data.xPositions[i], data.yPositions[i], 11, whitePaint);
                    if (selectedIndex != -1 && selectedIndex != i) {
                        canvas.drawCircle(data.xPositions[i], data.yPositions[i], 8, dotPaint);
                    }
                }
            }
        }
    }

    /**
     * sensorType 1 picks the temperature unit string and any other value the humidity one. Axis
     * text size follows dpPadding. invalidate is used on the main thread and postInvalidate from
     * any other thread, because invalidate must run on the UI thread.
     */
    public void setChartData(SensorTrendChart chartData, int sensorType) {
        //传入数据后 invalidate一下
        Log.i("TemperView", "temper figure");
        if (sensorType == 1) {
            this.unit = context.getResources().getString(R.string.temperhumid_temper_degree_simple);
        } else {
            this.unit = context.getResources().getString(R.string.temperhumid_humid_degree_simple);
        }
        data = chartData;
        textPaint.setTextSize(data.dpPadding);
        hasData = true;
        Log.i("TemperView", chartData.chartWidth + " ## " + chartData.chartHeight);
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**
     * The tip is centred horizontally on the point and raised above it by its own current height
     * plus stepSize plus 20 px. The value is shown as a float string, so 23.5 reads "23.5". The
     * redraw then applies the selectedIndex highlighting.
     */
    public void showTip(TextView txtView, int index) {
        float x = data.xPositions[index];
        float y = data.yPositions[index];
        float value = data.values[index];
        Log.i("TemperView", "processShowTip: " + x + " # " + y);
        txtView.setVisibility(VISIBLE);
        txtView.setTextSize(10);
        txtView.setText(value + "");
        txtView.setX(x - txtView.getWidth() / 2);
        txtView.setY(y - txtView.getHeight() - data.stepSize - 20);
        txtView.setVisibility(VISIBLE);
        selectedIndex = index;
        postInvalidate();
    }

    /**
     * The first hit rect containing the point wins and null entries are skipped; on a miss this
     * returns false and leaves the tip and selection unchanged.
     */
    public boolean showTipAtPoint(float x, float y, TextView tmpltView) {
        Rect rect;
        for (int i = 0; i < data.hitRects.length; i++) {
            rect = data.hitRects[i];
            if (null != rect) {
                if (rect.contains((int) (x), (int) (y))) {
                    Log.i("TemperView", "contain x,y");
                    showTip(tmpltView, i);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Labels start at row 2 with value baseValue + (i - 1) × stepSize. For example, baseValue 10
     * and stepSize 5 give 15 at row 2 and 20 at row 3. Each label is placed at xLabelPositions[1],
     * the panel is cleared first, and nothing changes when noData is set.
     */
    public void addTemperLabels(RelativeLayout mTemperLabelsPanel) {
        if (!data.noData) {
            mTemperLabelsPanel.removeAllViews();
            for (int i = 2; i < data.yLabelPositions.length; i++) {
                int labelValue = data.baseValue + (i - 1) * data.stepSize;
                TextView txtView = new TextView(context);
                txtView.setTextColor(context.getResources().getColor(R.color.public_color_text_explain));
                txtView.setTextSize(10);
                txtView.setText(labelValue + unit);
                txtView.setX(data.xLabelPositions[1]);
                txtView.setY(data.yLabelPositions[i]);
                mTemperLabelsPanel.addView(txtView);
            }
        }
    }

}
