/*
 * Draws a 24-hour temperature line chart from a TemperChartData that already holds the pixel
 * coordinates for grid lines, points and touch bounds, along with values, step and start hour.
 * Nothing is drawn until setData stores the data, picks the unit suffix and asks for a redraw; the
 * data constructor alone leaves hasData false. onDraw paints the grid, the hour labels, a line
 * through the valid points and the point markers. handleTouch and addAxisLabels read the same
 * data, so data must be set before either is called.
 */
package com.cydalin.business.device.sensor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TemperView extends View {

	private TemperChartData data;

	private Paint gridPaint;

	private Paint linePaint;

	private Paint textPaint;

	private Paint outerPointPaint;

	private Paint pointPaint;

	private Paint clearPaint;

	private Context context;

	/**
	 * Gates onDraw and is set only by setData.
	 */
	private boolean hasData = false;

	/**
	 * Suffix added to each y-axis label; it stays empty until setData picks one.
	 */
	private String unit = "";

	/**
	 * Shared across draws and reset before each line pass.
	 */
	Path path;

	public TemperView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
		initPaints();
	}

	public TemperView(Context context, TemperChartData data) {
		super(context);
		this.data = data;
		this.context = context;
		initView();
		initPaints();
	}

	public TemperView(Context context, int temperType) {
		super(context);
		this.context = context;
		initView();
		initPaints();
	}

	public TemperView(Context context) {
		super(context);
		this.context = context;
		initView();
		initPaints();
	}

	private void initView() {
		setWillNotDraw(false);
		setWillNotCacheDrawing(false);
		path = new Path();
	}

	private void initPaints() {
		gridPaint = new Paint();
		gridPaint.setAntiAlias(true);
		gridPaint.setColor(context.getResources().getColor(2131492900));
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setStrokeWidth(1);

		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setColor(context.getResources().getColor(2131492875));
		linePaint.setStrokeWidth(3);
		linePaint.setStyle(Paint.Style.STROKE);

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(context.getResources().getColor(2131492897));
		textPaint.setStyle(Paint.Style.STROKE);

		outerPointPaint = new Paint();
		outerPointPaint.setAntiAlias(true);
		outerPointPaint.setColor(Color.WHITE);
		outerPointPaint.setStyle(Paint.Style.STROKE);
		outerPointPaint.setStrokeWidth(3);
		outerPointPaint.setTextSize(20);

		pointPaint = new Paint();
		pointPaint.setAntiAlias(true);
		pointPaint.setColor(context.getResources().getColor(2131492875));
		pointPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		clearPaint = new Paint();
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	public void addAxisLabels(RelativeLayout container) {
		// Nothing happens while the data is loading. Labels start at index 2 with value minValue +
		// (i - 1) * step: with minValue 10 and step 5, index 2 reads 15 and index 3 reads 20, each
		// placed at xCoords[1] beside its grid line. The container's children are removed first so
		// that repeated calls don't stack labels.
		if (!data.loading) {
			container.removeAllViews();
			for (int i = 2; i < data.yCoords.length; i++) {
				int value = data.minValue + (i - 1) * data.step;
				TextView textView = new TextView(context);
				textView.setTextColor(context.getResources().getColor(2131492897));
				textView.setTextSize(10.0F);
				textView.setText(value + unit);
				textView.setX(data.xCoords[1]);
				textView.setY(data.yCoords[i]);
				container.addView(textView);
			}
		}
	}

	public void showTip(TextView tipView, int statusId) {
		float x = data.pointX[statusId];
		float y = data.pointY[statusId];
		float tip = data.values[statusId];
		Log.i("TemperView", "processShowTip: " + x + " # " + y);
		tipView.setVisibility(View.VISIBLE);
		tipView.setTextSize(10.0F);
		tipView.setText(tip + "");
		// Centres the tip over the point using the tip's current size, then lifts it a further
		// data.step pixels; a point at x 100 with a 40 px wide tip puts the tip at x 80.
		tipView.setX(x - tipView.getWidth() / 2);
		tipView.setY(y - tipView.getHeight() - data.step);
		tipView.setVisibility(View.VISIBLE);
	}

	public void setData(TemperChartData data, int temperType) {
		Log.i("TemperView", "temper figure");
		// Type 1 selects one unit string and any other type selects the other.
		if (temperType == 1) {
			unit = context.getResources().getString(2131165405);
		} else {
			unit = context.getResources().getString(2131165406);
		}
		this.data = data;
		// Hour labels sit textSize below the baseline, so the text size has to follow the new
		// data.
		textPaint.setTextSize(this.data.textSize);
		hasData = true;
		Log.i("TemperView", "" + data.width + " ## " + data.height + "");
		postInvalidate();
	}

	public boolean handleTouch(float x, float y, TextView tipView) {
		boolean result = false;
		// Scans in index order and skips null bounds; the first rect that contains the truncated
		// point shows its tip, and false is returned when none matches.
		for (int i = 0; i < data.bounds.length; i++) {
			Rect bound = data.bounds[i];
			if (bound != null && bound.contains((int)x, (int)y)) {
				result = true;
				Log.i("TemperView", "contain x,y");
				showTip(tipView, i);
				break;
			}
		}
		return result;
	}

	/**
	 * Returns the size from the chart data, truncated to int, not the laid-out size of the view.
	 */
	public int getHeigh() {
		return (int) data.height;
	}

	public int getWdith() {
		return (int) data.width;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Log.i("TemperView", "temper ondraw");
		super.onDraw(canvas);
		if (!hasData) {
			return;
		}

		// Draws horizontal lines from index 1 upward, from pointX[0] to the last hour column;
		// yCoords[1] also serves as the baseline for the columns below.
		for (int i = 1; i < data.yCoords.length; i++) {
			canvas.drawLine(data.pointX[0], data.yCoords[i], data.xCoords[23], data.yCoords[i], gridPaint);
		}

		// Hour label = startHour - (23 - i), plus 24 when negative: with startHour 5, column 20
		// reads 2H and column 0 gives -18, which is shown as 6H.
		for (int i = 23; i >= 0; i--) {
			canvas.drawLine(data.xCoords[i], 0, data.xCoords[i], data.yCoords[1], gridPaint);
			int temp = data.startHour - (23 - i);
			if (temp < 0) {
				temp += 24;
			}
			canvas.drawText(temp + "H", data.xCoords[i], data.yCoords[1] + data.textSize, textPaint);
		}

		// Without the reset, segments from earlier draws would pile up in the shared path.
		path.reset();
		
		// -1000 marks an hour without a reading
		boolean hasMove = false;
		// Walks from the last point to the first. The first valid point starts the path and each
		// later one extends it, so a run of -1000 values is bridged by a straight segment between
		// its neighbours.
		for (int i = data.pointX.length - 1; i >= 0; i--) {
			if (data.values[i] == -1000.0F) {
				continue;
			}
			if(!hasMove){
				path.moveTo(data.pointX[i], data.pointY[i]);
				hasMove = true;
			}else{
				path.lineTo(data.pointX[i], data.pointY[i]);
			}
			Log.i("TemperView", i + " # " + data.pointX[i] + "  ### " + data.pointY[i]);
		}
		canvas.drawPath(path, linePaint);
		
		for (int i = 0; i < data.pointX.length; i++) {
			if (data.values[i] == -1000.0F) {
				continue;
			}
			// Draws a filled dot of radius 4 inside a white ring of radius 5.
			canvas.drawCircle(data.pointX[i], data.pointY[i], 4, pointPaint);
			canvas.drawCircle(data.pointX[i], data.pointY[i], 5, outerPointPaint);
		}
	}

}
