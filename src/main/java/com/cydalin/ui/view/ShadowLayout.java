/*
 * Lays out its children inside a RelativeLayout and paints a shadow shape behind them. Each
 * measure pass insets a rectangle by the configured paddings on the enabled sides and by the
 * shadow offsets, pads the children by the same amounts, and measures again. onDraw then paints
 * that rectangle, or a circle inscribed in it, with a transparent paint that carries a shadow
 * layer. The sides are a bit mask of four flags and the shape is one of two constants, both read
 * from XML attributes, with all sides and a rectangle as the defaults.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cydalin.spotmau.R;
import com.cydalin.common.util.ScreenUtils;

public class ShadowLayout extends RelativeLayout {
    private Paint shadowPaint;

    private RectF shadowRect;

    /**
     * Pixel size from a dimension resource, used as the fallback for defaultPadding.
     */
    private int innerPadding;

    private int defaultPadding;

    /**
     * leftPadding sets both the left and right insets; topPadding sets both the top and bottom
     * insets.
     */
    private int leftPadding;

    private int topPadding;

    private int shadowColor;//阴影颜色

    private float shadowRadius;//阴影半径

    private float shadowDx;//x偏移

    private float shadowDy;//y偏移

    private int shadowSides;//阴影边

    private int shadowShape;//阴影形状

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Assigns defaults first; initAttributes then overwrites them from the XML attributes.
     */
    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowRect = new RectF();
        shadowColor = 0;
        shadowRadius = 0;
        shadowDx = 0;
        shadowDy = 0;
        shadowSides = SHADOW_SIDE_BOTTOM | SHADOW_SIDE_LEFT | SHADOW_SIDE_RIGHT
                | SHADOW_SIDE_TOP;
        shadowShape = SHADOW_SHAPE_RECTANGLE;
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        // A software layer lets the paint's shadow layer draw on shapes, and setWillNotDraw(false)
        // is needed because a ViewGroup skips onDraw by default.
        setLayerType(ShadowLayout.LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);
        this.innerPadding = getContext().getResources().getDimensionPixelSize(
                R.dimen.public_shadow_layout_inner_padding);
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.ShadowLayout);
        if (a != null) {
            this.shadowColor = a.getColor(
                    0,
                    getContext().getResources().getColor(android.R.color.black));
            this.shadowRadius = a.getDimension(
                    3, 0);
            this.shadowDx = a.getDimension(1,
                    0);
            this.shadowDy = a.getDimension(2,
                    0);
            this.shadowSides = a.getInt(5,
                    (SHADOW_SIDE_BOTTOM | SHADOW_SIDE_LEFT | SHADOW_SIDE_RIGHT
                            | SHADOW_SIDE_TOP));
            this.shadowShape = a.getInt(4,
                    SHADOW_SHAPE_RECTANGLE);
            this.defaultPadding = a.getDimensionPixelSize(8, innerPadding);
            // -1 marks a missing attribute, so that value falls back to defaultPadding below while
            // an explicit 0 is kept. For example, with defaultPadding 10 and no top attribute,
            // topPadding becomes 10.
            this.topPadding = a.getDimensionPixelSize(7, -1);
            this.leftPadding = a.getDimensionPixelSize(6, -1);
            a.recycle();
        }
        if (topPadding < 0) {
            this.topPadding = this.defaultPadding;
        }
        if (leftPadding < 0) {
            this.leftPadding = this.defaultPadding;
        }
        updatePaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The paint is rebuilt on every draw, so setter changes appear on the next redraw.
        updatePaint();
        if (shadowShape == SHADOW_SHAPE_RECTANGLE) {
            canvas.drawRect(shadowRect, shadowPaint);
        } else if (shadowShape == SHADOW_SHAPE_CIRCLE) {
            // The circle is centred on the rectangle, and its radius is half of the shorter side.
            canvas.drawCircle(shadowRect.centerX(),
                    shadowRect.centerY(),
                    Math.min(shadowRect.width(), shadowRect.height()) / 2,
                    shadowPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int paddingLeft = 0;
        int paddingTop = 0;
        int paddingRight = 0;
        int paddingBottom = 0;

        float shadowLeft = 0;
        float shadowTop = 0;
        float shadowRight = getMeasuredWidth();
        float shadowBottom = getMeasuredHeight();
        int width = getWidth();
        if ((shadowSides & SHADOW_SIDE_LEFT) == SHADOW_SIDE_LEFT) {
            shadowLeft = leftPadding;
            paddingLeft = leftPadding;
        }
        if ((shadowSides & SHADOW_SIDE_TOP) == SHADOW_SIDE_TOP) {
            shadowTop = topPadding;
            paddingTop = topPadding;
        }
        if ((shadowSides & SHADOW_SIDE_RIGHT) == SHADOW_SIDE_RIGHT) {
            shadowRight = getMeasuredWidth() - leftPadding;
            paddingRight = leftPadding;
        }
        if ((shadowSides & SHADOW_SIDE_BOTTOM) == SHADOW_SIDE_BOTTOM) {
            shadowBottom = getMeasuredHeight() - topPadding;
            paddingBottom = topPadding;
        }

        // The offsets shrink the rectangle's bottom and right edges and add to that side's
        // padding, truncated to whole pixels.
        if (shadowDy != 0) {
            shadowBottom -= shadowDy;
            paddingBottom += (int) shadowDy;
        }
        if (shadowDx != 0) {
            shadowRight -= shadowDx;
            paddingRight += (int) shadowDx;
        }
        shadowRect.left = shadowLeft;
        shadowRect.top = shadowTop;
        shadowRect.right = shadowRight;
        shadowRect.bottom = shadowBottom;

        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * requestLayout re-runs onMeasure, and postInvalidate schedules the redraw, which can also be
     * posted from off the UI thread.
     */
    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        requestLayout();
        postInvalidate();
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
        requestLayout();
        postInvalidate();
    }

    public void setShadowWidth(float width) {
        // The value is converted through ScreenUtils.dip2px. The new paddings take effect on the
        // next measure, since this method requests neither layout nor redraw.
        this.defaultPadding = ScreenUtils.dip2px(width);
        this.topPadding = this.leftPadding = this.defaultPadding;
    }

    public void setShadowWidth(float x, float y) {
        this.leftPadding = ScreenUtils.dip2px(x);
        this.topPadding = ScreenUtils.dip2px(y);
    }

    private void updatePaint() {
        // reset clears the earlier settings. The color 0 is fully transparent, and the shadow
        // layer uses the current radius, offsets and color.
        this.shadowPaint.reset();
        this.shadowPaint.setAntiAlias(true);
        this.shadowPaint.setColor(0);
        this.shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy,
                shadowColor);

    }

    /**
     * Each side uses its own hex digit, so the flags OR together without overlap; all four sides
     * give 0x1111.
     */
    private static final int SHADOW_SIDE_LEFT = 0x0001;

    private static final int SHADOW_SIDE_TOP = 0x0010;

    private static final int SHADOW_SIDE_RIGHT = 0x0100;

    private static final int SHADOW_SIDE_BOTTOM = 0x1000;

    private static final int SHADOW_SHAPE_RECTANGLE = 0x01;

    private static final int SHADOW_SHAPE_CIRCLE = 0x10;
}
