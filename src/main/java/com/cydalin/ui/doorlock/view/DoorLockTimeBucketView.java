/*
 * A list row for one door lock time bucket. Each constructor inflates view_dlock_time_bucket2 into
 * this layout and caches its title text, time text and delete icon. The public setters then pass
 * text and click listeners straight to those cached children.
 */
package com.cydalin.ui.doorlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;

/**
 * 门锁时间段列表项。
 */
public class DoorLockTimeBucketView extends RelativeLayout {

    private TextView titleView;
    private TextView timeView;
    private ImageView deleteView;

    public DoorLockTimeBucketView(Context context) {
        super(context);
        initViews(context, null);
    }

    public DoorLockTimeBucketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public DoorLockTimeBucketView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    /**
     * Sets the row background, then inflates with this view as parent and attachToRoot true, so
     * the children become direct content here. The findViewById lookups must come after the
     * inflate, or they return null.
     */
    private void initViews(Context context, AttributeSet attrs) {
        setBackgroundColor(ResourceUtils.getColor(R.color
                .public_color_bg_protrude));

        LayoutInflater.from(context).inflate(R.layout.view_dlock_time_bucket2, this, true);

        titleView = (TextView) findViewById(R.id.tv_time_bucket_title);
        timeView = (TextView) findViewById(R.id.tv_time_bucket_time);
        deleteView = (ImageView) findViewById(R.id.iv_time_bucket_del);
    }

    public void setIndexText(String titleString) {
        titleView.setText(titleString);
    }

    /**
     * The listener goes on the delete icon alone, so taps on the rest of the row do not trigger
     * it.
     */
    public void setOnDelClickListener(OnClickListener l) {
        deleteView.setOnClickListener(l);
    }

    /**
     * The listener goes on the time text only, so taps elsewhere on the row do not reach it.
     */
    public void setOnTimeClickListner(OnClickListener l) {
        timeView.setOnClickListener(l);
    }

    public void setTimeBucketInfo(String timeBucketString) {
        timeView.setText(timeBucketString);
    }
}
