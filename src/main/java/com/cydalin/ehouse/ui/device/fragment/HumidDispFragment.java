/*
 * Shows a humidity curve and the current humidity reading in one fragment. The fragment arguments
 * supply the first reading list, an hour value and the current humidity. initData builds a
 * TemperCordinate from them and hands it to TemperView, which draws the curve, places a floating
 * tip and fills the y-axis reading container. The host later pushes new readings through
 * commonFragMethodData, or only a reading text through commonFragMethod. Touches on the curve pass
 * through a GestureDetector, and a show-press asks TemperView to move the tip to the touched
 * point.
 */
package com.cydalin.ehouse.ui.device.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.base.BaseController;
import com.cydalin.base.BaseFragment;
import com.cydalin.spotmau.dev.sensor.bean.ReadData;
import com.cydalin.business.device.sensor.view.TemperCordinate;
import com.cydalin.business.device.sensor.view.TemperView;
import com.cydalin.common.util.ScreenUtils;
import com.cydalin.spotmau.R;

import java.util.List;

public class HumidDispFragment extends BaseFragment implements View.OnTouchListener,GestureDetector.OnGestureListener{

	private static final String TAG = "TemperDispFragment";
	
	TextView tvTip;
	
	private LinearLayout llFigure;
	
	private RelativeLayout rlFigure ;
	
	private RelativeLayout rlReaderContainer;
	
	private TemperView mTemperView;
	
	private TemperCordinate cordinate;
	
	private TextView tvSimple,tvCurTip;
	
	// 当前湿度
	private TextView tvCurData;
	
	List<ReadData> mReadDataList;
	
	int startTime;
	
	GestureDetector mGestureScanner;
	
	ImageView ivTip;
	
	/**
	 * 刷新曲线的操作
	 */
	public final int DATA_TYPE_HUMID = 1; // 湿度数据
	
	/**
	 * Chart type passed to TemperView.figure in refreshAfterQueryData; DATA_TYPE_HUMID is instead
	 * the methodId that commonFragMethod answers.
	 */
	public final int DATA_TYPE_HUMID_DATA = 2;
	
	/**
	 * -200 means no current reading, and initData only writes the text when the value differs from
	 * it; the argument read falls back to 0, so a missing argument passes that check and shows
	 * 0.0.
	 */
	float mHumidDataCur = -200;
	
	/**
	 * Hour passed to TemperCordinate together with the readings; commonFragMethodData replaces
	 * both at once.
	 */
	int mCurHour;
	
