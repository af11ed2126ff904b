/*
 * A RelativeLayout that draws all its children rotated about its center by an angle the user
 * changes by dragging. onInterceptTouchEvent takes over once a move happens; onTouchEvent then
 * adds up angle changes, reports the degree on each applied move and reports direction and
 * progress when the finger lifts. setProgress does the reverse and turns a progress value into a
 * rotation. COLOR mode sweeps 360 degrees, and WHITE mode sweeps 180 degrees with a 90-degree
 * offset.
 */
package com.cydalin.ui.device.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class ColorRotateView extends RelativeLayout {

    /**
     * Chooses sweepRange and whether getDegree and setProgress add the 90-degree offset and fold
     * the result.
     */
    public static enum Mode{
        COLOR,//色环
        WHITE//白光
    }

    private Mode mode;

    /**
     * With Circlr the reported degree is 360 minus the normalized rotation; this class only ever
     * sets Circlr.
     */
    public static enum MoveType{
        Pointer,//指针
        Circlr //圈
    }

    public interface ProgressChangeListener{
        void onDegreeChanged(float degree);
        void onDirectionChanged(int direct,int progress);
    }

    /**
     * Total rotation in degrees, not wrapped; getDegree brings it into range.
     */
    private float rotation;

    private Point2 currentPoint = new Point2();
    private Point2 lastPoint = new Point2();
    private Point2 center = new Point2();
    private Scroller scroller;
    private float downRotation;
    boolean rotateEnabled;

    /**
     * 0 when idle, 1 while a rotation gesture is in progress.
     */
    private int touchState = 0;

    private Matrix matrix;
    private boolean moved = false;

    private ProgressChangeListener progressListener;

    private int minProgress=0;
    private int maxProgress = 360;
    private float sweepRange = 360;

    private MoveType moveType = MoveType.Circlr;

    public ColorRotateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public ColorRotateView(Context context) {
        this(context, null, 0);

    }

    public ColorRotateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mode = Mode.COLOR;
        rotateEnabled =true;

        moveType=MoveType.Circlr;
        scroller = new Scroller(context);
        matrix = new Matrix();
        int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        Paint paint = new Paint();
    }

    /**
     * The canvas is saved and restored around each child, so every child is rotated about the
     * center by the same angle and not by the angles added up so far.
     */
    public void drawRotatedChild(Canvas canvas, int drawIndex, long drawingTime) {
        float rotation = this.rotation;
        View child = getChildAt(drawIndex);
        child.setVisibility(View.VISIBLE);
        Matrix matrix = this.matrix;
        canvas.save();
        matrix.reset();
        matrix.postRotate(rotation, this.center.x, this.center.y);
        canvas.concat(matrix);
        drawChild(canvas, child, drawingTime);
        canvas.restore();
    }
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The center is recomputed on every draw, and angleDelta uses it, so touch angles are
        // measured from the center of the last drawn frame.
        center.x = getWidth() / 2;
        center.y= getHeight() / 2;
        long drawingTime = getDrawingTime();
        for (int i = 0, count = getChildCount(); i < count; i++) {
            drawRotatedChild(canvas, i, drawingTime);
        }
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When rotation is disabled, every event is intercepted and onTouchEvent consumes it
        // without rotating, so children get no touches.
        if (!rotateEnabled){
            return true;
        }
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_MOVE && this.touchState != 0) {
            return true;
        }
        float x = ev.getX();
        float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // ACTION_DOWN records the starting rotation for notifyProgress and the start point
                // for the first delta; any later move is intercepted.
                downRotation = rotation;
                lastPoint.x = x;
                lastPoint.y = y;
                moved = false;
                this.touchState = scroller.isFinished() ? 0 : 1;
                break;
            case MotionEvent.ACTION_MOVE:
                return true;
            case MotionEvent.ACTION_CANCEL:
                this.touchState = 0;
                break;
            case MotionEvent.ACTION_UP:
                this.touchState = 0;
                break;
        }
        return this.touchState != 0;
    }

    private float angleDelta(Point2 center, Point2 p1, Point2 p2) {
        // atan gives angles from −90 to 90, so the difference is folded back into that range; for
        // example 80 to −85 gives −165, which becomes 15.
        float a1 = angleBetween(center, p2) - angleBetween(center, p1);
        if (a1 > 90) {
            a1 -= 180;
        } else if (a1 < -90) {
            a1 += 180;
        }
        return a1;
    }

    private float angleBetween(Point2 center, Point2 p) {
        float r;
        float y = p.y - center.y;
        float x = p.x - center.x;
        // A vertical offset would divide by zero, so it is set directly to 90 or −90.
        if (x == 0) {
            if(y>0) r = 90; else r = -90;
        } else {
            r = (float) Math.toDegrees(Math.atan(y / x));
        }
        return r;
    }

    static class Point2 {

        public float x;

        public float y;
    }


    private void notifyDegree(){
        if (progressListener!=null){
            float degree = getDegree();
            progressListener.onDegreeChanged(degree);
        }
    }

    private void notifyProgress(){
        if (progressListener!=null){
            float degree = getDegree();
            // Example: WHITE mode with range 0 to 100 and degree 90 gives 90 × 100 / 180 = 50.
            int progress = (int) (degree * (maxProgress - minProgress) / sweepRange + minProgress);

            int direction;

            // Compares the current rotation with the rotation at ACTION_DOWN: 0 when it decreased,
            // 1 when it increased or did not change.
            if (rotation-downRotation<0){
                direction=0;
            }else {
                direction = 1;
            }

            progressListener.onDirectionChanged(direction,progress);
        }
    }

    private float getDegree() {
        // Example: WHITE with rotation 0 gives 90, then 270 after the Circlr flip, then 90 after
        // the fold; COLOR with rotation −30 gives 330, then 30.
        float degree = this.rotation;
        if(mode == Mode.WHITE){
            degree +=90;
        }
        float degree1 = degree % 360;
        if (degree1 < 0) {
            degree1 += 360;
        }
        if (moveType == MoveType.Circlr){
            degree1 = 360 - degree1;
        }
        if (mode == Mode.WHITE && degree1>180)
        {
            degree1 = 360 - degree1;
        }

        return degree1;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!rotateEnabled){
            return true;
        }
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastPoint.x;
                float dy = y - lastPoint.y;
                // Moves of 2 pixels or less on both axes are ignored, and the first applied step
                // needs more than 1 degree; after that any delta is applied, and lastPoint only
                // advances when a step is applied.
                if (Math.abs(dx) > 2 || Math.abs(dy) > 2) {
                    currentPoint.x = x;
                    currentPoint.y = y;
                    float proDegree = angleDelta(center,lastPoint,currentPoint);
                    if (moved || Math.abs(proDegree) > 1) {
                        moved = true;
                        rotation += proDegree;
                        touchState = 1;
                        notifyDegree();
                        invalidate();
                        lastPoint.x = x;
                        lastPoint.y = y;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Progress and direction are reported once per gesture, when the finger lifts.
                notifyProgress();
                touchState = 0;

                break;
            case MotionEvent.ACTION_CANCEL:
                touchState = 0;
                break;
        }
        return true;



    }

    public void setMode(Mode mode)
    {
        // Switching mode resets rotation to 0; sweepRange is set on every call.
        if (this.mode != mode) {
            this.mode = mode;
            this.rotation = 0;
        }
        if (mode == Mode.COLOR){
            sweepRange = 360;
        }else {
            sweepRange = 180;
        }
    }

    public void setProgress(int progress){
        // Inverse of getDegree; for example COLOR with range 0 to 360 and progress 90 gives 360 −
        // 90 = 270, and getDegree(270) returns 90.
        float degree  = (progress-minProgress)*sweepRange/(maxProgress-minProgress);
        if(Mode.WHITE == mode){
            degree +=90;
        }
        //不是正向移动就取反
        if(moveType == MoveType.Circlr){
            degree = 360-degree;
        }
        //切换到白光调解的时候，当前的状态是逆序切换，需要额外处理
        if(Mode.WHITE == mode){
            float curDegree =  rotation%360;
            if (curDegree<0){
                curDegree += 360;
            }
            //在逆序的时候为true，在正序的时候为false
            boolean is_in_run2 = curDegree > 90 && curDegree < 270;

            //正序、逆序状态是一致的，不需要处理；正序、逆序状态不一致，需要处理
            if(moveType == MoveType.Circlr && is_in_run2 == false || moveType != MoveType.Circlr && is_in_run2){
                // Example: WHITE with range 0 to 100, progress 50 and current rotation 0 gives
                // 180, then 540 − 180 = 360, and getDegree(360) returns 90, which maps back to 50.
                degree = 540 - degree;
            }
        }
        rotation = degree;
        notifyDegree();
        postInvalidate();
    }

    public void setProgressChangeListener(ProgressChangeListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * setProgress divides by max − min, so the two must differ.
     */
    public void setRange(int min,int max){
        minProgress = min;
        maxProgress = max;
    }

    public void setRotateEnable(boolean enable){
        // Turning this off also stops touches from reaching the children.
        this.rotateEnabled = enable;
    }
}
