/*
 * A CheckBox drawn as a sliding switch: a thumb bitmap moves along a track bitmap, dragged by
 * touch or slid by SlideTask, which calls stepAnimation every frame until the thumb reaches an
 * end. With reversed false, the internal checked field is the inverse of the public state:
 * internal true parks the thumb at the left end and isChecked reports false. setChecked, toggle,
 * finishAnimation and the end of a slide all go through setCheckedInner, which repositions the
 * thumb, notifies the listener and picks the thumb bitmap.
 */
package com.cydalin.common.view.switcherbuttonview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CheckBox;

/**
 * 类描述：  滑动开关按钮
 */
public class SwitchButton extends CheckBox {

    //记时器的间隔时间
    private static final int ANIMATION_FRAME_TIME = 1000 / 60;

    //绘制轨道矩形
    private RectF trackRect;

    //画笔
    private Paint paint;

    //按钮图片
    private Bitmap onBitmap;
    private Bitmap offBitmap;

    //轨道图片
    private Bitmap trackBitmap;

    //当前要显示的按钮图标
    private Bitmap currentBitmap;


    //图片资源Id
    private final int trackResId = 2130837829;

    /**
     * Resource ids decoded in initResources; the view's size and the thumb's travel are read from
     * these bitmaps, so they must resolve in this app's resources.
     */
    private final int onResId = 2130837831;
    private final int offResId = 2130837830;

    //透明度
    private final int maxAlpha = 255; // [0,255]
    private int alpha = maxAlpha;

    //不同事件发生是的button位置
    private float thumbMinPos;
    /**
     * Thumb centre positions: the two bounds sit half a thumb width in from each track end, e.g. a
     * 100 px track and 40 px thumb give 20 and 80.
     */
    private float thumbMaxPos;
    private float thumbOffsetY;
    private float thumbPos;
    private float thumbPosAtDown;
    private float thumbDrawX;
    private float thumbWidth;
    //轨道宽度
    private float trackWidth;
    //轨道高度
    private float trackHeight;

    //动画的速度
    private float animPos;
    /**
     * Pixels per second: negative slides toward thumbMinPos, positive toward thumbMaxPos;
     * finishAnimation also reads its sign to know which end a cut-short slide was heading for.
     */
    private float animVelocity;
    private final float animSpeedDp = 350;
    private float animSpeedPx;
    //轨道的偏移量
    private final float offsetDp = 2;
    private float offsetPx;
    private boolean turningOn;

    //是否正在运行动画
    boolean animating;

    //点击事件
    private int pressTimeout;
    //滑动的点击
    private int touchSlop;

    //是否选中按钮
    private boolean checked = false;
    private boolean pendingChecked = false;

    //资源颠倒头
    private boolean reversed = false;

    //防止回调时重入
    private boolean notifying;

    private float downX;
    private float downY;

    //点击任务
    private ClickTask clickTask;
    //当前的滑动任务
    private SlideTask slideTask;
    //父控件
    private ViewParent parentView;

