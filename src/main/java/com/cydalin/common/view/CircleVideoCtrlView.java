/*
 * Round direction pad drawn from a compass image. onDraw records the view's center and diameter in
 * screen coordinates. A touch-down on an opaque pixel of the compass bitmap becomes TOP, BOTTOM,
 * LEFT or RIGHT in selectDirection, which swaps in the matching highlighted background. Touch-up
 * or cancel restores the plain background. Each handled action also posts a message to
 * CircleVideoHandler: 0 on down, 2 on move, 1 on up and 3 on cancel.
 */
package com.cydalin.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.cydalin.common.util.Logger;
import com.cydalin.ehouse.R;

/**
 * 圆形视角调整的View
 */
public class CircleVideoCtrlView extends ImageView {

    private Bitmap bitmap;

    /* 当前状态 */
    int state = 0;
    boolean pressed = false;

    PositionClickListener positionListener;

    private float centerX;
    private float centerY;
    private float diameter;

    Direction direction;

    private Handler handler = new CircleVideoHandler(this);


    public CircleVideoCtrlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    /**
     * The bitmap used for hit-testing is the same compass drawable that is set as the background,
     * read as a BitmapDrawable.
     */
    private void initBackground() {
        setBackgroundResource(R.drawable.live_type1_compass);
        Resources res = getResources();
        Drawable drawable = res.getDrawable(R.drawable.live_type1_compass);
        bitmap = ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * 处理方向
     * @param px 触屏点x轴坐标
     * @param py 触屏点y轴坐标
     */
    private void selectDirection(float px, float py) {
        // The two diagonals through the center split the pad. With the center at (200, 300) and a
        // diameter of 200, a touch at (250, 220) is 50 right of center and above 300 - 50 = 250,
        // so TOP. A touch at (250, 280) lies between 250 and 350, so RIGHT. Screen y grows
        // downward, so a smaller py is higher.
        if (centerX < px && px <= centerX + (diameter / 2)) {
            if (py < (centerY - (px - centerX))) {
                direction = Direction.TOP;
            } else if (py > (centerY + (px - centerX))) {
                direction = Direction.BOTTOM;
            } else {
                direction = Direction.RIGHT;
            }

        } else if (centerX > px && px >= centerX - (diameter / 2)) {
            if (py < (centerY - (centerX - px))) {
                direction = Direction.TOP;
            } else if (py > (centerY + (centerX - px))) {
                direction = Direction.BOTTOM;
            } else {
                direction = Direction.LEFT;
            }
        }

        Logger.debug("CircleViewTest", "" + direction);

        // A touch exactly on the center column, or farther than the radius to either side, matches
        // neither branch. It leaves direction as it was, which is null only before the first hit.
        if (direction == null) {
            return;
        }

        int resId;
        switch (direction) {
            case TOP:
                resId = R.drawable.live_type1_compass_touch_up;
                break;
            case BOTTOM:
                resId = R.drawable.live_type1_compass__touch_down;
                break;
            case LEFT:
                resId = R.drawable.live_type1_compass_touch;
                break;
            case RIGHT:
                resId = R.drawable.live_type1_compass_touch_left;
                break;
            default:
                resId = R.drawable.live_type1_compass_touch;
                break;
        }

        setBackgroundResource(resId);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] location = new int[2];
        getLocationOnScreen(location);
        // getRawX and getRawY in onTouchEvent are screen coordinates, so the center is kept on
        // screen too. The width serves as the diameter, and selectDirection gets real values only
        // after the first draw.
        diameter = getWidth();
        centerX = location[0] + diameter / 2;
        centerY = location[1] + diameter / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP: {
                handler.sendEmptyMessage(1);
                setBackgroundResource(R.drawable.live_type1_compass);
            }
            break;
            case MotionEvent.ACTION_CANCEL: {
                handler.sendEmptyMessage(3);
                setBackgroundResource(R.drawable.live_type1_compass);
            }
            break;
            case MotionEvent.ACTION_DOWN: {
                handler.sendEmptyMessage(0);
                // getX and getY are view-local and index straight into the compass bitmap, so
                // touches on its transparent corners outside the circle pick no direction.
                if (bitmap.getPixel((int) event.getX(), (int) event.getY()) != Color.TRANSPARENT) {
                    selectDirection(event.getRawX(), event.getRawY());
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                handler.sendEmptyMessage(2);
            }
            break;
        }
        // Returning true for every action keeps the whole gesture coming to this view, so MOVE and
        // UP events arrive after DOWN.
        return true;
    }


    /**
     * 方向监听器
     *
     * @param positionListener 监听器
     */
    public void setPositionClickedListener(PositionClickListener positionListener) {
        this.positionListener = positionListener;
    }
}
