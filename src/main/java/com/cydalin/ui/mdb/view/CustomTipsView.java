/*
 * Tip banner configured from XML attributes in the three-argument constructor, which the other
 * constructors reach. It can show a dot marker, a tip message, an appended underlined link in the
 * main color, a background image and a custom text size. Link taps go to the listener set by
 * setOnTipclickListener. That listener is read at tap time, so it may be set after inflation.
 * setText replaces the whole message, link included.
 */
package com.cydalin.ui.mdb.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;

public class CustomTipsView extends LinearLayout {
    private OnClickListener tipClickListener;
    private TextView messageView;
    private String linkText;
    private ImageView bgImage;
    private String tipText;
    private TextView dotView;

    public CustomTipsView(Context context) {
        this(context, null);
    }

    public CustomTipsView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    private void initView(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_custom_tips, this, true);
        bgImage = findViewById(R.id.iv_tips_bg);
        messageView = findViewById(R.id.tv_tips_msg);
        dotView  = findViewById(R.id.tv_dot);
    }

    public CustomTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTipsView);
        linkText = typedArray.getString(R.styleable.CustomTipsView_ctv_linkText);
        // A color of 0 counts as unset, so the layout's dot color stays; a configured fully
        // transparent color is ignored the same way.
        int dotColor = typedArray.getColor(R.styleable.CustomTipsView_ctv_pointColor, 0);
        boolean showDot = typedArray.getBoolean(R.styleable.CustomTipsView_ctv_showDot, false);
        dotView.setVisibility(showDot ? VISIBLE : GONE);
        if (dotColor != 0) {
            dotView.setTextColor(dotColor);
        }
        tipText = typedArray.getString(R.styleable.CustomTipsView_ctv_tipText);
        // A configured tip text replaces the layout's initial message; the link, if any, is
        // appended after it below.
        if(!StringUtils.isEmpty(tipText)){
            SpannableStringBuilder builder = new SpannableStringBuilder(messageView.getText());
            builder.append(tipText);
            messageView.setText(tipText);
        }
        if (!StringUtils.isEmpty(linkText)) {
            // The underline, click handler and main color all span the whole link text.
            SpannableString clickText = new SpannableString(linkText);
            clickText.setSpan(new UnderlineSpan(), 0, clickText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            clickText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The listener may still be null when the link is tapped, and the tap is then
                    // ignored.
                    if (tipClickListener != null) {
                        tipClickListener.onClick(widget);
                    }
                }
            }, 0, clickText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int linkColor = ResourceUtils.getColor(R.color.public_color_main);
            clickText.setSpan(new ForegroundColorSpan(linkColor), 0, clickText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableStringBuilder builder = new SpannableStringBuilder(messageView.getText());
            builder.append(clickText);
            messageView.setText(builder);
            // LinkMovementMethod is needed for the ClickableSpan to receive taps; highlight color
            // 0 keeps the tapped link from getting a highlight background.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            messageView.setHighlightColor(0);
        }
        // The background image shows unless ctv_showTipBg is false.
        boolean showTipBg = typedArray.getBoolean(R.styleable.CustomTipsView_ctv_showTipBg, true);
        bgImage.setVisibility(showTipBg ? VISIBLE : GONE);
        // setCompoundDrawables draws with the drawable's own bounds, so the dot is given its
        // intrinsic size. Without a dot, a transparent drawable is set instead.
        Drawable drawableDot = ResourceUtils.getDrawable(R.drawable.transparent);
        if(showDot){
            drawableDot = ResourceUtils.getDrawable(R.drawable.guide_dot_pressed_1);
            drawableDot.setBounds(0, 0, drawableDot.getIntrinsicWidth(), drawableDot.getIntrinsicHeight());
        }
        messageView.setCompoundDrawables(drawableDot,null,null,null);
        // getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX to avoid
        // scaling twice; 0 or less keeps the layout size.
        float txtViewSize = typedArray.getDimension(R.styleable.CustomTipsView_ctv_txtSize, 0);
        if(txtViewSize > 0){
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX,txtViewSize);
        }
        // Recycled only after the last attribute read.
        typedArray.recycle();
    }

    public void setText(SpannableString str){
        if(messageView!=null){
            messageView.setText(str);
        }
    }

    public String getText(){
        // Returns null only when the message view was not found in the layout.
        if(messageView != null){
            return messageView.getText().toString();
        }
        return null;
    }

    /**
     * 设置提示中链接文字的点击监听
     */
    public void setOnTipclickListener (OnClickListener tipClickListener){
        this.tipClickListener = tipClickListener;
    }
}
