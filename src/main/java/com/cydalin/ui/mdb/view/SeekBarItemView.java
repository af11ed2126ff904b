/*
 * Row with a seek bar, a title, an optional sync hint, start and end icons and divider lines,
 * inflated from a layout and set from XML attributes. The seek bar listener reports only when the
 * user lifts the finger, passing the final progress and this view to OnSeekBarListener. Values
 * during a drag and values set by setProgress are not reported. setEnabled passes the state to the
 * bar and icons and fades the title.
 */
package com.cydalin.ui.mdb.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydalin.spotmau.R;

public class SeekBarItemView extends RelativeLayout {
    private TextView synView;
    private TextView titleView;
    private SeekBar seekBar;
    private ImageView startIcon;
    private ImageView endIcon;
    private View lineView;
    private View lineMarginView;
    private OnSeekBarListener seekBarListener;

    public SeekBarItemView(Context context) {
        super(context);
        // When created from code there are no attributes, so layout defaults stay and only the
        // seek bar listener is attached.
        initView(context, null);
    }

    public SeekBarItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public SeekBarItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_seekbar_item_view, this, true);
        synView = findViewById(R.id.tv_seekbar_item_syn);
        titleView = findViewById(R.id.tv_seekbar_item_content);
        seekBar = findViewById(R.id.sb_seekbar_item_seekbar);
        startIcon = findViewById(R.id.iv_seekbar_item_start);
        endIcon = findViewById(R.id.iv_seekbar_item_end);
        lineView = findViewById(R.id.view_seekbar_item_line);
        lineMarginView = findViewById(R.id.view_seekbar_item_line_margin);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SeekBarItemView);
            // Defaults: sync hint and title true, both lines false.
            boolean isSynVisible = typedArray.getBoolean(R.styleable.SeekBarItemView_sbiv_synShow, true);
            boolean isTitleVisible = typedArray.getBoolean(R.styleable.SeekBarItemView_sbiv_titleShow, true);
            boolean isLineVisible = typedArray.getBoolean(R.styleable.SeekBarItemView_sbiv_lineShow, false);
            boolean isLineMarginVisible = typedArray.getBoolean(R.styleable.SeekBarItemView_sbiv_lineShowMargin, false);
            String title = typedArray.getString(R.styleable.SeekBarItemView_sbiv_titleText);
            Drawable startDrawable = typedArray.getDrawable(R.styleable.SeekBarItemView_sbiv_drawableStart);
            Drawable endDrawable = typedArray.getDrawable(R.styleable.SeekBarItemView_sbiv_drawableEnd);
            // The sbiv_synShow value goes to setSynVisible's hide argument, so true, the default,
            // hides the hint.
            setSynVisible(isSynVisible);
            setTitleVisible(isTitleVisible);
            setLineVisible(isLineVisible);
            setLineMarginVisible(isLineMarginVisible);
            setTitleText(title);
            // A missing drawable leaves the layout's icon unchanged.
            if (startDrawable != null)
                setStartIcon(startDrawable);
            if (endDrawable != null)
                setEndIcon(endDrawable);
            // Recycled after all reads and before the listener is attached.
            typedArray.recycle();
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The view itself is passed so one listener can tell several rows apart.
                if (seekBarListener != null) {
                    seekBarListener.onTrackingStopped(SeekBarItemView.this, seekBar.getProgress());
                }
            }
        });
    }

    // hide 为 true 时以动画隐藏同步提示，为 false 时以动画显示
    public void setSynVisible(boolean hide) {
        // Returns early when the hint is already in the requested state, so the animation does not
        // replay. That is hide=true with the hint GONE or INVISIBLE, or hide=false with it
        // VISIBLE.
        if ((hide && synView.getVisibility() != VISIBLE) || (!hide && synView.getVisibility() == VISIBLE)) {
            return;
        }
        // Visibility changes first, then the matching hide or show animation is attached.
        synView.setVisibility(hide ? GONE : VISIBLE);
        Animation synAnimation;
        if (hide) {
            synAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_syn_hide);
            synView.setAnimation(synAnimation);
        } else {
            synAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_syn_show);
            synView.setAnimation(synAnimation);
        }
    }


    public void setTitleVisible(boolean isVisible) {
        titleView.setVisibility(isVisible ? VISIBLE : GONE);
    }

    private void setLineVisible(boolean isVisible) {
        lineView.setVisibility(isVisible ? VISIBLE : GONE);
    }

    private void setLineMarginVisible(boolean isVisible) {
        lineMarginView.setVisibility(isVisible ? VISIBLE : GONE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // A hidden title keeps its old alpha; a visible one goes to 0.4 when disabled.
        if (titleView.getVisibility() == VISIBLE) {
            titleView.setAlpha(enabled ? 1f : 0.4f);
        }
        seekBar.setEnabled(enabled);
        startIcon.setEnabled(enabled);
        endIcon.setEnabled(enabled);
        // The child controls are updated before the container's own state.
        super.setEnabled(enabled);
    }

    public void setProgress(int progress) {
        // Does not reach OnSeekBarListener, which only hears onStopTrackingTouch.
        seekBar.setProgress(progress);
    }

    public void setStartIcon(Drawable drawable) {
        startIcon.setImageDrawable(drawable);
    }

    public void setEndIcon(Drawable drawable) {
        endIcon.setImageDrawable(drawable);
    }

    public void setTitleText(CharSequence title) {
        titleView.setText(title);
    }

    public void setOnSeekBarListener(OnSeekBarListener listener) {
        this.seekBarListener = listener;
    }

    /**
     * Implemented by owners to get the final progress of a drag.
     */
    public interface OnSeekBarListener {
        void onTrackingStopped(View view, int progress);
    }
}
