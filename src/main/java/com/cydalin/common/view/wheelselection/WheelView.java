/*
 * Draws the adapter's rows as a vertical list centred on the selected row, and turns drags and
 * flings into selection changes one row at a time. Each touch move goes to scrollBy. It keeps the
 * drag that is less than a row in scrollOffset, and each time that passes half a row it shifts
 * currentItem through setCurrentItem, which tells the listeners. On release, settle animates the
 * leftover offset, plus a run-on taken from the fling speed, to a whole row, and feeds each step
 * through the same scrollBy. onDraw places the rows from currentItem and scrollOffset, and
 * onMeasure makes the view 2*offset+1 rows tall.
 */
package com.cydalin.common.view.wheelselection;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: rows of text that the user drags; the row in the middle is the selected one.
 * Dragging and flinging move the selection row by row, and the wheel settles on the nearest row.
 * Listeners hear every change of the selected row.
 */
public class WheelView extends View {
    /**
     * Rows shown above and below the selected one when the config gives no positive count.
     */
    private static final int DEFAULT_OFFSET = 2;

    private WheelAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    private String label = "";

    private float textSizePx;
    private float selectedTextSizePx;
    /**
     * Rows drawn on each side of the selected row; the measured height is 2*offset+1 rows.
     */
    private int offset = DEFAULT_OFFSET;
    /**
     * Lower bound for the row height worked out in itemHeight.
     */
    private int minItemHeightPx;
    private int itemPaddingPx;
    private boolean showDivider = true;
    private int dividerPx;
    /**
     * When set, rows other than the selected one fade as they get farther from the centre.
     */
    private boolean drawShadows;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();

    /** Drag distance not yet turned into whole rows; positive when dragged down. */
    private float scrollOffset;
    /**
     * Y of the previous touch event, so each move scrolls only by the distance since then.
     */
    private float lastY;
    /**
     * Obtained on the first event of a gesture and recycled on up or cancel, so each gesture
     * measures its own velocity.
     */
    private VelocityTracker velocityTracker;
    /**
     * Kept so that a new touch-down can cancel a settle that is still running.
     */
    private ValueAnimator settleAnimator;

