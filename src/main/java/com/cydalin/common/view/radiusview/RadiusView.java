/*
 * Draws eight concentric stroked circles that keep expanding from a centre point, alternating
 * between two paints whose alpha rises and falls. Each onDraw grows every radius by 2, wraps any
 * radius past maxRadius back to minRadius, and calls invalidate, so it redraws continuously while
 * paused is false. The centre comes from onMeasure or from setPointZero.
 */
package com.cydalin.common.view.radiusview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * <b>自定义的View，实现中心辐射效果</b>
 * 
 */

public class RadiusView extends View {
	
	private Paint innerPaint, outerPaint;
	
	/**
	 * initPaints spaces the radii 100 apart, giving 10, 110, ..., 710 for i = 0 to 7.
	 */
	private int[] radii = new int[8];
	
	private int minRadius = 10;
	
	private int maxRadius = 800;
	
	private int centerX = 400, centerY = 400;
	
	private int topOffset = 0, leftOffset = 0;
	
	// 是否暂停绘制
	boolean paused = false;
		
	/**
	 * The alpha values bounce between limits. For example, alphaB goes 220, 230, 240; at 240 stepB
	 * becomes -10, and at the low end a value below 11 flips the step back to +10.
	 */
	private int alphaA = 10, alphaB = 220, stepA = 10, stepB = 10;
	
	public RadiusView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		initPaints();
	}
	
	protected void initPaints() {
		innerPaint = new Paint();
		innerPaint.setAntiAlias(true); // 抗锯齿
		innerPaint.setStyle(Paint.Style.STROKE); // 空心

		innerPaint.setAlpha(alphaA); // 透明度
		
		outerPaint = new Paint();
		outerPaint.setAntiAlias(true);
		outerPaint.setStyle(Paint.Style.STROKE);
		
		outerPaint.setAlpha(alphaB);
		
		for (int i = 0; i < 8; i++)
			radii[i] = minRadius + i * 100;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// When paused, nothing is drawn and invalidate is not called, so the animation stops.
		// Clearing paused does not redraw by itself; something else must invalidate the view.
		if (!paused) {
			alphaA += stepA;
			alphaB += stepB;
			// 透明度在 11 到 239 之外时反向变化
			stepA = (alphaA >= 240) || (alphaA < 11) ? -stepA : stepA;
			stepB = (alphaB >= 240) || (alphaB < 11) ? -stepB : stepB;
			
			innerPaint.setAlpha(alphaA);
			outerPaint.setAlpha(alphaB);
			// 先绘制
			for (int i = 0; i < 8; i++) {
				radii[i] += 2;
				
				// Radii grow in steps of 2, so a circle at 800 is still drawn, and the next step
				// to 802 resets it to 10.
				if (radii[i] > maxRadius)
					radii[i] = minRadius;

				// Even-indexed circles use innerPaint and odd ones use outerPaint, so neighbouring
				// rings fade in opposite phases.
				if (i % 2 == 0)
					canvas.drawCircle(centerX, centerY, radii[i], innerPaint);
				else
					canvas.drawCircle(centerX, centerY, radii[i], outerPaint);
			}
			
			invalidate();
		}
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// The center is in the view's local coordinates. Width and height come from
		// the last completed layout.
		topOffset = this.getTop();
		leftOffset = this.getLeft();
		
		centerX = this.getWidth() / 2;
		centerY = this.getHeight() / 2;
	}
	
	/**
	 * Overrides the centre until the next onMeasure recomputes it. Because a running animation
	 * already redraws on every frame, the new centre takes effect on the next frame.
	 */
	public void setPointZero(CenterPoint point) {
		centerX = point.getX();
		centerY = point.getY();
	}
}