    //状态改变监听
    private OnCheckedChangeListener listener;


    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // readCheckedAttr runs first, while the bounds are still 0 and the bitmaps null, so its
        // setChecked only stores the state; initResources then derives thumbPos and the bitmap
        // from it with the real sizes.
        readCheckedAttr(attrs);
        initResources(context);
    }

    /**
     * 类描述：  触摸完成后触发的事件，定时器间歇动画完成该事件
     * <p/>
     *
     */
    final class SlideTask implements Runnable {
        private final Handler animationHandler;

        public SlideTask() {
            this.animationHandler = new Handler();
        }

        @Override
        public void run() {
            // One frame per run; the task reposts itself every 16 ms (1000 / 60 in integer
            // division) until stepAnimation clears animating at an end.
            stepAnimation();
            if (animating) {
                animationHandler.postDelayed(this, ANIMATION_FRAME_TIME);
            }

        }
    }

    private float toDrawPos(float pos) {
        return pos - thumbWidth / 2;
    }

    private void selectBitmap() {
        // Not reversed: internal true (public off) shows offBitmap and internal false shows
        // onBitmap; reversed swaps the pair.
        if (reversed) {
            currentBitmap = checked ? onBitmap : offBitmap;
        } else {
            currentBitmap = checked ? offBitmap : onBitmap;
        }
    }

    /*
     * 初始化button 显示
    */
    private void initResources(Context context) {
        paint = new Paint();
        // Opaque white (0xFFFFFFFF), so bitmaps draw at full paint alpha. Dimming comes only
        // from the layer alpha in onDraw.
        paint.setColor(Color.WHITE);
        Resources res = context.getResources();
        //点击
        pressTimeout = ViewConfiguration.getPressedStateDuration() + ViewConfiguration.getTapTimeout();
        //滑动
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        trackBitmap = BitmapFactory.decodeResource(res, trackResId);
        onBitmap = BitmapFactory.decodeResource(res, onResId);
        offBitmap = BitmapFactory.decodeResource(res, offResId);
        currentBitmap = onBitmap;
        trackWidth = trackBitmap.getWidth();
        trackHeight = trackBitmap.getHeight();
        // Thumb width and vertical offset come from onBitmap only, so offBitmap is drawn with the
        // same width and offset; e.g. a 60 px track and 40 px thumb give an offset of 10.
        thumbWidth = onBitmap.getWidth();
        thumbOffsetY = (trackHeight - onBitmap.getHeight()) / 2f;
        thumbMinPos = thumbWidth / 2;
        thumbMaxPos = trackWidth - thumbWidth / 2;
        resetThumbPos();
        thumbDrawX = toDrawPos(thumbPos);

        //根据屏幕的密度换算出来
        float density = getResources().getDisplayMetrics().density;
        // Rounds dp to whole pixels: at density 1.5, 350 dp/s becomes (int)(525 + 0.5) = 525 px/s
        // and 2 dp becomes (int)(3 + 0.5) = 3 px.
        animSpeedPx = (int) (animSpeedDp * density + 0.5f);
        offsetPx = (int) (offsetDp * density + 0.5f);
        selectBitmap();
        trackRect = new RectF(0, offsetPx, trackBitmap.getWidth(), trackBitmap.getHeight() + offsetPx);
        srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    private PorterDuffXfermode srcInXfermode;

    // 从view的属性中寻找名为checked的属性
    private void readCheckedAttr(AttributeSet attrs) {
        // Matches any attribute named checked, whatever its namespace; a value other than true
        // (case ignored) parses as false, and with no such attribute pendingChecked stays false.
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if (attrs.getAttributeName(i) != null && attrs.getAttributeName(i).equals("checked")) {
                    pendingChecked = Boolean.parseBoolean(attrs
                            .getAttributeValue(i));
                    break;
                }
            }
        }
        setChecked(pendingChecked);
    }

    //开始动画
    private void startAnimation(boolean start) {
        // start true gives a negative velocity toward thumbMinPos (public off), false a positive
        // one toward thumbMaxPos; the slide starts from the current thumbPos, which after a drag
        // is mid-track.
        animating = true;
        animVelocity = start ? -animSpeedPx : animSpeedPx;
        animPos = thumbPos;
        if (slideTask != null)
            slideTask.animationHandler.removeCallbacks(slideTask);
        slideTask = new SlideTask();
        slideTask.run();
    }

    //根据状态重置button位置
    private float resetThumbPos() {
        thumbPos = checked ? thumbMinPos : thumbMaxPos;

        return thumbPos;
    }

    //重绘
    private void setThumbPos(float pos) {
        thumbPos = pos;
        thumbDrawX = toDrawPos(thumbPos);
        invalidate();
    }

    //通知父控件不要截断事件
    private void requestParentNoIntercept() {
        parentView = getParent();
        if (parentView != null) {
            parentView.requestDisallowInterceptTouchEvent(true);
        }
    }

    // Stops a running slide and applies the state it was heading for.
    private void finishAnimation() {
        // Drops the queued frame and applies the state the slide was heading for at once, so a new
        // touch or click starts from a settled end.
        if (animating) {
            slideTask.animationHandler.removeCallbacks(slideTask);
            clearAnimating();
            setCheckedInner(animVelocity < 0);
        }
    }

    private void clearAnimating() {
        animating = false;
    }

    // 设置button的位置是左还是右
    final void stepAnimation() {
        // 由于动画刷新率是60fps, 所以delta值为1/60 ~= 16/1000
        float delta = animVelocity * ANIMATION_FRAME_TIME / 1000;
        // At density 2 the speed is 700 px/s, so each 16 ms frame moves the thumb 700 * 16 / 1000
        // = 11.2 px.
        animPos += delta;
        // At either end the loop stops, the thumb is pinned there and the matching internal state
        // is posted 10 ms later; until then checked still holds the old value, and finishAnimation
        // does nothing since animating is already false.
        if (animPos <= thumbMinPos) {
            clearAnimating();
            animPos = thumbMinPos;
            setCheckedDelayed(true);
        } else if (animPos >= thumbMaxPos) {
            clearAnimating();
            animPos = thumbMaxPos;
            setCheckedDelayed(false);
        }

        setThumbPos(animPos);
    }

    //更新固定的状态
    private void updatePendingChecked() {
        if (reversed) {
            pendingChecked = checked;
        } else {
            pendingChecked = !checked;
        }
    }

    //根据pendingChecked更新checked
    private void updateCheckedState() {
        if (reversed) {
            checked = pendingChecked;
        } else {
            checked = !pendingChecked;
        }
    }

    /**
     * 延迟操作后，设置button的状态
     */
    private void setCheckedDelayed(final boolean checked) {
        // Posted rather than applied inside the frame, so setCheckedInner and the listener run in
        // their own message about 10 ms after the last frame.
        postDelayed(new DelayedCheckTask(checked), 10);
    }

    private class DelayedCheckTask implements Runnable {
        private final boolean checked;

        public DelayedCheckTask(boolean checked) {
            this.checked = checked;
        }

        @Override
        public void run() {
            setCheckedInner(checked);
        }
    }

    /**
     * 状态改变后，重绘button状态，主要成员的变量的改变，回调用户定义的状态变化监听器
     */
    final void setCheckedInner(boolean isChecked) {
        checked = isChecked;
        thumbPos = resetThumbPos();
        thumbDrawX = toDrawPos(thumbPos);//绘制时根据当前的状态设置Thum显示的位置
        invalidate();
        // Blocks re-entry: if the listener calls setChecked or toggle, the nested call moves the
        // thumb but neither notifies nor picks a bitmap, and the outer selectBitmap then uses the
        // checked value the nested call left.
        if (notifying == false) {
            notifying = true;
            if (listener != null)
                listener.onCheckedChanged(this, isChecked());
            Log.d("SwitchButtonView_N", "status listener isChecked: " + isChecked());
            notifying = false;
            selectBitmap();
        }
    }

    @Override
    public boolean isChecked() {
        // 此时pendingChecked并不一定是最终状态
        updatePendingChecked();
        // Each call rewrites pendingChecked from checked, which is the value toggle later maps
        // back into checked.
        return pendingChecked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Track and thumb are drawn into one layer bounded by trackRect and composited with alpha,
        // so the disabled value 127 (255 / 2 in integer division) dims both together.
        canvas.saveLayerAlpha(trackRect, alpha,
                Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                        | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                        | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        canvas.drawBitmap(trackBitmap, 0, offsetPx, paint);
        canvas.drawBitmap(currentBitmap, thumbDrawX, thumbOffsetY + offsetPx, paint);
        canvas.restore();
    }

    /**
     * 决定控件的大小。
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs: width is the track width and height the track height
        // plus offsetPx above and below, e.g. 60 + 2 * 3 = 66 px.
        int widthSize = (int) trackWidth;
        int heightSize = (int) (trackHeight + 2 * offsetPx);
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float eventX = event.getX();
        float eventY = event.getY();
        float deltax = Math.abs(eventX - downX);
        float deltay = Math.abs(eventY - downY);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                //点击后，通知父控件不要截断点击事件
                requestParentNoIntercept();
                downX = eventX;
                downY = eventY;
                finishAnimation();
                turningOn = !checked;
                //记录点击时刻的位置
                thumbPosAtDown = checked ? thumbMinPos : thumbMaxPos;
                break;

            case MotionEvent.ACTION_MOVE:
                long dTime = event.getEventTime() - event.getDownTime();
                // 此时改变圆形滑块thumb的位置
                thumbPos = thumbPosAtDown + event.getX() - downX;
                // 越过中线时,为打开状态
                turningOn = (thumbPos > (thumbMinPos + ((thumbMaxPos - thumbMinPos) / 2.0f)));
                // With bounds 20 and 80 the midpoint is 50: a drag of +35 from 20 gives 55, so
                // turningOn is true; positions beyond a bound are clamped and force that end's
                // result.
                if (thumbPos >= thumbMaxPos) {
                    thumbPos = thumbMaxPos;
                    turningOn = true;
                }
                if (thumbPos <= thumbMinPos) {
                    thumbPos = thumbMinPos;
                    turningOn = false;
                }
                thumbDrawX = toDrawPos(thumbPos);
                Log.d("SwitchButtonView_N", "  mBtnPos:  " + thumbPos + "  mBtnInitPos:  " + thumbPosAtDown + "  getX:  " + event.getX() +
                        "  mFirstDownX:  " + downX + "  mRealPos:  " + thumbDrawX + " mTurningOn :  " + turningOn);
                break;

            case MotionEvent.ACTION_UP:
                // A tap moves less than touchSlop on both axes and lasts less than pressTimeout,
                // the pressed-state duration plus the tap timeout; it toggles through the posted
                // ClickTask, or directly when post returns false.
                long eventTime = event.getEventTime() - event.getDownTime();
                // 未滑动并且时间较短则视为点击
                if (deltay < touchSlop && deltax < touchSlop
                        && eventTime < pressTimeout) {
                    if (clickTask == null)
                        clickTask = new ClickTask();
                    if (!post(clickTask))
                        performClick();
                } else {
                    // Anything else is a drag and settles at the end turningOn chose: true slides
                    // toward thumbMaxPos (public on), false toward thumbMinPos.
                    startAnimation(turningOn == true ? false : true);
                }
                break;

            default:
                break;
        }
        invalidate();
        // Events are processed either way, but while disabled the false result for ACTION_DOWN
        // keeps the rest of the gesture from being delivered here.
        return isEnabled();
    }

    //执行点击操作，保持点当前操作状态与上一次操作完被执行后状态要不同
    @Override
    public boolean performClick() {
        // Settling first means startAnimation(!checked) heads for the end opposite the settled
        // internal state.
        finishAnimation();
        startAnimation(!checked);
        return true;
    }

    /*
      * 点击后执行的操作，发送一个正在运行的button
     */
    private class ClickTask implements Runnable {
        @Override
        public void run() {
            if (!isPressed()) {
                performClick();
            }
        }
    }

    // 提供接口给调用者
    @Override
    public void setChecked(boolean isChecked) {
        // Takes the public value and maps it to internal checked; the thumb jumps without a slide,
        // and the listener is notified even when the value did not change.
        pendingChecked = isChecked;
        updateCheckedState();
        setCheckedInner(checked);
    }

    // 也能控制button透明度的enabled
    @Override
    public void setEnabled(boolean enabled) {
        alpha = enabled ? maxAlpha : (maxAlpha / 2);
        super.setEnabled(enabled);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void toggle() {
        // Rebuilds checked from pendingChecked, then applies the opposite at once, without a
        // slide.
        updateCheckedState();
        setCheckedInner(!checked);
    }

}
