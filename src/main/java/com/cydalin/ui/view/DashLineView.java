/*
 * Draws one dashed line along the view's top edge when the view is wider than tall, otherwise down
 * its left edge. The constructors read color, thickness, dash and gap from attributes and pass
 * them through setLineAttribute, which callers can also use at runtime. onSizeChanged records the
 * size that onDraw uses to rebuild the path.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.cydalin.spotmau.R;

public class DashLineView extends View{
	private int defaultColor = Color.RED;
	private int viewWidth;
	private int viewHeight;
	private PathEffect dashEffect;
	private Paint paint;
	private Path path;

	public DashLineView(Context context) {
		this(context,null);
	}

	public DashLineView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public DashLineView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(context,attrs);
	}


	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DashLineView);
		// The local defaultColor holds the attribute value and falls back to the red field. The
		// dimension defaults 1, 4 and 2 are raw pixels.
		int defaultColor = a.getColor(0, this.defaultColor);
		float dashLineHeight = a.getDimension(3, 1f);
		float dashWidth = a.getDimension(2, 4f);
		float dashGap = a.getDimension(1, 2f);

		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setColor(this.defaultColor);
		this.path = new Path();
		this.dashEffect = new DashPathEffect(new float[]{4,2}, 0);

		this.setLineAttribute(defaultColor, dashLineHeight, new float[]{dashWidth, dashGap});
		a.recycle();

	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Rebuilt on every draw from the last recorded size; a square view takes the vertical
		// branch.
		this.path.reset();
		this.path.moveTo(0,0);
		if(this.viewWidth > this.viewHeight){
			//顶部横向
			this.path.lineTo(this.viewWidth,0);
		}else {
			//靠左垂直
			this.path.lineTo(0,this.viewHeight);
		}

		this.paint.setPathEffect(this.dashEffect);
		canvas.drawPath(this.path,this.paint);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.viewWidth = w;
		this.viewHeight = h;
	}

	/**
	 * 设置基本属性
	 * @param lineColor
	 * @param height
	 * @param dash
	 */
	public void setLineAttribute(int lineColor ,float height ,float[] dash){
		// A color of 0 falls back to red, a height of 0 to 1 px, and a null dash array to {4, 2}.
		// For example, setLineAttribute(0, 0f, null) draws a red 1 px line of 4 px dashes and 2 px
		// gaps.
		lineColor = (lineColor == 0 ? this.defaultColor : lineColor);
		height = ( height == 0f ? 1f : height);
		dash = (dash == null ? new float[]{4f, 2f} : dash);
		this.dashEffect = new DashPathEffect(dash,0f);
		this.paint.setStrokeWidth(height);
		this.paint.setColor(lineColor);
		this.invalidate();
	}
}
