/*
 * A vertical list of tip rows, each inflated from a layout with a content text and an index dot.
 * setUpTips replaces every row on each call. An optional text colour from the view's styleable
 * attributes is applied to both texts in each row, and Spannable tips get link movement so their
 * clickable spans respond to taps.
 */
package com.cydalin.ui.device.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.spotmau.R;

public class TipsIndexView extends LinearLayout{

    private int textColor;

    public TipsIndexView(Context context) {
        this(context, null);
        initAttributes(context, null);
    }

    public TipsIndexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initAttributes(context, attrs);
    }

    public TipsIndexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TipsIndexView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs){
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        if(null != attrs){
            TypedArray types = context.obtainStyledAttributes(attrs, R.styleable.TipsIndexView);
            // Reads the first styleable attribute with a default of 0; createTipView treats 0 as
            // "not set" and keeps the layout's own colours.
            textColor = types.getColor(0, 0);
            types.recycle();
        }
    }

    public void setUpTips(CharSequence[] tips){
        setUpTips(tips, true);
    }

    /**
     * removeAllViews runs first so repeated calls replace the rows; a null or empty array leaves
     * the view empty, and all rows share one wrap-content params object.
     */
    public void setUpTips(CharSequence[] tips, boolean showIndex){
        removeAllViews();
        if(tips != null && tips.length > 0){
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            for(CharSequence tip : tips){
                addView(createTipView(tip, showIndex), lp);
            }
        }
    }

    private View createTipView(CharSequence tip, boolean showIndex){
        // Inflating with attachToRoot false lets the layout use this parent's params while
        // setUpTips adds the row itself.
        View tipView = LayoutInflater.from(getContext()).inflate(R.layout.view_tips_with_index, this, false);
        TextView tvContent = (TextView) tipView.findViewById(R.id.tv_tips_content);
        TextView tvIndex = (TextView) tipView.findViewById(R.id.tv_tips_dot);
        tvIndex.setVisibility(showIndex ? VISIBLE : GONE);
        if (tip instanceof Spannable){
            // A transparent highlight hides the tap highlight on links, and the SPANNABLE buffer
            // type with LinkMovementMethod keeps clickable spans working.
            tvContent.setHighlightColor(Color.TRANSPARENT);
            tvContent.setText(tip, TextView.BufferType.SPANNABLE);
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            tvContent.setText(tip);
        }
        if(0 != textColor){
            tvContent.setTextColor(textColor);
            tvIndex.setTextColor(textColor);
        }
        return tipView;
    }

}
