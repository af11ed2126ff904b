/*
 * Draws a horizontally scrolling time ruler under a fixed centre cursor and positions it by ruler
 * step, with optional text showing the time under the cursor. buildViews stacks a scroll view
 * holding a wide ruler view, with a cursor view overlaid at its horizontal centre. The scroll view
 * swallows every touch, so it moves only through seekTo or reset. The ruler measures itself and
 * stores the content size and leftOffset in fields of the outer class that the cursor and seekTo
 * also read. Each time the ruler is drawn, it scrolls back to resumeStatus.
 */
package com.cydalin.ui.mdb.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.ScreenUtil;

import com.cydalin.spotmau.R;

import java.util.Random;

/**
 * 时间轴View
 */
public class TimerShaft extends RelativeLayout {
    /**
     * Written by the ruler's onMeasure and read when drawing both the ruler and the cursor, so
     * neither draws correctly before the first measure.
     */
    private int contentWidth;
    private int contentHeight;
    /*
        draw the time line
     */
    private RulerView ruler;

    /**
     * The left space before the 00:00.00 time
     */
    private int leftOffset;
    /*
    Shows the time at the cursor.
 */
    private TextView timeText;
    private Context context;
    private int lineColor = Color.parseColor("#828282");
    private int textColor = Color.parseColor("#9b9b9b");
    /*
       The scroll view, moved by seekTo.
   */
    private TimeScrollView scrollView;
    Random random = new Random();
    /**
     * Ruler step that every ruler redraw seeks to, so the view returns to this position whenever
     * it is redrawn.
     */
    private int resumeStatus = 0;

    public TimerShaft(Context context) {
        super(context);
        init(context);
    }

    public int getResumeStatus() {
        return resumeStatus;
    }

    public void setResumeStatus(int resumeStatus) {
        this.resumeStatus = resumeStatus;
    }

    /**
     * The time text is set before init so it is present once the views are built.
     */
    public TimerShaft(Context context, TextView timeText) {
        super(context);
        this.timeText = timeText;
        init(context);
    }

    public void reset() {
        seekTo(0);
    }

    private void init(Context context) {
        this.context = context;
        buildViews();
    }

