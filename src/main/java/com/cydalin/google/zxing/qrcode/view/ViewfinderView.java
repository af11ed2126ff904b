/*
 * Draws a scanning overlay: a mask around the framing rectangle that a CameraManager supplies, and
 * inside that rectangle either a result bitmap or corner marks, a border, a moving scan line and a
 * hint text. The constructor reads the colors, the scan line drawable and the hint from XML
 * attributes. onDraw draws nothing until setCameraManager has been called and the manager returns
 * a frame. While no result bitmap is set, each draw moves the scan line forward and schedules the
 * next redraw, which forms an animation loop.
 */
package com.cydalin.google.zxing.qrcode.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import app.lib.qrcode.scan.core.camera.CameraManager;

import com.cydalin.spotmau.core.R;

/**
 * 二维码取景框视图（界面元素），包括边框，扫描线
 */
public final class ViewfinderView extends View {

    /**
     * 屏幕密度
     */
    private static float density;

    /**
     * 取景框水印文字
     */
    String scanHint = "";

    private int hintColor;

    /**
     * 取景框边角线颜色
     */
    private int cornerColor;

    /**
     * 取景框边线颜色
     */
    private int frameBorderColor;

    /**
     * 扫描线图标
     */
    private int scanLineResId;

    /**
     * 扫描结果图
     */
    private Bitmap resultBitmap;

    /**
     * 取景框外的背景颜色
     */
    private final int maskColor;

    /**
     * 扫描成功的背景颜色
     */
    private final int resultColor;

    /**
     * 画笔
     */
    private Paint paint;

    /**
     * 取景框边角线长度
     */
    private int cornerLength;

    /**
     * 扫描线，往下逐渐加，到底又移到顶
     */
    private int scanLineY;

    /**
     * 是否开始绘制扫描线
     */
    boolean scanStarted = false;

    private BitmapDrawable scanLineDrawable;

    /**
     *  // This constructor is used when the class is built from an XML resource.
     * @param context activity
     * @param attrs styles
     */
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 初始化类变量
        density = context.getResources().getDisplayMetrics().density;
        // The corner arm length scales with density, so at density 2.0 the arms are 40 px long,
        // while their thickness stays a fixed 10 px.
        cornerLength = (int) (20 * density);
        paint = new Paint();

