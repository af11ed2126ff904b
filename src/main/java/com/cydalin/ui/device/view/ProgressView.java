/*
 * Wraps a SeekBar for curtain position with a floating percentage label and optional open or close
 * labels at each end. The SeekBar works in steps of 100/scale, and values given to listeners are
 * steps times scale, that is percent. With leftOpen set, setProgress and the label mirror the
 * value as 100 minus percent. User drags arrive through the SeekBar change listener. A separate
 * touch listener turns a short tap into a jump to the tapped spot. Both paths update the label via
 * updateProgress and report to OnProgressChangedListener.
 */
package com.cydalin.ui.device.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;

public class ProgressView extends RelativeLayout {

    /**
     * Both callbacks receive a percentage (SeekBar steps times scale), not mirrored for leftOpen.
     */
    public interface OnProgressChangedListener {
        void onProgressChanged(int progress);

        void onTrackingStopped(int progress);
    }

    /**
     * The SeekBar's max is 100 / scale. For example, scale 5 gives max 20, and SeekBar step 7 is
     * reported as 35.
     */
    protected int scale = 1;// 刻度大小
    /**
     * SeekBar steps as last set by setProgress or the change listener; the label code multiplies
     * it by scale.
     */
    protected int progress = 0;
    /**
     * Used only as the divisor in calcHintOffset and the tap math; the SeekBar's own max is set
     * separately in setScale.
     */
    protected int max = 100;
    private SeekBar curtainSeekBar;
    private TextView hintText;
    private TextView leftHint;
    private TextView rightHint;
    private boolean showNumber = false;
    private OnProgressChangedListener listener;
    /**
     * When true, displayed and set percentages are mirrored as 100 minus the value.
     */
    private boolean leftOpen;

    private String openHint, closeHint;

    public ProgressView(Context context) {
        super(context);
        initView();
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index: 0 is the leftOpen flag, and 1 and 2 are the open and close
        // label texts. Explicit texts override the defaults that leftOpen chooses.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CurtainProgress);
        if (a.hasValue(0)) {
            leftOpen = a.getBoolean(0, false);
            if (leftOpen) {
                openHint = ResourceUtils.getString(R.string.curtain_progress_open);
                closeHint = ResourceUtils.getString(R.string.curtain_progress_close);
            }
        }
        if (a.hasValue(1)) {
            openHint = a.getString(1);
        }
        if (a.hasValue(2)) {
            closeHint = a.getString(2);
        }
        a.recycle();
        // initView runs after the attributes are read, so a leftOpen from XML already switches the
        // progress drawable there. The one-argument constructor skips this, so leftOpen stays
        // false.
        initView();
    }

    private void updateHintPosition(int v) {
        // Before layout the width is zero, so the work is retried after the SeekBar is laid out.
        // The retry uses the current progress times scale, not v.
        if (curtainSeekBar.getWidth() <= 0) {
            curtainSeekBar.post(new Runnable() {

                @Override
                public void run() {
                    updateProgress(progress * scale);
                }
            });
            return;
        }
        int left = calcHintOffset(v);
        // The cast assumes the label's parent is a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) hintText.getLayoutParams();
        lp.leftMargin = left;
        hintText.setLayoutParams(lp);
        if (leftOpen) {
            // Mirrored text: v of 30 shows "70%".
            hintText.setText(String.valueOf(100 - v) + "%");
        } else {
            hintText.setText(String.valueOf(v) + "%");
        }
        hintText.setVisibility(View.VISIBLE);
    }

    /**计算文本提示的偏差*/
    public int calcHintOffset(int progress) {
        // Usable track width. For example, width 500, thumb offset 20, paddings 10 and 10 and
        // thumb width 40 give 420.
        int mseekbar_width = curtainSeekBar.getWidth() - curtainSeekBar.getThumbOffset() - curtainSeekBar.getPaddingLeft()
                - curtainSeekBar.getPaddingRight() - curtainSeekBar.getThumb().getMinimumWidth();
        // Continuing the example, progress 50 and max 100 give 210. With this view 600 wide and
        // unpadded, left is 210 + (600 - 420) / 2 = 300, and a 60-wide label returns 270 so it is
        // centred over the thumb.
        int result = mseekbar_width * progress / max;

        float left = result + (getWidth() - getPaddingLeft() - getPaddingRight() - mseekbar_width) / 2f;
        int hintWidth = hintText.getWidth();
        return Math.round(left - hintWidth / 2f);
    }

    public void updateProgress(int v) {
        // Nothing moves or appears unless setIsShowNumber(true) was called; both branches below do
        // the same thing.
        if(!showNumber) return;
        if(v <=0 || v == 100){
            updateHintPosition(v);
        }else{
            updateHintPosition(v);
        }
    }

    public int getProgress() {
        // Returns the unmirrored percentage from the SeekBar's current position.
        return curtainSeekBar.getProgress() * scale;
    }

