/*
 * Draws a 24-hour timeline: thirteen vertical ticks labelled 0 to 24 in steps of two, a bar for
 * each visitor record at its time of day, and an icon under the bar of the selected record.
 * Colours, text size and the icon bitmap are read from styled attributes in every constructor. The
 * paints are built lazily from those values on first draw. setDataSources selects the first record
 * and setCurrentSelectId moves the selection, and both schedule a redraw through postInvalidate.
 */
package com.cydalin.ui.allday.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.cydalin.business.visitor.bean.CloudVisitorRecord;
import com.cydalin.common.util.DateUtils;
import com.cydalin.spotmau.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AllDayView extends View {

    /**
     * Widths in pixels of each tick and of each record bar.
     */
    private int timeLineWidth = 2;
    private int dataLineWidth = 8;
    private Paint timeLinePaint, timeLineTextPaint, dataLinePaint;

    private int timeLineColor, dataLineColor;
    private float textSize;
    /**
     * Bitmap decoded once at construction and drawn beneath the selected record's bar.
     */
    private Bitmap icon;
    private List<CloudVisitorRecord> records;
    private String currentSelectId;

    public AllDayView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public AllDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * Styleable indices are used by position: 0 is the data line colour, 1 the icon, 2 the time
     * line colour and 3 the text size. The one-argument constructor passes no attributes, so the
     * defaults apply.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AllDayView);
        timeLineColor = ta.getColor(R.styleable.AllDayView_adv_lineColor, getResources().getColor(R.color.public_color_white));
        textSize = ta.getDimension(R.styleable.AllDayView_adv_textSize, getResources().getDimension(R.dimen.public_text_size_small));
        dataLineColor = ta.getColor(R.styleable.AllDayView_adv_dataLineColor, getResources().getColor(R.color.public_color_white));
        // Falls back to the playback icon drawable when the attribute is absent.
        int iconRes = ta.getResourceId(R.styleable.AllDayView_adv_icon, R.drawable.share_icon_playback);
        icon = BitmapFactory.decodeResource(getResources(), iconRes);

        ta.recycle();
    }

    public AllDayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public AllDayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    private void drawTimeLine(Canvas canvas) {
        // Content width is split into 12 two-hour steps with integer division. For example, a
        // content width of 605 gives w = 50, so ticks sit at 0, 50, ..., 600 past the left
        // padding, and the 5 leftover pixels stay to the right of the last tick.
        int w = (getWidth() - getPaddingLeft() - getPaddingRight()) / 12;
        for (int i = 0; i < 13; i++) {
            int l = i * w + getPaddingLeft();
            // The tick runs from the top padding down to a text row textSize high above the bottom
            // padding. The label's baseline is the bottom of that row, and it is centred on the
            // tick by the paint's centre alignment.
            canvas.drawRect(new Rect(l, getPaddingTop(), l + timeLineWidth, (int) (getHeight() - textSize - getPaddingBottom())), getTimeLinePaint());
            canvas.drawText("" + (2 * i), l, (int) (getHeight() - textSize - getPaddingBottom()) + textSize, getTimeLineTextPaint());
        }
    }

    /**
     * Built on first use from the colour read in readAttributes; later changes to the colour
     * fields would not reach a paint that already exists.
     */
    private Paint getDataLinePaint() {
        if (dataLinePaint == null) {
            dataLinePaint = new Paint();
            dataLinePaint.setColor(dataLineColor);
            dataLinePaint.setStyle(Paint.Style.FILL);
            dataLinePaint.setStrokeWidth(dataLineWidth);
        }
        return dataLinePaint;
    }

    private Paint getTimeLinePaint() {
        if (timeLinePaint == null) {
            timeLinePaint = new Paint();
            timeLinePaint.setColor(timeLineColor);
            timeLinePaint.setStyle(Paint.Style.FILL);
            timeLinePaint.setStrokeWidth(timeLineWidth);
        }
        return timeLinePaint;
    }

    private Paint getTimeLineTextPaint() {
        if (timeLineTextPaint == null) {
            timeLineTextPaint = new Paint();
            timeLineTextPaint.setColor(timeLineColor);
            timeLineTextPaint.setStyle(Paint.Style.FILL);
            timeLineTextPaint.setTextSize(textSize);
            timeLineTextPaint.setTextAlign(Paint.Align.CENTER);
            timeLineTextPaint.setAntiAlias(true);
        }
        return timeLineTextPaint;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        drawTimeLine(canvas);
        drawDataLines(canvas);
    }

    /**
     * Repeating the current id returns without a redraw. A null id clears the selection and always
     * redraws.
     */
    public void setCurrentSelectId(String currentSelectId) {
        if (this.currentSelectId != null && this.currentSelectId.equals(currentSelectId)) {
            return;
        }
        this.currentSelectId = currentSelectId;
        postInvalidate();
    }

    /**
     * Keeps the caller's list reference. A non-empty list selects its first record; a null or
     * empty list keeps the previous selection.
     */
    public void setDataSources(List<CloudVisitorRecord> records) {
        this.records = records;
        if (records != null && records.size() > 0) {
            currentSelectId = records.get(0).id;
        }
        postInvalidate();
    }

    private void drawDataLines(Canvas canvas) {
        if (records != null) {
            int l, w = getWidth() - getPaddingLeft() - getPaddingRight();
            for (int i = 0; i < records.size(); i++) {
                CloudVisitorRecord r = records.get(i);
                // Records whose ctime does not parse are skipped and get no bar.
                Date d = DateUtils.parseDate(r.ctime);
                if (d != null) {
                    // Calendar.getInstance uses the default time zone, so bar positions follow the
                    // device's local time.
                    Calendar c = Calendar.getInstance();
                    c.setTime(d);
                    // Seconds since midnight, scaled to the content width. For example, 12:00:00
                    // is 43200 s, and with w = 600 that gives 43200 * 600 / 86400 = 300 past the
                    // left padding.
                    l = (c.get(Calendar.HOUR_OF_DAY) * 60 * 60 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND)) * w / (24 * 60 * 60) + getPaddingLeft();
                    canvas.drawRect(new Rect(l, getPaddingTop(), l + dataLineWidth, (int) (getHeight() - textSize - getPaddingBottom())), getDataLinePaint());
                    if (currentSelectId != null && currentSelectId.equals(r.id)) {
                        // The icon is centred on the bar's left edge with its top at the text row,
                        // so it is drawn over the hour labels.
                        canvas.drawBitmap(icon, l - (icon.getWidth() / 2), (int) (getHeight() - textSize - getPaddingBottom()), null);
                    }
                }
            }
        }
    }

    /**
     * Recycles the icon bitmap but leaves the field set.
     */
    public void releaseIcon() {
        if (icon != null) {
            icon.recycle();
        }
    }
}
