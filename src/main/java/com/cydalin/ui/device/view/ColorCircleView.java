/*
 * Draws one stroked circle whose color comes from an angle. setColor maps the angle to a position
 * along the active color array, linearly interpolates each ARGB channel between the two nearest
 * entries, and redraws. setColorMode only switches the array, and the drawn color changes at the
 * next setColor.
 */
package com.cydalin.ui.device.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ColorCircleView extends View {

    Paint paint = null ;
    /**
     * The first and last entries are equal, so 0 and 360 degrees give the same color.
     */
    static private final int[] HUE_COLORS = new int[] { Color.RED, Color.YELLOW,
            Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED };
    static private final int[] GRAYSCALE_COLORS = new int[] { 0xffe3e9ff, 0xfffcf8ff, 0xfffff4ed, 0xffffead3, 0xffffddb4, 0xffffcb8d, 0xffffb25b, 0xffff8d0b,0xffffb25b,0xffffcb8d
            ,0xffffddb4 ,0xffffead3 ,0xfffff4ed,0xfffcf8ff, 0xffe3e9ff };

    private int[] colors = HUE_COLORS;
    private int color;

    public ColorCircleView(Context context) {
        this(context, null);
    }
    public ColorCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public ColorCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        // Starts with the first entry of the hue array.
        color = colors[0];
    }

    private int interpolate(int c1, int c2, float l) {
        // Linear blend of one channel, rounded, with l from 0 up to but not including 1.
        return c1 + Math.round(l * (c2 - c1));
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Stroke width scales with view width; for a width of 720 it is 10 pixels, and the radius
        // is 360 × 0.34 − 5 = 117.4.
        float paintWidth = getWidth()*10.0f/720;

        float rad = ((float)(getWidth()/2)*0.34f) - paintWidth/2;

        paint.setStrokeWidth(paintWidth);

        paint.setColor(color);
        canvas.drawCircle(getWidth()/2, getHeight()/2, rad, paint);
    }


    private int hueToColor(float degree) {
        // One turn is added to angles between −360 and 0; anything lower stays negative and
        // returns the first color. Example with the hue array: 90 degrees gives f = 0.25 and dx =
        // 1.5, so i = 1 and l = 0.5, which is halfway between YELLOW and GREEN.
        float f = (float) (degree / 360.0);
        if (f < 0f) {
            f += 1f;
        }
        if (f <= 0) {
            return colors[0];
        }
        if (f >= 1) {
            return colors[colors.length - 1];
        }
        int minc, maxc;
        float dx = f * (colors.length -1);
        int i = (int) dx;
        minc = colors[i];
        maxc = colors[i + 1];
        float l = dx - i;
        int a1 = Color.alpha(minc);
        int a2 = Color.alpha(maxc);
        int a = interpolate(a1, a2, l);
        int r1 = Color.red(minc);
        int r2 = Color.red(maxc);
        int r = interpolate(r1, r2, l);
        int g1 = Color.green(minc);
        int g2 = Color.green(maxc);
        int g = interpolate(g1, g2, l);
        int b1 = Color.blue(minc);
        int b2 = Color.blue(maxc);
        int b = interpolate(b1, b2, l);

        return Color.argb(a, r, g, b);
    }

    public void setColor(float degree) {
        color = hueToColor(degree);

        invalidate();
    }

    public void setColorMode(boolean isColorMode){
        if (isColorMode){
            colors = HUE_COLORS;
        }else {
            // The stored color is not recomputed, so the circle keeps its old color until the next
            // setColor.
            colors = GRAYSCALE_COLORS;
        }
    }
}
