/*
 * A settings row inflated from a layout, with a title, an icon, an optional arrow and optional top
 * and bottom divider lines. XML attributes set the initial title and the visibility of the arrow
 * and lines. The public setters change these later, and getIvIcon gives callers the icon view so
 * they can set its image.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.spotmau.R;

public class SettingIconView extends RelativeLayout {
    private TextView titleView;
    private ImageView iconView;
    private ImageView arrowView;
    private View topLine;
    private View bottomLine;

    public SettingIconView(Context context) {
        super(context);
        initView(context, null);
    }

    public SettingIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public SettingIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this makes the inflated views children of this RelativeLayout, so the
        // findViewById calls below search them.
        inflater.inflate(R.layout.view_setting_icon, this, true);

        titleView = (TextView) findViewById(R.id.tv_setting_icon_title);
        iconView = (ImageView) findViewById(R.id.iv_setting_icon_icon);
        arrowView = (ImageView) findViewById(R.id.iv_setting_icon_arrow);
        topLine = findViewById(R.id.line_setting_icon_top);
        bottomLine = findViewById(R.id.line_setting_icon_bottom);

        // Without attributes, as with the single-argument constructor, every child keeps the text
        // and visibility from the layout file.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SettingIconView);
            // Index 3 (top line) and index 2 (bottom line) default to hidden, index 1 (arrow)
            // defaults to shown, and index 0 is the title, which is null when unset.
            boolean isShowTop = ta.getBoolean(3, false);
            boolean isShowBottom = ta.getBoolean(2, false);
            boolean isShowArrow = ta.getBoolean(1, true);
            String title = ta.getString(0);

            setTopLineVisible(isShowTop);
            setBottomLineVisible(isShowBottom);
            setArrowVisible(isShowArrow);
            setTitle(title);
            ta.recycle();
        }
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setBottomLineVisible(boolean visible) {
        // Hidden elements use GONE rather than INVISIBLE, so they take no space in the row.
        bottomLine.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTopLineVisible(boolean visible) {
        topLine.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setArrowVisible(boolean visible) {
        arrowView.setVisibility(visible ? VISIBLE : GONE);
    }

    public ImageView getIvIcon() {
        return iconView;
    }

}