    /**
     * Both lists receive the same calls from notifyChanged; changing listeners are called first.
     */
    private final List<OnWheelChangedListener> changedListeners = new ArrayList<>();
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The colours are set here and applyConfig only sets sizes, so restyling keeps the colours.
     */
    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.GRAY);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setColor(Color.BLACK);
        linePaint.setColor(Color.LTGRAY);
        applyConfig(new WheelConfig());
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private float sp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics());
    }

    /**
     * Takes the look from config: the largest of offset / itemOffset / visibleOffset rows above
     * and below (or visibleItems rows in all), the largest padding, lines when both showDivider
     * and showLine, wrapping when cyclic or loop.
     */
    public void applyConfig(WheelConfig config) {
        textSizePx = sp(config.textSize);
        // The selected text is never smaller than the other rows' text.
        selectedTextSizePx = sp(Math.max(config.selectedTextSize, config.textSize));
        // visibleItems overrides the other counts when positive, halved for the rows on one side:
        // 5 or 4 gives 2 (5 rows tall), and 1 gives 0, which falls back to DEFAULT_OFFSET.
        int rows = Math.max(config.offset, Math.max(config.itemOffset, config.visibleOffset));
        if (config.visibleItems > 0) {
            rows = config.visibleItems / 2;
        }
        offset = rows > 0 ? rows : DEFAULT_OFFSET;
        minItemHeightPx = (int) dp(config.itemHeight);
        itemPaddingPx = (int) dp(Math.max(config.itemPadding, Math.max(config.paddingItems, config.lineSpacing)));
        showDivider = config.showDivider && config.showLine;
        // The line is at least 1 px even when both widths are zero.
        dividerPx = Math.max(1, (int) dp(Math.max(config.dividerHeight, config.lineWidth)));
        cyclic = config.cyclic || config.loop;
        drawShadows = config.drawShadows;
        textPaint.setTextSize(textSizePx);
        selectedPaint.setTextSize(selectedTextSizePx);
        linePaint.setStrokeWidth(dividerPx);
        // Text size, offset and padding all change the measured size, so the view is measured
        // again, not just redrawn.
        requestLayout();
        invalidate();
    }

    public void setWheelConfig(WheelConfig config) {
        applyConfig(config);
    }

    public void setStyle(WheelStyle style) {
        applyConfig(style);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = count();
        // Keeps the selection in range for the new data: old index 7 with 5 items becomes 4, and
        // with no items it becomes 0. Listeners are not called here.
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        // Any part-row drag left from the old data is dropped.
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    /**
     * Text put after the selected row, such as a unit.
     */
    public void setLabel(String label) {
        // Null becomes empty, so the text concatenation in onMeasure and onDraw does not print
        // "null".
        this.label = label == null ? "" : label;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Selects a row (wrapped when cyclic, else kept in range) and tells the listeners if it
     * changed.
     */
    public void setCurrentItem(int index) {
        int count = count();
        // With no adapter or no items nothing changes, and no redraw is requested.
        if (count == 0) {
            return;
        }
        if (cyclic) {
            // The double modulo wraps negative indexes too: -1 with 5 items gives (-1 + 5) % 5 =
            // 4.
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(count - 1, index));
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChanged(old, index);
        }
        // Redraws even when the index did not change.
        invalidate();
    }

    /**
     * The wheel draws no scroll animation, so the row is selected at once either way.
     */
    public void setCurrentItem(int index, boolean animated) {
        setCurrentItem(index);
    }

    public void addChangedListener(OnWheelChangedListener listener) {
        changedListeners.add(listener);
    }

    public void removeChangedListener(OnWheelChangedListener listener) {
        changedListeners.remove(listener);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    private void notifyChanged(int oldValue, int newValue) {
        // Iterates copies, so a listener may add or remove listeners during the call.
        for (OnWheelChangedListener l : new ArrayList<>(changingListeners)) {
            l.onChanged(this, oldValue, newValue);
        }
        for (OnWheelChangedListener l : new ArrayList<>(changedListeners)) {
            l.onChanged(this, oldValue, newValue);
        }
    }

    private int count() {
        // No adapter counts as zero rows, so every caller treats it like an empty list.
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /**
     * Row height is the selected text's line height plus padding above and below plus 4dp, but
     * never below minItemHeightPx. For example, 20 px text, 6 px padding and 4dp = 8 px gives 40
     * px.
     */
    private int itemHeight() {
        Paint.FontMetrics fm = selectedPaint.getFontMetrics();
        int text = (int) Math.ceil(fm.descent - fm.ascent);
        return Math.max(minItemHeightPx, text + 2 * itemPaddingPx + (int) dp(4));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width fits the widest item plus the label in the selected paint, plus horizontal padding
        // and 16dp, and is at least 60dp. Every item is measured on each pass.
        int width = (int) dp(60);
        for (int i = 0; i < count(); i++) {
            String text = adapter.getItem(i) + label;
            width = Math.max(width, (int) selectedPaint.measureText(text) + getPaddingLeft() + getPaddingRight() + (int) dp(16));
        }
        // For example, offset 2 with 40 px rows gives 5 * 40 = 200 px plus vertical padding.
        int height = itemHeight() * (2 * offset + 1) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = count();
        int h = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // The two lines frame the centre row and are drawn even when there are no rows.
        if (showDivider) {
            canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, linePaint);
            canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, linePaint);
        }
        if (count == 0) {
            return;
        }
        // One extra row is drawn on each side, so a row sliding in from past the visible band
        // appears: offset 2 draws i from -3 to 3.
        for (int i = -offset - 1; i <= offset + 1; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            // scrollOffset moves every row together, so the drag shows before it turns into a
            // change of row.
            float rowCenter = centerY + i * h + scrollOffset;
            // The centre row keeps the selected look only while the drag is less than half a row;
            // at exactly h/2, which scrollBy allows at the ends, it is drawn as a normal row.
            boolean selected = i == 0 && Math.abs(scrollOffset) < h / 2f;
            Paint paint = selected ? selectedPaint : textPaint;
            String text = adapter.getItem(index) + (selected ? label : "");
            if (drawShadows && !selected) {
                // The fade is the distance as a fraction of offset+1 rows, capped at 1, so alpha
                // goes from 255 down to 51. With offset 2 and h 40, a row 80 px away gives 80/120
                // = 0.667 and alpha 119.
                float distance = Math.min(1f, Math.abs(rowCenter - centerY) / (h * (offset + 1f)));
                paint.setAlpha((int) (255 * (1f - distance * 0.8f)));
            } else {
                // The paints are shared by every row and frame, so alpha must be set back for rows
                // that do not fade.
                paint.setAlpha(255);
            }
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Moves the baseline by half of ascent plus descent, so the text is centred on
            // rowCenter.
            canvas.drawText(text, centerX, rowCenter - (fm.ascent + fm.descent) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go elsewhere while the view is disabled or has no rows.
        if (!isEnabled() || count() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (settleAnimator != null) {
                    settleAnimator.cancel();
                }
                lastY = event.getY();
                // Stops scrolling parents from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A positive dy (finger moving down) selects earlier rows.
                scrollBy(event.getY() - lastY);
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is measured in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                settle(velocity);
                return true;
            default:
                return true;
        }
    }

    /**
     * Moves the rows by dy pixels, turning every whole row passed into a change of selection.
     */
    private void scrollBy(float dy) {
        // Example with h 40 and offset 0: dy +100 gives 100, then 60 with the item one earlier,
        // then 20 with one more earlier; 20 is not over 20, so two rows are passed and 20 px
        // stays.
        int h = itemHeight();
        scrollOffset += dy;
        while (scrollOffset > h / 2f) {
            if (!cyclic && currentItem == 0) {
                // At the first row (not cyclic) the offset is held at half a row, so the list can
                // be pulled only half a row past its start.
                scrollOffset = Math.min(scrollOffset, h / 2f);
                break;
            }
            scrollOffset -= h;
            // Each row passed calls setCurrentItem, so a fast drag reports every row in between to
            // the listeners.
            setCurrentItem(currentItem - 1);
        }
        while (scrollOffset < -h / 2f) {
            // The same stop at the last row when dragging up.
            if (!cyclic && currentItem == count() - 1) {
                scrollOffset = Math.max(scrollOffset, -h / 2f);
                break;
            }
            scrollOffset += h;
            setCurrentItem(currentItem + 1);
        }
        invalidate();
    }

    /**
     * Lets a fling run on for a short while, then lands exactly on a row.
     */
    private void settle(float velocity) {
        int h = itemHeight();
        // The run-on is 0.15 s of the release velocity: 2000 px/s adds 300 px.
        float extra = velocity * 0.15f;
        // Rounds to whole rows: offset 10 plus 300 over h 40 gives 7.75, which rounds to 8 and a
        // target of 320.
        float target = Math.round((scrollOffset + extra) / h) * h;
        // A one-element array lets the listener keep the previous value, so each frame passes only
        // the change since the last frame to scrollBy.
        final float[] last = {scrollOffset};
        settleAnimator = ValueAnimator.ofFloat(scrollOffset, target);
        // Duration is 150 ms plus 1 ms per pixel, at most 600 ms: the example above moves 310 px
        // and takes 460 ms.
        settleAnimator.setDuration(Math.min(600, 150 + (long) Math.abs(target - scrollOffset)));
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (Float) animation.getAnimatedValue();
                scrollBy(v - last[0]);
                last[0] = v;
            }
        });
        settleAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // Sets the offset to 0 so the selected row sits exactly in the centre, also after
                // holding at an end. This also runs when a new touch-down cancels the animator.
                scrollOffset = 0;
                invalidate();
            }
        });
        settleAnimator.start();
    }
}
