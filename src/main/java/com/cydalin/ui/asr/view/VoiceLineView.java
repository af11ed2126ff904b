/*
 * Animates a voice level, either as scrolling bars (mode 1) or as two layered sine waves (any
 * other mode). onDraw draws one frame for the chosen mode and, while autoInvalidate is true,
 * schedules the next frame, so the view keeps animating once it is drawn. setVolume raises
 * targetHeight when the volume passes a threshold. Each frame then grows barHeight toward that
 * target and afterwards shrinks it again, and both modes use barHeight as their amplitude. stop
 * drops the height but does not stop redraws.
 */
package com.cydalin.ui.asr.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * @description : 声音可视化view
 */
public class VoiceLineView extends View {
    // 设置的颜色,包含波形背景颜色
    private int lineColor = 0xff000000;
    // 设置view 的模式（1 为矩形条，其他为波纹）
    private int mode;
    //线条密度
    private int lineDensity = 4;
    //声音最大值
    private float maxVolume = 100;
    // 当前相位
    private float phase = 0;
    // 是否处于增长模式
    private boolean volumeActive = false;
    // 线的幅度
    private float waveAmplitude = 1f;
    /**
     * Current bar or wave height in pixels. In bar mode, 10 is the resting value, and at 10 a bar
     * is drawn only barThickness tall.
     */
    private float barHeight = 10;
    private float targetHeight = 1f;

    /**
     * Horizontal canvas translation for bar mode. It grows by 6 every bar frame and is never
     * reset.
     */
    private long scrollOffset = 50;
    private float barWidth = 25;
    private float barGap = 5;
    private float barThickness = 4;

    private Paint paint;
    private List<Rect> rects;

    // 波纹配置
    // 规定刷新时间
    private long lastFrameTime = 0;
    private int frameInterval = 90;// 器件间隔刷新的毫秒
    /**
     * Created only in wave mode. It stays null in bar mode, where drawWaves is never called.
     */
    List<Path> wavePaths = null;

    //是否自动刷新
    private boolean autoInvalidate = true;