    public TimerShaft(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Line colour must be read before init, because the ruler's paints capture lineColor when
        // buildViews creates the ruler; the default is gray.
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.TimerShaft);
        lineColor = t.getColor(R.styleable.TimerShaft_ts_lineColor, Color.GRAY);
        t.recycle();
        init(context);
    }

    private void buildViews() {
        // The guard means a second call adds no duplicate views.
        if (scrollView == null) {
            LinearLayout layout = new LinearLayout(context);
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = ScreenUtil.dpToPx(context, 5);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(layoutParams);
            layout.setGravity(Gravity.CENTER);
            addView(layout);
            RelativeLayout lay = new RelativeLayout(context);
            LayoutParams laypar = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lay.setLayoutParams(laypar);
            layout.addView(lay);
            scrollView = new TimeScrollView(context);
            LayoutParams scrollParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            scrollView.setLayoutParams(scrollParams);
            scrollView.setHorizontalScrollBarEnabled(false);
            // Returning true consumes every touch, so the user cannot drag the ruler.
            scrollView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return true;
                }
            });
            lay.addView(scrollView);
            LinearLayout contentLayout = new LinearLayout(context);
            contentLayout.setLayoutParams(new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            scrollView.addView(contentLayout);
            ruler = new RulerView(context);
            RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            parms.addRule(RelativeLayout.CENTER_VERTICAL);
            ruler.setLayoutParams(parms);
            contentLayout.addView(ruler);
            CursorView cursor = new CursorView(context);
            // The cursor is as tall as the ruler, 330dp, and is centred horizontally over the
            // scroll view.
            LayoutParams cursorP = new LayoutParams(ScreenUtil.dpToPx(context, 20), ScreenUtil.dpToPx(context, 330));
            cursorP.addRule(RelativeLayout.CENTER_HORIZONTAL);
            cursor.setLayoutParams(cursorP);
            lay.addView(cursor);
        }
    }

    /**
     * Treats each units pixels as one second, then splits the seconds into zero-padded minutes and
     * seconds. For example, x = 6710 gives hp = 0 and s = 61, so the result is "01:01.00".
     */
    private String formatTime(int x) {
        int hp = x % units;
        int s = (x - hp) / units;
        int us = s % 60;
        int uf = (s - us) / 60;
        String hs = (hp >= 10 ? String.valueOf(hp).substring(1) : "0") + random.nextInt(10);
        if (0 == hp) {
            hs = "00";
        }
        return (uf > 9 ? uf : "0" + uf) + ":" + (us > 9 ? us : "0" + us) + "." + hs;
    }

    /**
     * 定位时间轴上的某一位置
     *
     * @param x 代表距离0:00.00的位置
     */
    public void seekTo(int x) {
        // leftOffset cancels out, so newX = x * units / convertSpeed = x * 11. For example,
        // seekTo(5) scrolls to 55 px.
        int newX = (positionToOffset(x) - leftOffset) / convertSpeed;
        scrollView.scrollTo(newX, 0);
        if (timeText != null) {
            // Formats the scroll view's actual scrollX rather than newX, because
            // HorizontalScrollView clamps scrollTo to its content range.
            timeText.setText(formatTime(scrollView.getScrollX()));
        }
    }

    private int positionToOffset(int position) {
        return leftOffset + position * units;
    }

    /*
   Divisor from ruler offset to scroll position.
    */
    private int convertSpeed = 10;
    /**
     * Evaluates to 110. It must stay declared after convertSpeed, because field initializers run
     * in textual order and would otherwise see convertSpeed as 0.
     */
    private int units = 11 * convertSpeed;//px per ruler step

    private class RulerView extends View {
        /**
         * The degree paint
         */
        private Paint linePaint;
        // Text paint
        private Paint textPaint;

        public RulerView(Context context) {
            super(context);
            initPaints();
        }

        private void drawContent(Canvas canvas) {
            // Re-seeks on every draw, which overrides any scroll position set since the last draw.
            seekTo(getResumeStatus());
            drawRuler(canvas);
        }

        private void drawRuler(Canvas canvas) {

//           先画出时间线
            canvas.drawLine(0, contentHeight - ScreenUtil.dpToPx(context, 310), contentWidth, contentHeight - ScreenUtil.dpToPx(context, 310), linePaint);
            canvas.drawLine(0, contentHeight - ScreenUtil.dpToPx(context, 15), contentWidth, contentHeight - ScreenUtil.dpToPx(context, 15), linePaint);


//          画刻度尺
            for (int i = 0; i <= contentWidth; i = i + units) {
                canvas.drawLine(i, contentHeight - ScreenUtil.dpToPx(context, 310), i, 0, linePaint);
                canvas.drawLine(i, contentHeight - 0, i, contentHeight - ScreenUtil.dpToPx(context, 15), linePaint);

                for (int j = 0, adds=i; j < 3; j++) {
                    canvas.drawLine(adds + 27, contentHeight - ScreenUtil.dpToPx(context, 310), adds + 27, contentHeight - ScreenUtil.dpToPx(context, 315), linePaint);
                    canvas.drawLine(adds + 27, contentHeight - ScreenUtil.dpToPx(context, 10), adds + 27, contentHeight - ScreenUtil.dpToPx(context, 15), linePaint);
                    adds=adds+27;
                }

            }
            // Labels start 10px past leftOffset, and each shows its step index as "00:NN". For
            // example, i = leftOffset + 340 gives pm = 3 and the label "00:03".
            for (int i = leftOffset + 10; i <= contentWidth - leftOffset; i = i + units) {
//        画时间
                int pm = (i - leftOffset) / units;
                String ms = pm > 9 ? String.valueOf(pm) : "0" + pm;
                ms = "00" + ":" + ms;
                canvas.drawText(ms, i, ScreenUtil.dpToPx(context, 12), textPaint);

            }


        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            drawContent(canvas);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // 6600 is 60 steps of units. Adding the screen's short side lets the scroll reach
            // every step while the cursor stays centred.
            int width = ScreenUtil.screenShortSide + 6600;
            int height = ScreenUtil.dpToPx(context, 330);
            setMeasuredDimension(width, height);
            // Half the short side, so position 0 sits under the centred cursor when the scroll is
            // 0.
            leftOffset = ScreenUtil.screenShortSide / 2;
            contentWidth = width;
            contentHeight = height;
        }

        private void initPaints() {
            linePaint = new Paint();
            linePaint.setAntiAlias(true);
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setStrokeWidth(ScreenUtil.dpToPx(context, 1));
            linePaint.setColor(lineColor);
            linePaint.setTextSize(ScreenUtil.dpToPx(context, 12));
            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setStrokeWidth(ScreenUtil.dpToPx(context, 1));
            textPaint.setColor(textColor);
            textPaint.setTextSize(ScreenUtil.dpToPx(context, 12));
        }
    }

    private class CursorView extends View {
        private Paint paint;

        public CursorView(Context context) {
            super(context);
        }

        protected void initPaint() {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(ScreenUtil.dpToPx(context, 1));
            paint.setColor(Color.rgb(0, 0, 0));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The paint is rebuilt on every draw.
            initPaint();
//            竖线
            canvas.drawLine(ScreenUtil.dpToPx(context, 13),
                    contentHeight - ScreenUtil.dpToPx(context, 310), ScreenUtil.dpToPx(context, 13),
                    contentHeight - ScreenUtil.dpToPx(context, 15), paint);
            // Marks the cursor line's two ends with 5dp dots, at the same heights as the ruler's
            // two horizontal lines.
            canvas.drawCircle(ScreenUtil.dpToPx(context, 13), contentHeight - ScreenUtil.dpToPx(context, 310),
                    ScreenUtil.dpToPx(context, 5), paint);
            canvas.drawCircle(ScreenUtil.dpToPx(context, 13), contentHeight - ScreenUtil.dpToPx(context, 15),
                    ScreenUtil.dpToPx(context, 5), paint);
        }
    }

    private class TimeScrollView extends HorizontalScrollView {
        public TimeScrollView(Context context) {
            super(context);
            setHorizontalScrollBarEnabled(false);
        }

        @Override
        protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
            // Keeps the time text in step whenever the platform reports a scroll through this
            // callback.
            if (null != timeText) {
                timeText.setText(formatTime(scrollX));
            }
        }
    }


}
