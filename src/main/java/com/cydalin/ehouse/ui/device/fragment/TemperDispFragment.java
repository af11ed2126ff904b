/*
 * Draws a temperature or humidity chart from a list of readings and shows the current reading next
 * to it. The isTemper flag picks the labels and the data type passed to the chart view, and it
 * survives recreation through the saved state. Readings, hour and current value arrive in the
 * arguments bundle at view creation or later through commonFragMethodData. Each arrival rebuilds
 * the coordinate object, resizes and redraws the chart, and scrolls it to the right end. Touches
 * on the chart go through a GestureDetector, and a show-press lets the chart view place a tip
 * label at the touched point.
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
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.base.BaseController;
import com.cydalin.base.BaseFragment;
import com.cydalin.spotmau.dev.sensor.bean.ReadData;
import com.cydalin.business.device.sensor.view.TemperCordinate;
import com.cydalin.business.device.sensor.view.TemperView;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.ScreenUtils;
import com.cydalin.spotmau.R;

import java.util.List;

public class TemperDispFragment extends BaseFragment implements View.OnTouchListener, GestureDetector.OnGestureListener {

    private static final String TAG = "TemperDispFragment";
    private LinearLayout llFigure;
    private TextView tvTip;
    private HorizontalScrollView hsFigure;
    private RelativeLayout rlFigure;

    public final int DATA_TYPE_TEMPER = 1;

    private TemperView mTemperView;
    boolean isTemper;
    private List<ReadData> mReadDataList;
    private TextView tvCurData;
    private RelativeLayout rlReaderContainer;
    private GestureDetector mGestureScanner;
    /**
     * Sentinel for "no reading yet"; the current-value text is written only when the value differs
     * from it.
     */
    private final int DEFAULT_DATA = -200;
    private float mTemperDataCur = DEFAULT_DATA;
    private TemperCordinate cordinate;
    private int mCurHour;
    private TextView tvSimple;
    private TextView tvCurSensor;

    /**
     * The flag selects temperature (true) or humidity (false) labels and data.
     */
    public TemperDispFragment(boolean isTemper) {
        super();
        this.isTemper = isTemper;
    }

    /**
     * Leaves isTemper false, meaning humidity, unless a saved state restores it in onViewCreated.
     */
    public TemperDispFragment() {
        super();
    }

    @Override
    public BaseController getUIMainController() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_temper_display, container, false);
        return v;
    }

    @Override
    public void commonFragMethod(int id, String data) {
        super.commonFragMethod(id, data);
        // Id 1 carries a new current reading as text.
        if (id == 1) {
            if (!TextUtils.isEmpty(data)) {
                try {
                    // An unparsable string keeps the previous value, which is then shown again if
                    // it is not the sentinel.
                    mTemperDataCur = Float.parseFloat(data);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                LogUtils.d(TAG, "commonFragMethod thData: " + data);
                if (mTemperDataCur != DEFAULT_DATA) {
                    // Before the view exists the value is only stored, and refreshAfterQueryData
                    // or initData shows it later.
                    if (tvCurData != null) {
                        mTemperDataCur();
                    }
                }
            }
        }
    }

    /**
     * The reading is applied only once the view exists. The list and hour are replaced only by a
     * non-empty list, otherwise the previous ones stay. The chart is always redrawn, so this must
     * be called after onViewCreated.
     */
    public void commonFragMethodData(String thData, List<ReadData> readDataList, int curHour) {
        if (!TextUtils.isEmpty(thData)) {
            if (tvCurData != null) {
                try {
                    mTemperDataCur = Float.parseFloat(thData);
                    mTemperDataCur();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                LogUtils.d(TAG, "methodDAta thDAta: " + thData);
            }
        }
        if (readDataList != null && readDataList.size() > 0) {
            mCurHour = curHour;
            LogUtils.d(TAG, "methodDAta curHour: " + curHour);
            this.mReadDataList = readDataList;
        }
        refreshAfterQueryData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The saved flag overrides the constructor value, which is lost when the system recreates
        // the fragment through the no-arg constructor.
        if (savedInstanceState != null) {
            isTemper = savedInstanceState.getBoolean("is_temper", isTemper);
        }
        // Views are bound first because initData draws into them.
        initView(view);
        initData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("is_temper", isTemper);
    }

    private void initData() {
        Bundle bd = getArguments();
        if (bd != null) {
            // Keys: "th_data" holds the list, "th_data_HOUR" the hour (0 if absent), and
            // "temper_data_cur" the reading (the kept reading if absent).
            this.mReadDataList = (List<ReadData>) bd.getSerializable("th_data");
            this.mCurHour = bd.getInt("th_data_HOUR");
            this.mTemperDataCur = getArguments().getFloat("temper_data_cur", mTemperDataCur);
            refreshAfterQueryData();
            if (mTemperDataCur != DEFAULT_DATA) {
                mTemperDataCur();
            }
        } else {
            // Without arguments no chart is drawn, and only a reading set earlier can appear.
            mTemperDataCur();
        }
    }

    private void initView(View view) {
        initTemperView(view);
    }

    /**
     * 温度显示处理
     */
    private void initTemperView(View view) {
        hsFigure = (HorizontalScrollView) view.findViewById(R.id.hsFigure);
        llFigure = (LinearLayout) view.findViewById(R.id.llFigure);
        rlFigure = (RelativeLayout) view.findViewById(R.id.rlFigureWrap);
        mTemperView = (TemperView) view.findViewById(R.id.tvFigure);
        // The tip label is created in code, added over the chart wrapper and kept hidden until a
        // press.
        tvTip = new TextView(getActivity());
        tvTip.setGravity(Gravity.CENTER);
        tvTip.setBackgroundResource(R.drawable.iv_num_bg);
        tvTip.setTextColor(Color.WHITE);
        rlFigure.addView(tvTip);
        tvTip.setVisibility(View.GONE);
        mGestureScanner = new GestureDetector(this);
        mTemperView.setOnTouchListener(this);
        tvSimple = (TextView) view.findViewById(R.id.tvDegreeSimple);
        if (isTemper) {
            tvSimple.setText(getActivity().getResources().getString(R.string.temperhumid_temper_degree_simple));
        } else {
            tvSimple.setText(getActivity().getResources().getString(R.string.temperhumid_humid_degree_simple));
        }
        tvCurData = (TextView) view.findViewById(R.id.tvCTemper);
        tvCurSensor = (TextView) view.findViewById(R.id.tvCurTip);
        tvCurSensor.setText(
                isTemper ? R.string.temerhumid_currenttemper : R.string.temerhumid_currenthumid);
        rlReaderContainer = (RelativeLayout) view.findViewById(R.id.rlReaderContainer);
    }

    private void refreshAfterQueryData() {
        // The chart is one third of the screen height; for example, a 1920-pixel screen gives a
        // 640-pixel chart. The coordinate object supplies the width.
        float vHeight = ScreenUtils.screenHeight / 3.0f;
        cordinate = new TemperCordinate((int) vHeight, this.mReadDataList, this.isTemper,
                this.mCurHour);
        Log.i(TAG, cordinate + " # " + cordinate.height);
        mTemperView.setLayoutParams(
                new RelativeLayout.LayoutParams((int) cordinate.wdith, (int) cordinate.height));

        // data type: 1 temperature, 2 humidity
        if (this.isTemper) {
            mTemperView.figure(cordinate, 1);
        } else {
            mTemperView.figure(cordinate, 2);
        }
        mTemperView.initYaxisRead(this.rlReaderContainer);
        // The tip is prepared through ShowTip and then hidden until a touch.
        mTemperView.ShowTip(tvTip, 0);
        tvTip.setVisibility(View.INVISIBLE);
        llFigure.invalidate();
        // Posted so the scroll runs after layout with the resized chart. HorizontalScrollView
        // clamps scrollTo, so passing its own width reaches the rightmost position.
        hsFigure.post(new Runnable() {

            @Override
            public void run() {
                hsFigure.scrollTo(hsFigure.getWidth(), 0);

            }
        });

        mTemperDataCur();
    }

    private void mTemperDataCur() {
        if (mTemperDataCur != DEFAULT_DATA) {
            // Shows the Float's default text, so 23.5 becomes "23.5" and 23 becomes "23.0".
            tvCurData.setText(mTemperDataCur + "");
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * GestureDetector calls this after the finger stays down briefly, and it places the tip at the
     * pressed point.
     */
    @Override
    public void onShowPress(MotionEvent e) {
        processViewClick(e.getX(), e.getY());
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        Log.i(TAG, "onFling");
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.i(TAG, "ontouch: ");
        // Every touch on the chart goes to the detector, whose result decides whether the event
        // counts as consumed.
        return mGestureScanner.onTouchEvent(event);
    }

    private void processViewClick(float x, float y) {
        Log.i(TAG, "processViewClick: " + x + " # " + y);
        // The coordinates are relative to the chart view, which positions and fills the tip label.
        mTemperView.processClick(x, y, tvTip);
    }
}
