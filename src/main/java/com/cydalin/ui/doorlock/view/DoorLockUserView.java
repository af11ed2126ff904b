/*
 * A door lock user row with three title/content text pairs, an icon, a time icon, a status label
 * and a divider line. Construction inflates view_dlock_user, caches the children, then applies the
 * optional XML attributes and the center background. Afterwards, callers fill the rows through the
 * set*Title/set*Content pairs and switch content colors with setValidColor or setInvalidColor.
 * They can also grey out the whole row with setDimmed. The getters expose the center layout, icon
 * and status label so callers can style or bind them directly.
 */
package com.cydalin.ui.doorlock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;

public class DoorLockUserView extends RelativeLayout {

    private ImageView iconView;
    private TextView idView;
    private TextView nicknameView;
    private TextView agileContentView;
    private ImageView timeIconView;
    private TextView statusView;
    private View lineView;

    private TextView firstTitleView;
    private TextView secondTitleView;
    private TextView thirdTitleView;

    private RelativeLayout centerLayout;

    public DoorLockUserView(Context context) {
        super(context);
        initViews(context, null);
    }

    public DoorLockUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public DoorLockUserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    /**
     * All lookups follow the inflate because the children exist only once the layout is attached
     * to this view.
     */
    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_dlock_user, this, true);
        iconView = (ImageView) findViewById(R.id.iv_header_icon);
        timeIconView = (ImageView) findViewById(R.id.iv_header_time);
        idView = (TextView) findViewById(R.id.tv_header_id);
        nicknameView = (TextView) findViewById(R.id.tv_header_nickname);
        agileContentView = (TextView) findViewById(R.id.tv_header_agilecontent);
        thirdTitleView = (TextView) findViewById(R.id.tv_header_third_title);

        statusView = (TextView) findViewById(R.id.tv_header_status);

        firstTitleView = (TextView) findViewById(R.id.tv_header_first_title);
        secondTitleView = (TextView) findViewById(R.id.tv_header_second_title);
        lineView = findViewById(R.id.view_line_par);
        centerLayout = (RelativeLayout) findViewById(R.id.rl_userlist_admin);

        // Styleable indices are read by position: 0 is the arrow flag (default true), 1 the time
        // icon flag (default false), 2 the status text and 3 the status color. When attrs is null,
        // as with the one-argument constructor, none of this runs and the layout's own arrow, time
        // icon and status settings stay.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DoorLockUserView);
            boolean showArrow = a.getBoolean(0, true);
            String status = a.getString(2);
            int textColor = a.getColor(3, 0);

            boolean showTimeView = a.getBoolean(1, false);

            setArrowVisible(showArrow);
            setTimeIconVisible(showTimeView);

            // An empty or missing status string leaves the layout's default status text in place.
            if (!TextUtils.isEmpty(status)) {
                statusView.setText(status);
            }

            // 0 means the attribute was not set; opaque colors are negative ints
            if (textColor != 0) {
                statusView.setTextColor(textColor);
            }

            // Recycling hands the TypedArray back for reuse, so it must not be read after this
            // call.
            a.recycle();
        }
        centerLayout.setBackgroundColor(ResourceUtils.getColor(R.color
                .public_color_bg_protrude));
    }

    /**
     * Hides both the second title and its content; GONE frees their layout space. The null checks
     * make this a no-op for a layout that lacks either view.
     */
    public void hideSecondRow() {
        if (secondTitleView != null) {
            secondTitleView.setVisibility(View.GONE);
        }
        if (nicknameView != null) {
            nicknameView.setVisibility(View.GONE);
        }
    }

    /**
     * Only the end drawable is chosen, but passing 0 for the other three positions also clears any
     * start, top or bottom drawable on the status label.
     */
    public void setArrowVisible(boolean isVisible) {
        statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, isVisible ? R.drawable.select_arrow_right : 0, 0);
    }

    public void setLineVisible(boolean isVisible) {
        if (isVisible) {
            lineView.setVisibility(View.VISIBLE);
        } else {
            lineView.setVisibility(View.GONE);
        }
    }

    public void setTimeIconVisible(boolean isVisible) {
        if (isVisible) {
            timeIconView.setVisibility(View.VISIBLE);
        } else {
            timeIconView.setVisibility(View.GONE);
        }
    }

    public RelativeLayout getCenterLayout() {
        return centerLayout;
    }

    public ImageView getIconImageView() {
        return iconView;
    }

    public TextView getStatusTextView() {
        return statusView;
    }

    /**
     * Walks the tree recursively and sets alpha only on leaf views, never on groups, so dimming
     * does not multiply through nested layouts: a leaf two groups deep gets 0.4, not 0.4 × 0.4.
     * The divider line is skipped and keeps its alpha. Calling with false sets the other leaves
     * back to 1.0.
     */
    private void applyDimming(ViewGroup layout, boolean isApply) {
        float value = isApply ? 0.4f : 1.0f;
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = layout.getChildAt(i);
            if (child instanceof ViewGroup) {
                applyDimming((ViewGroup) child, isApply);
            } else {
                if (child == lineView) {
                    continue;
                }
                child.setAlpha(value);
            }
        }
    }

    public void setDimmed(boolean isApply) {
        applyDimming(this, isApply);
    }

    public void setFirstContent(CharSequence content) {
        idView.setText(content);
    }

    public void setFirstTitle(CharSequence title) {
        firstTitleView.setText(title);
    }

    /**
     * Recolors only the three content texts; titles and status keep their colors. setValidColor
     * applies the primary text color to the same three views.
     */
    public void setInvalidColor() {
        int color = ResourceUtils.getColor(R.color.public_color_text_offline);
        idView.setTextColor(color);
        nicknameView.setTextColor(color);
        agileContentView.setTextColor(color);
    }

    public void setSecondContent(CharSequence content) {
        nicknameView.setText(content);
    }

    public void setSecondTitle(CharSequence title) {
        secondTitleView.setText(title);
    }

    public void setThirdContent(CharSequence content) {
        agileContentView.setText(content);
    }

    public void setThirdTitle(CharSequence title) {
        thirdTitleView.setText(title);
    }

    public void setValidColor() {
        int color = ResourceUtils.getColor(R.color.public_color_text_primary);
        idView.setTextColor(color);
        nicknameView.setTextColor(color);
        agileContentView.setTextColor(color);
    }
}
