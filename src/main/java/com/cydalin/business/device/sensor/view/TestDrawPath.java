/*
 * Test screen for TemperView. Pressing the button builds a TemperChartData one third of the screen
 * wide, sizes the chart view to it and hands the data over with type 2. Touches on the chart go
 * through a GestureDetector in which only onShowPress acts: it hit-tests data.bounds and moves a
 * white-text tip view inside the container. The other gesture callbacks only log.
 */
package com.cydalin.business.device.sensor.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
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

public class TestDrawPath extends Activity  implements 
	GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener{

	 private TemperView temperView;

	 /**
	  * Created in onClick and used both by the chart view and for hit-testing here.
	  */
	 private TemperChartData data;
	 
	 private Button button;
	 
	 private LinearLayout layout;
	 
	 private RelativeLayout container;
	 
	 TextView tipView;
	 
	 GestureDetector gestureDetector;
	 
	 /**
	  * Does nothing until the button has been pressed and data exists. The tip is offset 40 px left
	  * and 60 px above the point.
	  */
	 private void handleViewClick(float x, float y){
		 Log.i("TestDrawPath", "processViewClick: " + x + " # " + y);
		 if(data == null){
			 return;
		 }
		 
		 // The first bound that contains the truncated point wins; a point at (100, 200) puts the
		 // tip at (60, 140).
		 for(int i = 0; i < data.bounds.length; i++){
			 Rect bound = data.bounds[i];
			 if(bound.contains((int)x, (int)y)){
				 Log.i("TestDrawPath", "contain x,y");
				 showTip(data.pointX[i] - 40.0F, data.pointY[i] - 60.0F, data.values[i]);
				 break;
			 }
		 }
	 }
	 
	 private void showTip(float x, float y, float tip){
		 Log.i("TestDrawPath", "processShowTip: " + x + " # " + y);
		 tipView.setVisibility(View.VISIBLE);
		 tipView.setX(x);
		 tipView.setY(y);
		 tipView.setText(tip+"");
	 }

	    @Override
	    public void onClick(View v) {
	    	switch (v.getId()) {	
			// Matches the button registered in onCreate.
			case 2131362425:
				 // On a 1080 px wide screen this gives a width of 360; the layout size is then
				 // read back from data.width and data.height.
				 float canvasWidth = DensityUtils.screenWidth / 3.0F;
				 data = new TemperChartData((int)canvasWidth);
				 Log.i("TestDrawPath", "" + data.width + " # " + data.height);
				 RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)data.width, (int)data.height);
				 temperView.setLayoutParams(params);
				 // Type 2 takes the unit string used for every type other than 1.
				 temperView.setData(data, 2);
				 layout.invalidate();
				 // These sizes still reflect the previous layout pass, because the new params only
				 // apply on the next one.
				 Log.i("TestDrawPath", "" + temperView.getWidth() + " # " + temperView.getHeight());
				 Log.i("TestDrawPath", "" + layout.getWidth() + " # " + layout.getHeight());
				 break;
			}
	    }
		
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(2130903123);
	        button = (Button)findViewById(2131362425);
	        button.setOnClickListener(this);
	        layout = (LinearLayout)findViewById(2131362427);
	        container = (RelativeLayout)findViewById(2131362428);
	        temperView = (TemperView)findViewById(2131362429);
	        // The tip lives in the container and stays gone until the first hit.
	        tipView = new TextView(this);
	        tipView.setBackgroundResource(2130838058);
	        tipView.setTextColor(Color.WHITE);
	        container.addView(tipView);
	        tipView.setVisibility(View.GONE);
	        gestureDetector = new GestureDetector(this);
	        
	        // Only the chart view feeds the gesture detector.
	        temperView.setOnTouchListener(this);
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

		/**
		 * Fires once a press is held briefly without moving or lifting, and it is the only
		 * callback that reacts to the touch.
		 */
		@Override
		public void onShowPress(MotionEvent e) {
			Log.i("TestDrawPath", "onShowPress");
			handleViewClick(e.getX(), e.getY());
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.i("TestDrawPath", "onSingleTapUp");
			return false;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Log.i("TestDrawPath", "ontouch: ");
			// Passes every event to the detector and returns its answer, which tells the view
			// whether the event was consumed.
			return gestureDetector.onTouchEvent(event);
		}
}
