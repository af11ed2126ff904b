/*
 * Shows a horizontally scrolling trend chart of temperature or humidity readings, plus the current
 * value. Data arrives three ways: fragment arguments read once the views are bound, setData calls,
 * and onStatusChanged with type 1. Each path stores readings, hour or the current value in fields,
 * so values that arrive before binding can still be shown by loadArguments. refreshFigure rebuilds
 * a SensorTrendChart from those fields and hands it to TemperView. Touches on TemperView go
 * through a GestureDetector whose show-press callback asks TemperView to place the tip bubble.
 */
package com.cydalin.ui.cbox.check;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.BaseFragment;
import app.base.BasePresenter;
import app.ui.ScreenUtil;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.sensor.bean.ReadData;
import com.cydalin.ui.device.view.SensorTrendChart;
import com.cydalin.ui.device.view.TemperView;

import java.util.List;

public class TemperDisplayFragment extends BaseFragment implements View.OnTouchListener, GestureDetector.OnGestureListener {


    HorizontalScrollView figureScroll;
    RelativeLayout figureWrap;
    TemperView temperView;

    /**
     * -200 means no current value yet; every display path checks for it and skips showing while it
     * holds.
     */
    private float temper = -200;
    private List<ReadData> readings;
    private TextView degreeView,curTemperView,curTipView;
    private TextView tipView; // 当点击点的时候提示
    private SensorTrendChart graph;
    private GestureDetector gestureDetector;
    private RelativeLayout readerContainer;
    private TextView noHistoryView;
    /**
     * Passed to SensorTrendChart with readings; replaced only together with non-empty readings
     * from setData, or when the arguments hold th_data.
     */
    private int hour;

    /**
     * Stays false (humidity) when the no-argument constructor is used and no saved state holds
     * is_temper.
     */
    boolean isTemper;



    /**
     * isTemper picks temperature (true) or humidity (false) labels and chart mode, and it is set
     * here and restored from the saved state.
     */
    public TemperDisplayFragment(boolean isTemper){
        super();
        this.isTemper = isTemper;
    }

