/*
 * Compound row view with an icon, a top divider and title, subtitle and status texts, inflated
 * from a layout. Every constructor calls initView. initView inflates the layout into this view and
 * finds the children. When XML attributes are present, it applies them through the same public
 * setters that callers use later. Each text setter hides its TextView when the text is null or
 * empty, so an unset subtitle or status takes no space.
 */
package com.cydalin.ui.asr.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;

public class ASRDevItemView extends RelativeLayout {
    private ImageView icon;
    private TextView tvTitle;
    private TextView tvSubTitle;
    private TextView tvStatus;
    private View topLine;

    public ASRDevItemView(Context context) {
        super(context);
        initView(context,null);
    }
    public ASRDevItemView(Context context, AttributeSet attrs) {
        super(context,attrs);
        initView(context,attrs);
    }

    public ASRDevItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }
    private void initView(Context context,AttributeSet attrs){
        // With attachToRoot set to true, the layout's views become children of this
        // RelativeLayout, which is why the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_asr_dev_item,this,true);
        icon = (ImageView) findViewById(R.id.iv_asr_dev_item_icon);
        topLine = findViewById(R.id.line_asr_dev_item_top);
        tvTitle = (TextView) findViewById(R.id.tv_asr_dev_item_title);
        tvSubTitle = (TextView) findViewById(R.id.tv_asr_dev_item_sub_title);
        tvStatus= (TextView) findViewById(R.id.tv_asr_dev_item_status);
        if(attrs != null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.ASRDevItemView);
            // The divider stays visible unless the attribute sets it to false.
            boolean topLineVisibility = typedArray.getBoolean(R.styleable.ASRDevItemView_adi_a_top_line_visible,true);
            String title= typedArray.getString(R.styleable.ASRDevItemView_adi_e_title);
            String subTitle= typedArray.getString(R.styleable.ASRDevItemView_adi_d_sub_title);
            String status = typedArray.getString(R.styleable.ASRDevItemView_adi_b_status);
            Drawable iconSrc = typedArray.getDrawable(R.styleable.ASRDevItemView_adi_c_icon);
            // If the attribute is absent, the size comes from a dimension resource in pixels.
            // setTvTitleSize applies it as raw pixels, so it is not scaled again.
            float titleTextSize = typedArray.getDimension(R.styleable.ASRDevItemView_adi_f_title_size, ResourceUtils.getDimension(R.dimen.asr_voice_content_size));
            // Without an icon attribute, the view keeps whatever drawable the layout defines.
            if(iconSrc != null){
                icon.setImageDrawable(iconSrc);
            }
            setTopLineVisible(topLineVisibility);
            setTvTitle(title);
            setTvSubTitle(subTitle);
            setTvStatus(status);
            setTvTitleSize(titleTextSize);
            // The TypedArray must be recycled only after every attribute has been read into the
            // locals above.
            typedArray.recycle();
        }
    }
    public void setTopLineVisible(boolean topLineVisible){
        topLine.setVisibility(topLineVisible?VISIBLE:GONE);
    }

    public ImageView getIcon() {
        return icon;
    }

    public TextView getTvStatus() {
        return tvStatus;
    }

    public TextView getTvSubTitle() {
        return tvSubTitle;
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    public void setIcon(int icon) {
        this.icon.setImageResource(icon);
    }

    public void setTvStatus(String tvStatus) {
        this.tvStatus.setText(tvStatus);
        // GONE rather than INVISIBLE, so an empty status gives up its space in the layout.
        this.tvStatus.setVisibility(TextUtils.isEmpty(tvStatus)?View.GONE:View.VISIBLE);
    }

    public void setTvSubTitle(String tvSubTitle) {
        this.tvSubTitle.setText(tvSubTitle);
        this.tvSubTitle.setVisibility(TextUtils.isEmpty(tvSubTitle)?View.GONE:View.VISIBLE);
    }

    public void setTvTitle(String tvTitle) {
        this.tvTitle.setText(tvTitle);
        this.tvTitle.setVisibility(TextUtils.isEmpty(tvTitle)?View.GONE:View.VISIBLE);
    }

    public void setTvTitleSize(float titleTextSize) {
        // Raw pixel units, which match the pixel dimensions read in initView.
        this.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
    }
}