    public VoiceLineView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public VoiceLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.voiceView);
        mode = typedArray.getInt(R.styleable.voiceView_vlv_k_mode, 0);
        lineColor = typedArray.getColor(R.styleable.voiceView_vlv_l_line_color, 0xff000000);
        maxVolume = typedArray.getFloat(R.styleable.voiceView_vlv_d_max_volume, 100);
        lineDensity = typedArray.getInt(R.styleable.voiceView_vlv_j_line_density, 4);
        if (mode == 1) {
            barWidth = typedArray.getDimension(R.styleable.voiceView_vlv_i_bar_width, 25);
            barGap = typedArray.getDimension(R.styleable.voiceView_vlv_h_bar_gap, 5);
            barThickness = typedArray.getDimension(R.styleable.voiceView_vlv_g_bar_thickness, 4);
        } else {
            typedArray.getColor(R.styleable.voiceView_vlv_e_middle_line_color, 0xff000000);
            typedArray.getDimension(R.styleable.voiceView_vlv_f_middle_line_height, 4);
            frameInterval = typedArray.getInt(R.styleable.voiceView_vlv_b_frame_interval, 90);
            typedArray.getDimension(R.styleable.voiceView_vlv_c_sensibility, 3);
            typedArray.getInt(R.styleable.voiceView_vlv_a_fineness, 1);
            wavePaths = new ArrayList<>(2);
            for(int i=0; i < 2; i++) {
                wavePaths.add(new Path());
            }
        }

        typedArray.recycle();
    }

    /**
     * A bar is added only when the offset is within 6 px past a multiple of barWidth plus barGap.
     * Since the offset moves 6 per frame, this happens about once per period: with width 25 and
     * gap 5 the period is 30, so offsets 62, 92, 122 each add a bar, once every 5 frames.
     */
    private void drawBars(Canvas canvas) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(lineColor);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2f);
        }
        if (rects == null) {
            rects = new LinkedList<>();
        }
        //创建新的矩形
        if (scrollOffset % (int) (barGap + barWidth) < 6) {
            // Coordinates are taken before the translate. After translating by scrollOffset, left
            // becomes -barWidth-10 plus a remainder under 6, so each bar starts just off the left
            // edge and then moves right 6 px per frame. Its height is barThickness plus barHeight,
            // centred vertically, except at the resting height 10.
            Rect rect = new Rect((int) (-barWidth - 10 - scrollOffset + scrollOffset % (int) (barGap + barWidth)), (int) (getHeight() / 2 - barThickness / 2f - (barHeight == 10 ? 0 : barHeight / 2f)),
                    (int) (-10L - scrollOffset + scrollOffset % (int) (barGap + barWidth)), (int) (getHeight() / 2 + barThickness / 2f + (barHeight == 10 ? 0 : barHeight / 2f)));
            // Keeps about as many bars as fit across the width plus two, dropping the oldest
            // first; that is the one furthest right.
            if (rects.size() > getWidth() / (barGap + barWidth) + 2) {
                rects.remove(0);
            }
            rects.add(rect);
        }
        //移动画布
        canvas.translate(scrollOffset, 0);
        //draw bars
        for (int i = rects.size() - 1; i >= 0; i--) {
            canvas.drawRect(rects.get(i), paint);
        }
        // State advances after drawing, so a setVolume call shows from the next frame on.
        stepBars();
    }

    private Paint secondPaint;

    /**
     * updateWave first advances phase and height, at most once per frameInterval ms. Both paths
     * are then rebuilt from the right edge to the left in 10 px steps.
     */
    private void drawWaves(Canvas canvas) {
        updateWave();
        if (paint == null) {//控制点：粗
            paint = new Paint();
            paint.setColor(lineColor);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ResourceUtils.getDimension(R.dimen.asr_voice_anim_line_1));
            secondPaint = new Paint();
            secondPaint.setColor(lineColor);
            secondPaint.setAntiAlias(true);
            secondPaint.setStyle(Paint.Style.STROKE);
            secondPaint.setStrokeWidth(ResourceUtils.getDimension(R.dimen.asr_voice_anim_line_2));
            secondPaint.setAlpha(0x66);
        }

        canvas.save();

        int mid = getHeight() / 2;
        // reset paths
        for (int i = 0; i < wavePaths.size(); i++) {
            wavePaths.get(i).reset();
            wavePaths.get(i).moveTo(getWidth(), getHeight() / 2);
        }
        for (float i = getWidth() - 1; i >= 0; i -= 10) {
            // The envelope 4h·x/w·(1−x/w) is zero at both edges and equals barHeight at the
            // centre: with w 400 and h 20, x 200 gives 20 and x 100 gives 15.
            waveAmplitude =   4 * barHeight * i / getWidth( )
                    -  4 * barHeight * i * i / getWidth() / getWidth();
            for (int j = 1; j <= wavePaths.size(); j++) {
                float y = waveAmplitude * (float) Math.sin((i * 0.4 - Math.pow(1.22, Math.pow(j, 4.4))) * Math.PI / 180 - phase);
                // The scale j^4.4·2/20 − 15/20 gives about −0.65 for path 1 (inverted) and about
                // 1.36 for path 2, so the two curves differ in size and direction.
                wavePaths.get(j - 1).lineTo(i, (float) (Math.pow(j, 4.4) * 2.0 * y / 20.0 - y * 15 / 20.0f + mid));
            }
        }
        for (int i = 0; i < wavePaths.size(); i++) {
            // The last path is drawn with paint; the earlier ones use secondPaint at alpha 0x66,
            // about 40% opacity.
            if (i == wavePaths.size() - 1) {
                canvas.drawPath(wavePaths.get(i), paint);
            } else {
                canvas.drawPath(wavePaths.get(i), secondPaint);
            }
        }

        canvas.restore();
    }


    /**
     * The first call always advances. Later calls advance only after more than frameInterval ms;
     * otherwise phase and height stay unchanged.
     */
    private void updateWave() {
        //更新相位和波纹高度
        if (lastFrameTime == 0) {
            lastFrameTime = System.currentTimeMillis();
            phase += 1.5;
        } else if (System.currentTimeMillis() - lastFrameTime > frameInterval) {
            lastFrameTime = System.currentTimeMillis();
            phase += 1.5;
        } else {
            return;
        }
        //在增长模式下
        if (barHeight < targetHeight && volumeActive) {
            // Height grows by a thirtieth of the view height, using integer division, so a view
            // under 30 px tall never grows. Once the target is reached or volumeActive is false,
            // growth stops until the next setVolume.
            barHeight += (getHeight() / 30);
        } else {
            volumeActive = false;
            // In wave mode the floor is 3 px, and any height of 10 or less drops straight to it.
            if (barHeight <= 10) {
                barHeight = 3;
            } else {
                if (barHeight < getHeight() / 30) {
                    barHeight -= (getHeight() / 30 / 2);
                } else {
                    barHeight -= (getHeight() / 30);
                }
            }
        }
    }

    private void stepBars() {

        scrollOffset += 6;
        //在增长模式下
        if (barHeight < targetHeight && volumeActive) {
            barHeight += (getHeight() / 30);
        } else {
            volumeActive = false;
            // In bar mode, any height of 20 or less snaps back to the resting 10.
            if (barHeight <= 20) {
                barHeight = 10;
            } else {
                if (barHeight < getHeight() / 30) {
                    barHeight -= (getHeight() / 30 / 2);
                } else {
                    barHeight -= (getHeight() / 30);
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mode == 1) {
            drawBars(canvas);
        } else {
            drawWaves(canvas);
        }
        if (autoInvalidate) {
            refresh();
        }
    }

    public void refresh() {
        if (mode == 1) {
            // Bar mode redraws at most once every 30 ms. Wave mode redraws at once and relies on
            // frameInterval in updateWave to pace the motion.
            this.postInvalidateDelayed(30);
        } else {
            this.invalidate();
        }

    }

    public void setVolume(int volume) {
        //控制点：只有超过指定的音量才有动画
        if (volume > maxVolume * lineDensity / 25.0f) {
            volumeActive = true;
            // At maxVolume the target is half the view height: a 200 px view at volume 50 targets
            // 50 px.
            targetHeight = getHeight() * volume / 2 / maxVolume;

        }
    }

    public void stop() {
        // Zero is below both floors, so the next update sets it to 3 in wave mode or 10 in bar
        // mode.
        barHeight = 0;
        volumeActive = false;
    }
}