	@Override
	public BaseController getUIMainController() {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_temper_display, container, false);
		return view;
	}

	@Override
	public void commonFragMethod(int methodId, String data) {
		super.commonFragMethod(methodId, data);
		// Only DATA_TYPE_HUMID is handled here: a non-empty string replaces the shown reading, and
		// the call does nothing before the view exists.
		if(methodId == DATA_TYPE_HUMID){
			if(!TextUtils.isEmpty(data)){
				if(tvCurData != null){
					tvCurData.setText(data);
				}
			}
		}
	}
	
	
	public void commonFragMethodData(String thData,List<ReadData> readDataList, int curHour){
		// A new non-empty list and hour are taken once the view exists, even if the fragment
		// started with no data.
		if(readDataList != null && mTemperView != null){
			// An empty list leaves the current curve and hour as they were.
			if(readDataList.size() > 0){
				mCurHour = curHour;
				mReadDataList = readDataList;
				refreshAfterQueryData();
			}
		}
		
		if(!TextUtils.isEmpty(thData)){
			if(tvCurData != null){
				tvCurData.setText(thData);
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initView must run first because initData may redraw the curve through the views it looks
		// up.
		initView(view);
		initData();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	private void initData(){
		float vHeight = ScreenUtils.screenHeight / 3f;
		mReadDataList = (List<ReadData>) getArguments().getSerializable("th_data");
		mCurHour = getArguments().getInt("th_data_HOUR");
		// A coordinate is built even when the argument list is null; refreshAfterQueryData
		// rebuilds it whenever there are readings to draw.
		cordinate = new TemperCordinate((int)vHeight, mReadDataList, false, mCurHour);
		mHumidDataCur = getArguments().getFloat("humid_data_cur",0);
		if(mReadDataList != null && mReadDataList.size() > 0){
			refreshAfterQueryData();
		}
		
		if(mHumidDataCur != -200){
			refreshCurTemper();
		}
	}

	private void initView(View view){
		tvCurTip = (TextView) view.findViewById(R.id.tvCurTip);
		tvCurTip.setText(R.string.temerhumid_currenthumid);
		initTemperView(view);
	}
	
	
	private void initTemperView(View view){
		llFigure = (LinearLayout) view.findViewById(R.id.llFigure);
		rlFigure = (RelativeLayout) view.findViewById(R.id.rlFigureWrap);
		mTemperView = (TemperView)  view.findViewById(R.id.tvFigure);
		
		// tip view set
		tvTip = new TextView(getActivity());
		// The tip label is made in code and added to the figure wrapper so it can sit over the
		// curve; it stays GONE until data is drawn.
		tvTip.setGravity(Gravity.CENTER);
		tvTip.setBackgroundResource(R.drawable.iv_num_bg);
		tvTip.setTextColor(Color.WHITE);
		rlFigure.addView(tvTip);
		tvTip.setVisibility(View.GONE);
		
		// TemperView's touches reach onTouch, which feeds them to this detector, and the detector
		// calls the gesture methods below.
		mGestureScanner = new GestureDetector(this);
		mTemperView.setOnTouchListener(this);
		tvSimple = (TextView) view.findViewById(R.id.tvDegreeSimple);
		tvSimple.setText(getActivity().getResources().getString(R.string.temperhumid_humid_degree_simple));
		tvCurData = (TextView) view.findViewById(R.id.tvCTemper);
		rlReaderContainer = (RelativeLayout) view.findViewById(R.id.rlReaderContainer);
	}
	
	private void refreshAfterQueryData(){
		// Example: a screen height of 1920 px gives a 640 px curve area; TemperCordinate works out
		// the width and height that the view is resized to next.
		float vHeight = ScreenUtils.screenHeight / 3f;
		cordinate = new TemperCordinate((int)vHeight, mReadDataList, false, mCurHour);
		Log.i(TAG, cordinate.wdith+" # "+cordinate.height);
		mTemperView.setLayoutParams(new RelativeLayout.LayoutParams((int)cordinate.wdith, (int)cordinate.height));
		// Drawing, tip placement and the y-axis labels in rlReaderContainer all use the same
		// coordinate object, in this order.
		mTemperView.figure(cordinate,DATA_TYPE_HUMID_DATA);
		initTip();
		mTemperView.initYaxisRead(rlReaderContainer);
		llFigure.invalidate();
		// This sets the text to the stored mHumidDataCur value.
		tvCurData.setText(mHumidDataCur+"");
		
		Log.i(TAG, mTemperView.getWidth()+" # "+mTemperView.getHeight());
		Log.i(TAG, llFigure.getWidth()+" # "+llFigure.getHeight());
	}
	
	private void refreshCurTemper(){
		tvCurData.setText(mHumidDataCur+"");
	}
	
	private void initTip(){
		mTemperView.ShowTip(tvTip, 0); // 默认第一个点的高度
		// INVISIBLE rather than GONE keeps the tip laid out at the place ShowTip gave it while it
		// is hidden.
		tvTip.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		Log.i(TAG, "onDown");
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		Log.i(TAG, "onShowPress");
		// The detector posts onShowPress after a press held still for the tap timeout, driven by
		// the down event alone, so the tip reacts even though onDown returns false.
		processViewClick(e.getX(), e.getY());
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.i(TAG, "onSingleTapUp");
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		Log.i(TAG, "onScroll");
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		Log.i(TAG, "onLongPress");
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Log.i(TAG, "onFling");
		return false;
	}
	
	private void processViewClick(float x,float y){
		Log.i(TAG, "processViewClick: "+x+" # "+y);
		mTemperView.processClick(x, y, tvTip);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.i(TAG, "ontouch: ");
		// onDown returns false, so the detector reports a down event as not consumed.
		return mGestureScanner.onTouchEvent(event);
	}
}
