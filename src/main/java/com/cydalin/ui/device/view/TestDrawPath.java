/*
 * Activity around a TemperView. Pressing the button builds a DrawPathHelper from a third of the
 * screen width, resizes TemperView to the helper's computed size and hands it the data. Touches on
 * TemperView go through a GestureDetector. On a show-press, the touch point is tested against the
 * helper's regions, and the first region hit places a text tip with that point's value above and
 * left of the point. The other gesture callbacks only log and return false.
 */
package com.cydalin.ui.device.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Region;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.common.util.DensityUtils;
import com.cydalin.spotmau.R;

public class TestDrawPath extends Activity implements GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener {
	private Button button;
	private TemperView temperView;
	private LinearLayout container;
	private RelativeLayout rootLayout;
	
	TextView tipView;
	
	private DrawPathHelper drawPathHelper;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903148);
		
		button = (Button) findViewById(R.id.button1);
		button.setOnClickListener(this);
		container = (LinearLayout) findViewById(R.id.container);
		rootLayout = (RelativeLayout) findViewById(R.id.layout);
		temperView = (TemperView) findViewById(R.id.temperView);
		
		tipView = new TextView(this);
		tipView.setBackgroundResource(2130838441);
		tipView.setTextColor(Color.WHITE);
		
		rootLayout.addView(tipView);
		tipView.setVisibility(View.GONE);
		
		// Only TemperView's touches reach this detector, through onTouch; the activity itself
		// receives the gesture callbacks.
		gestureDetector = new GestureDetector(this);
		temperView.setOnTouchListener(this);
	}

	GestureDetector gestureDetector;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			
			// Regions, points and values used by processViewClick all come from this helper, so
			// presses before the first button click are ignored. The size logs below still show
			// the previous layout, because new layout params apply only on the next layout pass.
			drawPathHelper = new DrawPathHelper((int) (DensityUtils.screenWidth / 3f));

			Log.i("TestDrawPath", drawPathHelper.viewWidth+" # " +drawPathHelper.viewHeight );
			
			temperView.setLayoutParams(new RelativeLayout.LayoutParams((int) drawPathHelper.viewWidth, (int) drawPathHelper.viewHeight));
			temperView.setData(drawPathHelper,2);
			container.invalidate();
			
			Log.i("TestDrawPath", temperView.getWidth()+" # " + temperView.getHeight());
			Log.i("TestDrawPath", container.getWidth()+" # " + container.getHeight());
			
			break;

		default:
			break;
		}
	}
	@Override
	public boolean onDown(MotionEvent e) {
		Log.i("TestDrawPath", "onDown");
		return false;
	}




	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Log.i("TestDrawPath", "onFling");
		return false;
	}




	@Override
	public void onLongPress(MotionEvent e) {
		Log.i("TestDrawPath", "onLongPress");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	




	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		Log.i("TestDrawPath", "onScroll");
		return false;
	}




	@Override
	public void onShowPress(MotionEvent e) {
		Log.i("TestDrawPath", "onShowPress");
		// onShowPress fires when a finger is down and has neither moved nor lifted for a moment,
		// so a brief hold is what shows the tip.
		processViewClick(e.getX(),e.getY());
	}

	private void processViewClick(float x, float y) {
		Log.i("TestDrawPath", "processViewClick: "+x +" # " + y);
		
		// 尚未点击按钮生成路径数据时不处理
		if (drawPathHelper == null) {
			return;
		}
		
		// regions, pointX, pointY and values are read as parallel arrays sharing index i; only the
		// first region containing the truncated touch point is used.
		for (int i = 0; i < drawPathHelper.regions.length; i++) {
			Region region = drawPathHelper.regions[i];
			
			if(region.contains((int)x, (int)y)){
				Log.i("TestDrawPath", "contain x,y");
				float left = drawPathHelper.pointX[i];
				float top = drawPathHelper.pointY[i];
				
				// The tip goes 40 px left of and 60 px above the point, e.g. a point at (200, 300)
				// places it at (160, 240).
				processShowTip(left - 40.0F, top - 60.0F, drawPathHelper.values[i]);
				
				break;
			}
		}
		
	}


	private void processShowTip(float x , float y ,float value) {
		Log.i("TestDrawPath", "processShowTip: "+x +" # " + y);
		
		tipView.setVisibility(View.VISIBLE);
		tipView.setX(x);
		tipView.setY(y);
		tipView.setText(value+"");
	}




	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.i("TestDrawPath", "onSingleTapUp");
		return false;
	}




	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.i("TestDrawPath", "ontouch: ");
		return gestureDetector.onTouchEvent(event);
	}
	
	
	
	
	
}