    public TemperDisplayFragment(){
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_temper_display, container, false);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }


    private void initViews(View root){
        bindViews(root);
    }
    private void loadArguments(){
        Bundle bundle = getArguments();
        if(bundle == null)
            return;
        // Without th_data, the readings and hour kept from a setData that came in before the views
        // were bound stay. readings may end up null; refreshFigure then shows noHistoryView.
        if(bundle.containsKey("th_data")) {
            readings = (List<ReadData>) bundle.getSerializable("th_data");
            hour = bundle.getInt("th_data_HOUR");
        }
        // Falls back to the kept reading when the key is absent, so a reading that came in
        // before the views were bound is still shown.
        temper = getArguments().getFloat("temper_data_cur",temper);
        refreshFigure();
        if(temper != -200)
            showCurrentTemper();
    }

    private void showCurrentTemper(){
        if(temper != -200){
            // Shows the float's default string form, e.g. 23.5f becomes "23.5".
            curTemperView.setText(temper+"");
        }
    }

    /**
     * Builds a new chart on every call and uses every bound view, so it must only run after
     * bindViews; callers check noHistoryView or run after onViewCreated.
     */
    private void refreshFigure(){
        // The chart gets one third of the screen's long side, e.g. 1920 px gives 640.
        float chartWidth = ScreenUtil.screenLongSide / 3f;
        graph = new SensorTrendChart((int) chartWidth,readings, isTemper, hour);
        SpLogger.logInfo("TemperDispFragment", graph + " # " + graph.chartHeight);
        // Null or empty readings show the no-history text, but the chart is still built and set.
        noHistoryView.setVisibility(readings != null && !readings.isEmpty() ? View.GONE : View.VISIBLE);
        // Sizes TemperView to the chart's computed dimensions so the scroll view has the full
        // width to scroll across.
        temperView.setLayoutParams(new RelativeLayout.LayoutParams((int) graph.chartWidth,(int)graph.chartHeight));

        // 1: temperature chart, 2: humidity chart
        if(isTemper)
            temperView.setChartData(graph, 1);
        else
            temperView.setChartData(graph,2);

        temperView.addTemperLabels(readerContainer);
        // Positions the tip at index 0, then hides it; INVISIBLE keeps its layout space until a
        // touch places it.
        temperView.showTip(tipView, 0);
        tipView.setVisibility(View.INVISIBLE);
        
        // Posted so the scroll runs after layout, when the width is known; scrolling by the full
        // width lands at the right end of the chart.
        figureScroll.post(new Runnable() {

            @Override
            public void run() {
                figureScroll.scrollTo(figureScroll.getWidth(), 0);
            }
        });
        showCurrentTemper();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fragment the system recreates comes back through the no-argument constructor, so the
        // mode is restored here before bindViews picks labels from it.
        if(savedInstanceState != null)
            isTemper = savedInstanceState.getBoolean("is_temper", isTemper);
        initViews(view);
        // Must follow initViews, because refreshFigure and showCurrentTemper use the bound views.
        loadArguments();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the mode is saved; readings and the current value are not written to the state.
        outState.putBoolean("is_temper", isTemper);
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onStatusChanged(int type, String note) {
        super.onStatusChanged(type, note);
        // Type 1 carries the current value as text. A value that fails to parse leaves the
        // previous one in place.
        if (type == 1 && !TextUtils.isEmpty(note)) {
            try {
                temper = Float.parseFloat(note);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            SpLogger.logDebug("TemperDispFragment", "commonFragMethod thData: " + note);
            if (temper != -200) {
                // Before binding, the value is only stored; loadArguments later uses it as the
                // fallback for temper_data_cur.
                if (curTemperView != null) {
                    showCurrentTemper();
                }
            }
        }
    }


    /**
     * A non-empty note changes the current value only once the views are bound; before that it is
     * dropped. Readings, by contrast, are stored either way. Null or empty thData keeps the
     * previous readings and hour.
     */
    public void setData(String note,List<ReadData> thData,int hour){
        if(!TextUtils.isEmpty(note)){
            if(curTemperView != null) {
                try {
                    temper = Float.parseFloat(note);
                    showCurrentTemper();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                SpLogger.logDebug("TemperDispFragment", "methodDAta thDAta: "+note);
            }
        }
        if(thData != null && thData.size() > 0){
            this.hour = hour;
            SpLogger.logDebug("TemperDispFragment", "methodDAta curHour: "+note);
            readings = thData;
            
        }
        // Redraws once the views are bound, even when nothing above changed.
        if(noHistoryView != null)
            refreshFigure();
    }


    private void bindViews(View root){
        figureScroll = (HorizontalScrollView) root.findViewById(R.id.hsFigure);
        LinearLayout figureViewContainer = (LinearLayout)root.findViewById(R.id.llFigure);
        RelativeLayout figureOut = (RelativeLayout) root.findViewById(R.id.rlFigureOut);
        figureWrap = (RelativeLayout) root.findViewById(R.id.rlFigureWrap);
        temperView = (TemperView) root.findViewById(R.id.tvFigure);
        noHistoryView = (TextView)root.findViewById(R.id.tvNoHistory);
        // 提示view
        tipView = new TextView(getActivity());
        tipView.setGravity(Gravity.CENTER);
        tipView.setBackgroundResource(R.drawable.device_control_information);
        tipView.setTextColor(getActivity().getResources().getColor(R.color.public_color_white));
        figureWrap.addView(tipView);
        tipView.setVisibility(View.GONE);
        // The fragment itself receives the gesture callbacks; onTouch feeds it each TemperView
        // touch event.
        gestureDetector = new GestureDetector(this);
        temperView.setOnTouchListener(this);

        degreeView = (TextView)root.findViewById(R.id.tvDegreeSimple);
        if(isTemper)
            degreeView.setText(getActivity().getResources().getString(R.string.temperhumid_temper_degree_simple));
        else
            degreeView.setText(getActivity().getResources().getString(R.string.temperhumid_humid_degree_simple));
        curTemperView = (TextView)root.findViewById(R.id.tvCTemper);
        curTipView = (TextView)root.findViewById(R.id.tvCurTip);
        curTipView.setText(isTemper ? R.string.temerhumid_currenttemper : R.string.temerhumid_currenthumid);
        readerContainer = (RelativeLayout) root.findViewById(R.id.rlReaderContainer);
    }
    /**
     * Returning false lets TemperView's own handling see the down event. The detector still raises
     * onShowPress after a held down, so the tip keeps working.
     */
    public boolean onDown(MotionEvent e) {
        return false;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        SpLogger.logInfo("TemperDispFragment", "onFling");
        return false;
    }

    public void onLongPress(MotionEvent e) {

    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    /**
     * The tip appears once a press is held briefly, not on tap-up.
     */
    public void onShowPress(MotionEvent e) {
        onViewClick(e.getX(), e.getY());
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        SpLogger.logInfo("TemperDispFragment", "ontouch: ");
        // The detector's result decides whether the touch counts as consumed.
        return gestureDetector.onTouchEvent(event);
    }

    private void onViewClick(float x, float y) {
        Log.i("TemperDispFragment", "processViewClick: "+x+" # "+y);
        // Coordinates are relative to TemperView, since the events come from its touch listener.
        temperView.showTipAtPoint(x, y, tipView);
    }

}