        // 初始化资源变量
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        resultColor = resources.getColor(R.color.result_view);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Zxing);
        scanHint = ta.getString(R.styleable.Zxing_scan_hint);
        if (null == scanHint) {
            scanHint = "";
        }
        scanLineResId = ta.getResourceId(R.styleable.Zxing_scan_line, R.drawable.qrcode_scan_line);
        cornerColor = ta.getColor(R.styleable.Zxing_scan_frame_corner_color, 0xFF00FF00);
        frameBorderColor = ta.getColor(R.styleable.Zxing_scan_frame_border_color, 0xFFFFFFFF);
        hintColor = ta.getColor(R.styleable.Zxing_scan_hint_color, 0xFF00FF00);
        ta.recycle();
    }

    /**
     * 清除扫描结果
     */
    public void clearResultBitmap() {
        // The field is cleared before the old bitmap is recycled. The next onDraw, triggered by
        // invalidate, then sees null and goes back to the animated branch.
        Bitmap tmp = resultBitmap;
        resultBitmap = null;
        if (null != tmp) {
            tmp.recycle();
        }
        invalidate();
    }

    /**
     * 绘制分为几个区域，取景框外，取景框内（包括扫描线）
     *
     * @param canvas 画布
     */
    @Override
    public void onDraw(Canvas canvas) {
        // 取景框显示管理对象
        CameraManager cameraManager = this.cameraManager;
        if (null == cameraManager) {
            return;
        }

        //如果有了摄像头取景框
        Rect frame = cameraManager.getFramingRect();
        if (null == frame) {
            return;
        }

        // The first draw that has a frame puts the scan line at the frame's top edge.
        if (!this.scanStarted) {
            this.scanStarted = true;
            this.scanLineY = frame.top;
            int mHeight = frame.bottom;
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // 阻隔层
        // Draw the exterior (i.e. outside the scan rectangle)
        paint.setColor(null != resultBitmap ? resultColor : maskColor);
        // Four rectangles cover everything outside the frame: a top strip, a left and a right side
        // level with the frame, and a bottom strip. They use the result color while a result
        // bitmap is shown and the mask color otherwise.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        // 取景框
        if (null != resultBitmap) {
            paint.setAlpha(255);
            canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
        } else {
            // 绘制外部角标
            paint.setColor(cornerColor);
            // Each corner is two overlapping rectangles, one horizontal arm and one vertical arm,
            // each cornerLength long and 10 px thick.
            canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + 10, paint);
            canvas.drawRect(frame.left, frame.top, frame.left + 10, frame.top + cornerLength, paint);

            canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + 10, paint);
            canvas.drawRect(frame.right - 10, frame.top, frame.right, frame.top + cornerLength, paint);

            canvas.drawRect(frame.left, frame.bottom - 10, frame.left + cornerLength, frame.bottom, paint);
            canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + 10, frame.bottom, paint);

            canvas.drawRect(frame.right - cornerLength, frame.bottom - 10, frame.right, frame.bottom, paint);
            canvas.drawRect(frame.right - 10, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

            // 绘制内部边框边
            paint.setColor(frameBorderColor);
            // The 5 px border lines fill only the span between the corner arms, so they do not run
            // over the corner marks.
            canvas.drawRect(frame.left, frame.top + cornerLength, frame.left + 5, frame.bottom - cornerLength, paint);
            canvas.drawRect(frame.left + cornerLength, frame.top, frame.right - cornerLength, frame.top + 5, paint);
            canvas.drawRect(frame.right - 5, frame.top + cornerLength, frame.right, frame.bottom - cornerLength, paint);
            canvas.drawRect(frame.left + cornerLength, frame.bottom - 5, frame.right - cornerLength, frame.bottom, paint);

            // The line moves 5 px per draw and jumps back to the top once it reaches the bottom.
            // For a frame from y 100 to 400 that is 60 steps per sweep, which takes at least 600
            // ms with the 10 ms redraw delay.
            scanLineY += 5;
            if (this.scanLineY >= frame.bottom) {
                scanLineY = frame.top;
            }

            // 绘制扫描线
            Rect scanRect = new Rect();
            scanRect.left = frame.left;
            scanRect.right = frame.right;
            scanRect.top = this.scanLineY;
            scanRect.bottom = this.scanLineY + 18;
            if (null == scanLineDrawable) {
                scanLineDrawable = (BitmapDrawable) getResources().getDrawable(scanLineResId);
            }
            canvas.drawBitmap(scanLineDrawable.getBitmap(), null, scanRect, paint);

            // 绘制扫描提示语
            TextPaint textPaint = new TextPaint();
            textPaint.setColor(hintColor);
            // The text size and the offset scale with density, so at density 3.0 the hint is 48 px
            // high and starts 75 px below the frame bottom.
            textPaint.setTextSize(16 * density);

            float cx = width / 2;
            float cy = frame.bottom + 25 * density;

            textPaint.setTextAlign(Paint.Align.CENTER);
            // The layout wraps the hint at the view width. The translation to cx, cy then moves
            // its origin to the middle of the view horizontally and just below the frame.
            StaticLayout staticLayout = new StaticLayout(scanHint, textPaint, width,
                    Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
            canvas.translate(cx, cy);
            staticLayout.draw(canvas);

            // Request another update, but only repaint the area inside the frame,
            // not the entire viewfinder mask.
            postInvalidateDelayed(10, frame.left, frame.top, frame.right, frame.bottom);
        }
    }

    private CameraManager cameraManager;

    /**
     * Until a manager is set here, onDraw returns at once and draws nothing.
     */
    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    public void setScanHint(String scanHint) {
        this.scanHint = scanHint;
    }
}
