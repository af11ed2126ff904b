/*
 * Frame layout that inflates a hint layout into itself and shows one line of text. The text comes
 * from the first AddHintView styleable attribute when the view is built from XML, or from a later
 * call to setTvHintText.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydalin.spotmau.R;

/**
 * @Description: 添加项的提示View
 */
public class AddHintView extends FrameLayout {

    /** tv 提示文字 */
    private TextView tvHint;

    public AddHintView(Context context) {
        super(context, null);
        initView(context, null);
    }

    public AddHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Inflating with this view as the root attaches the layout, so the returned view is this
        // frame and the id lookup searches inside it.
        tvHint = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_add_hint,this).findViewById(R.id.tv_add_hint);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AddHintView);
            String hint = typedArray.getString(0);
            setTvHintText(hint);
            typedArray.recycle();
        }
    }


    public void setTvHintText(String hint) {
        tvHint.setText(hint);
    }
}