    public SeekBar getSeekBar() {
        return curtainSeekBar;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling hides the label and calls setProgress(0), which under leftOpen moves the bar
        // to its maximum.
        if (!enabled) {
            hintText.setVisibility(View.INVISIBLE);
            setProgress(0);
        }
        curtainSeekBar.setEnabled(enabled);
        leftHint.setEnabled(enabled);
        rightHint.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    public void setIsShowNumber(boolean showNumber) {
        this.showNumber = showNumber;
    }

    public void setLeftHintText(int resid) {
        leftHint.setText(resid);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    /**方向：true向左打开（是从左向右移动），false向右打开（是从右向左移动）；
     * 范围:不管正向反向(跟百分比),最大为100*/
    public void setProgress(int progress) {
        SpLogger.logDebug("ProgressView", "setProgress:progress=" + progress);
        if (curtainSeekBar != null) {
            // Converts a percentage to SeekBar steps with integer division, so scale 3 and
            // progress 50 store 16. Under leftOpen, 30 becomes 70 / scale. The SeekBar then fires
            // onProgressChanged if the value changed.
            if (leftOpen) {
                this.progress = (100 - progress) / scale;
            } else {
                this.progress = progress / scale;
            }
            curtainSeekBar.setProgress(this.progress);
        }
    }

    public void setProgressOrientation(boolean left) {
        leftOpen = left;
        // The old drawable's bounds are copied onto the new one so it draws at the same size
        // before the next layout. Progress and label are not touched.
        Rect bounds = curtainSeekBar.getProgressDrawable().getBounds();
        curtainSeekBar.setProgressDrawable(ResourceUtils.getDrawable(left ? R.drawable.progress_bg_curtain_left_open
                : R.drawable.progress_bg_curtain));
        curtainSeekBar.getProgressDrawable().setBounds(bounds);
    }

    public void setRightHintText(int resid) {
        rightHint.setText(resid);
    }

    public void setScale(int scale) {
        this.scale = scale;
        // Changes only the max; the current SeekBar value is not rescaled.
        curtainSeekBar.setMax(100 / scale);
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_progress, this);
        hintText = (TextView) view.findViewById(R.id.progress_hint);
        hintText.setVisibility(View.INVISIBLE);
        leftHint = (TextView) view.findViewById(R.id.left_hint);
        rightHint = (TextView) view.findViewById(R.id.right_hint);
        curtainSeekBar = (SeekBar) view.findViewById(R.id.curtain_progress);
        // This is true here only if the attribute constructor set it.
        if (leftOpen) {
            setProgressOrientation(leftOpen);
        }
        curtainSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                SpLogger.logDebug("ProgressView", "onProgressChanged:progress=" + progress);
                // Stores raw steps but passes percent to the label and the listener.
                ProgressView.this.progress = progress;
                updateProgress(progress * scale);
                notifyProgressChanged(progress * scale);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                notifyStopTracking();
            }
        });

        // Returns false except for a tap, so the SeekBar keeps handling drags itself.
        curtainSeekBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getX();
                    SpLogger.logDebug("ProgressView", "ACTION_DOWN == " + touchDownX);
                    break;
                case MotionEvent.ACTION_UP:
                    float end = event.getX();
                    float between = touchDownX - end;
                    int width = curtainSeekBar.getWidth();
                    SpLogger.logDebug("ProgressView", "ACTION_UP,end == " + end + ",between == " + between + ",width == " + width);
                    // A tap is movement of at most width / max pixels. With width 400 and max 100,
                    // a drift of 4px or less counts, and lifting at x = 100 gives progress 25.
                    if (Math.abs(between) * max <= width) {// 如果两次间距小于1不在判断
                        progress = (int) (end * max / width);
                        updateProgress(progress);
                        // setProgress mirrors under leftOpen, so the value is pre-mirrored here.
                        // setProgress(100 - 25) stores 25 / scale, leaving the thumb where tapped.
                        setProgress(leftOpen ? 100 - progress : progress);
                        // Returning true keeps this ACTION_UP from the SeekBar, so the stop
                        // callback is sent here instead.
                        notifyStopTracking();
                        return true;
                    }
                    break;
                }
                return false;
            }
        });
        // 初始化显示
        curtainSeekBar.post(new Runnable() {

            @Override
            public void run() {
                // Runs after pending layout, so the first label placement usually sees a real
                // width.
                updateProgress(progress * scale);
            }
        });
        // Labels from attributes are applied only when non-empty; otherwise the layout's own text
        // stays.
        if (!StringUtils.isEmpty(openHint)) {
            leftHint.setText(openHint);
        }
        if (!StringUtils.isEmpty(closeHint)) {
            rightHint.setText(closeHint);
        }
    }

    public void notifyProgressChanged(int progress) {
        if (listener != null) {
            listener.onProgressChanged(progress);
        }
    }

    public void notifyStopTracking() {
        if (listener != null) {
            // Reads the SeekBar at call time and reports steps times scale.
            listener.onTrackingStopped(curtainSeekBar.getProgress() * scale);
        }
    }

    /**
     * Set on ACTION_DOWN and compared on ACTION_UP to tell a tap from a drag.
     */
    private float touchDownX;
}
