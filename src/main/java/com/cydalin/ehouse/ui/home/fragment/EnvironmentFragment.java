/*
 * Shows a swipeable set of pages: page 0 is the outdoor weather for one fixed city, and each later
 * page shows the humidity and temperature of one sensor device with product id 2200, with a row of
 * dot indicators below. onCreate registers the fragment with DeviceCenter for real-time state,
 * device-list and connection events, and onDestroy removes it. Each onStart starts an asynchronous
 * outdoor query and merges the current device list into mData. mData holds one TempHumDev per
 * sensor, and mListPage holds the city page plus one page per mData entry. Every data change ends
 * in updateView, which either rebuilds the pages and dots or rebinds them in place.
 */
package com.cydalin.ehouse.ui.home.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cydalin.business.aqi.AqiManager;
import com.cydalin.business.aqi.bean.EnvironmentInfo;
import com.cydalin.business.aqi.bean.WeatherInfo;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.center.device.IDeviceSourceOperation;
import com.cydalin.business.center.device.IMonitor;
import com.cydalin.business.center.device.Monitorable;
import com.cydalin.business.device.interfaces.Querying;
import com.cydalin.business.device.sensor.SensorUtils;
import com.cydalin.business.device.sensor.bean.SensorStatus;
import com.cydalin.business.device.sensor.bean.TempHumDev;
import com.cydalin.business.product.Packet;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

/**
 * desc   :环境状态展示layout<br/>
 */
public class EnvironmentFragment extends Fragment implements IMonitor.OnRealTimeStateListener, IDeviceSourceOperation.OnDeviceListChangeListener, IMonitor.OnConnectionChangeListener {

    private final String TAG = "EnvirnomentFragment";

    private ViewPager mViewPager;
    private LinearLayout mPointLayout;
    private ViewPager.OnPageChangeListener mListener;

    private WeatherInfo weatherInfo;
    private List<View> mListPage;
    private List<View> mListPoint;
    private MyViewPagerAdapter mAdapter;

    private List<TempHumDev> mData;
    /**
     * Index of the page currently shown; -1 until setPointValue first picks a page, then kept up
     * to date by MyPageChangeListener.
     */
    private int currPage = -1;
    /**
     * The app icon is shown while an outdoor weather image loads, for an empty URI and on failure;
     * loaded images are cached in memory and on disk, and EXIF orientation is honoured.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.app_icon)
            .showImageForEmptyUri(R.drawable.app_icon)
            .showImageOnFail(R.drawable.app_icon)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    public EnvironmentFragment() {}


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_environment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These registrations happen before the view exists, so the handlers check mData for null;
        // each one is removed again in onDestroy.
        DeviceCenter.getInstance().addOnRealTimeStateListener(this);
        DeviceCenter.getInstance().addOnDeviceListChangeListener(this);
        DeviceCenter.getInstance().addOnConnectionChangeListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the fragment re-queries the weather and re-merges
        // the device list; entries already in mData are updated, not added twice.
        initData();

    }

    private void initView(View v) {
        mViewPager = (ViewPager)v.findViewById(R.id.home_viewpager);
        mPointLayout = (LinearLayout)v.findViewById(R.id.ll_env_point);

        // The lists are created only here, so device events that arrive before onViewCreated find
        // mData null and return without doing anything.
        mData = new ArrayList<>();
        mListPage = new ArrayList<>();
        mListPoint = new ArrayList<>();
        // The adapter holds the same list object as mListPage, so pages added to mListPage appear
        // once notifyDataSetChanged runs.
        mAdapter = new MyViewPagerAdapter(mListPage);
        mListener = new MyPageChangeListener();
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(mListener);
    }

    private void initData() {
        getOutDoor();
        getSensorDev();
    }

    @Override
    public void onRealTimeStateUpdated(Monitorable target, String jsState) {
        LogUtils.d(TAG, "onRealTimeStateUpdated:" + jsState);
        // Only events for product 2200 devices are handled, and only once the view lists exist.
        if(target == null || target.dev == null || mData == null || 2200 != target.dev.productId) {
            return;
        }

        if(mData.size() <= 0)
            return;
        SensorStatus sensor = SensorUtils.explainStatus(jsState);
        if(sensor != null) {
            // Every entry with a matching id gets the parsed humidity, temperature and current
            // name, and the view is refreshed for each match.
            for (TempHumDev dev : mData) {
                if(dev.deviceId.equals(target.dev.id)) {
                    dev.humI = sensor.humid;
                    dev.temper = sensor.temper;
                    dev.devName = target.dev.name;
                    updateView();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        DeviceCenter.getInstance().removeOnRealTimeStateListener(this);
        DeviceCenter.getInstance().removeOnDeviceListChangeListener(this);
        DeviceCenter.getInstance().removeOnConnectionChangeListener(this);
        super.onDestroy();
    }

    private void getSensorDev() {
        // A placeholder with a fixed city and weather text, so page 0 has data before getOutDoor's
        // asynchronous result replaces it.
        if (weatherInfo == null) {
            weatherInfo = new WeatherInfo();
            weatherInfo.city = "深圳";
            weatherInfo.weather = "晴";
        }
        //调用接口获取设备列表
        List<Device> list = DeviceCenter.getInstance().getDeviceList();
        LogUtils.d(TAG, "oncreate:get dev" + list);
        if(list != null && list.size() > 0) {
            //筛选出taphumdev 设备信息
            for (Device dev : list) {
                if(dev.productId == 2200) {
                    // New sensors are appended and known ones have their readings refreshed;
                    // sensors no longer in the list are not removed here, that happens in
                    // onDeviceListChanged.
                    int index = indexDeviceById(mData, dev.id);
                    //没有此设备，查询返回状态，状态为null 查询设备状态
                    if(index < 0) {
                        TempHumDev tdev = new TempHumDev();
                        tdev.deviceId = dev.id;
                        tdev.devName = dev.name;
                        // The cached status string supplies the readings. If it is non-empty but
                        // cannot be parsed, the new entry keeps its default readings and its
                        // status is not queried.
                        String statusStr = DeviceCenter.getInstance().getMonitorDeviceStatus(dev.id);
                        if(!StringUtils.stringEmpty(statusStr)) {
                            SensorStatus s = SensorUtils.explainStatus(statusStr);
                            if(s != null) {
                                tdev.humI = s.humid;
                                tdev.temper = s.temper;
                                tdev.status = querySatus(dev);
                            }
                        }
                        else {
                            tdev.status = querySatus(dev);
                        }
                        mData.add(tdev);
                    }
                    // 已经有此设备更新状态
                    else {
                        // For a known sensor only humidity and temperature change; its name and
                        // connection status stay as they were.
                        TempHumDev d = mData.get(index);
                        if(d != null) {
                            String statusStr = DeviceCenter.getInstance().getMonitorDeviceStatus(dev.id);
                            if(!StringUtils.stringEmpty(statusStr)) {
                                SensorStatus s = SensorUtils.explainStatus(statusStr);
                                if(s != null) {
                                    d.humI = s.humid;
                                    d.temper = s.temper;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Runs even when no sensor was found, so the city page is still shown.
        updateView();
    }

    private int querySatus(Device dev) {
        // Returns the connect-state code of DeviceCenter's monitor object for the device, or -1
        // when there is none.
        Monitorable target = DeviceCenter.getInstance().getMonitorDevice(dev);
        int state = -1;
        if(target != null) {
            state = target.getConnectState().getCode();
        }
        return state;
    }

    private View createSensorView() {
        // Inflated without a parent, so the root's layout params are set here: full width, content
        // height, and a 15 px bottom margin.
        LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.adapter_indoor_temp_listview, null);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        p.bottomMargin = 15;
        view.setLayoutParams(p);
        return view;
    }

    private View createCityView() {
        LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_home_outdoor, null);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        p.bottomMargin = 15;
        view.setLayoutParams(p);
        return view;
    }

    private void setCityViewData(WeatherInfo info, View view) {
        TextView tempValue = (TextView) view.findViewById(R.id.tv_outdoor_temp);
        TextView tempDesc = (TextView) view.findViewById(R.id.tv_outdoor_desc);
        TextView city = (TextView) view.findViewById(R.id.tv_outdoor_city);
        ImageView icon = (ImageView) view.findViewById(R.id.iv_outdoor_weather);
        tempValue.setText(info.temp);
        tempDesc.setText(info.weather);
        city.setText(info.city);
        // The weather icon loads asynchronously from info.img, using the placeholders and caching
        // set in options.
        ImageLoader.getInstance().displayImage(info.img, icon, options);
    }

    private void setSensorViewData(TempHumDev dev, View view) {
        TextView humName = (TextView) view.findViewById(R.id.tv_hum_name);
        TextView humValue = (TextView) view.findViewById(R.id.tv_hum_value);
        TextView tempName = (TextView) view.findViewById(R.id.tv_temp_name);
        TextView tempValue = (TextView) view.findViewById(R.id.tv_temp_value);
        String name;
        if(dev.devName != null && dev.devName.length() > 3) {
            name = dev.devName.substring(0,3) + "...";
        }
        else
            name = dev.devName;
        // The labels are fixed texts. The values are turned into text by string concatenation, so
        // a temperature of 25 shows as "25" with no unit.
        humName.setText("室内湿度");
        tempName.setText("室内温度");
        humValue.setText(dev.humI+"");
        tempValue.setText(dev.temper+"");

    }

    /**
     * The current page count picks the case. With 0 pages, the city page, then one page per
     * sensor, are built, with one dot each. With 1 page, the city page is rebound and the sensor
     * pages are appended. With more pages, everything is rebuilt when the count differs from
     * mData.size()+1, otherwise the views are rebound in place. Example: 2 sensors shown on 3
     * pages, then one is removed, so 3 != 2 and the pages are rebuilt as 2 pages with 2 dots.
     */
    private void updateView() {
        LogUtils.d(TAG, "update view size:" + mListPage.size());
        switch(mListPage.size()) {
            case 0:

                View city = createCityView();
                setCityViewData(weatherInfo, city);
                mListPage.add(0, city);
                createPoint();
                for(int i=0; i< mData.size(); i++) {
                    View v = createSensorView();
                    setSensorViewData(mData.get(i), v);
                    mListPage.add(v);
                    createPoint();
                }
                mAdapter.resetData(mListPage);
                break;
            // One page means only the city page exists, and its dot was made in case 0, so dots
            // are added only for the new sensor pages.
            case 1:
                setCityViewData(weatherInfo, mListPage.get(0));
                for(int i=0; i< mData.size(); i++) {
                    View v = createSensorView();
                    setSensorViewData(mData.get(i), v);
                    mListPage.add(v);
                    createPoint();
                }
                mAdapter.resetData(mListPage);
                break;
            default:
                // The dots are cleared together with the pages, so mListPoint keeps one dot per
                // page.
                if(mListPage.size() != mData.size()+1) {
                    mListPage.clear();
                    mListPoint.clear();
                    mPointLayout.removeAllViews();

                    View city1 = createCityView();
                    setCityViewData(weatherInfo, city1);
                    mListPage.add(0, city1);
                    createPoint();
                    for(int i=0; i< mData.size(); i++) {
                        View v = createSensorView();
                        setSensorViewData(mData.get(i), v);
                        mListPage.add(v);
                        createPoint();
                    }
                    mAdapter.resetData(mListPage);
                }
                else {
                    setCityViewData(weatherInfo, mListPage.get(0));
                    // Page i shows mData[i-1] because page 0 is the city page.
                    for(int i=1; i< mListPage.size(); i++) {
                        setSensorViewData(mData.get(i-1), mListPage.get(i));
                    }
                    // Because getItemPosition returns POSITION_NONE, this makes the ViewPager
                    // re-instantiate all its pages.
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
        // This runs after every refresh; the page already shown is kept while it still exists.
        setPointValue();
    }


    /**
     * Serves prebuilt views: instantiateItem adds the stored view itself to the container and
     * destroyItem removes it, so a view must not be attached anywhere else when the pager asks for
     * it.
     */
    private class MyViewPagerAdapter extends PagerAdapter {
        public List<View> mListViews;

        public MyViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        /**
         * Callers pass mListPage back in; the effect that matters is the notifyDataSetChanged
         * call.
         */
        public void resetData(List<View> mListViews) {
            this.mListViews = mListViews;

            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = mListViews.get(position);

            container.addView(view);
            // A new click listener is set each time the page is instantiated and holds its
            // position. Page 0 ignores clicks. Page 2, for example, acts on mData.get(1): status
            // code 1 shows an offline toast, and any other code starts the control activity for
            // product 2200 with the deviceId extra.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(position > 0 && mData.get(position-1) != null) {
                        LogUtils.d(TAG, "dev:" + mData.get(position-1));
                        if(mData.get(position-1).status == 1) {
                            Toast.makeText(getActivity(), "设备离线，无法使用", 1000).show();
                        }
                        else {
                            Intent intent = new Intent();
                            String actionJump = Packet.getInstance().gainDeviceControlActiviyt(2200);
                            intent.setAction(actionJump);
                            intent.putExtra("deviceId", mData.get(position-1).deviceId);
                            startActivity(intent);
                        }
                    }
                }
            });

            return mListViews.get(position);
        }

        @Override
        public int getItemPosition(Object object) {

            // Every page counts as changed, so notifyDataSetChanged always rebuilds the pager's
            // items from mListViews.
            return POSITION_NONE;
        }
    }


    /**
     * Adds one indicator dot to both mListPoint and mPointLayout, in the normal style;
     * setPointValue later marks the selected dot.
     */
    private void createPoint() {
        ImageView v = new ImageView(getActivity());
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        p.setMargins(5,5,5,5);
        v.setLayoutParams(p);
        v.setBackgroundResource(R.drawable.page_control);
        mListPoint.add(v);
        mPointLayout.addView(v);
    }

    /**
     * The page already shown is kept while it still exists. Otherwise the first sensor page
     * (index 1) is selected when there is more than one page, else the city page (0). With 3 dots
     * and no page shown yet, dot 1 gets page_control_sel.
     */
    private void setPointValue() {

        if(mListPoint != null && mListPoint.size() > 0) {
            int curren;
            if(currPage >= 0 && currPage < mListPoint.size())
                curren = currPage;
            else if(mListPoint.size() > 1)
                curren = 1;
            else

                curren= 0;
            currPage = curren;
            mViewPager.setCurrentItem(curren);
            LogUtils.d(TAG, "setCurrentItem:" + curren);
            for(int i=0; i<mListPoint.size(); i++) {
                if(i == curren)
                    mListPoint.get(i).setBackgroundResource(R.drawable.page_control_sel);
                else
                    mListPoint.get(i).setBackgroundResource(R.drawable.page_control);
            }
        }
    }

    /**
     * Queries the environment for one fixed city. Only result 200 with a non-empty list is used:
     * the first entry's weather replaces weatherInfo, its city is overwritten with the fixed name,
     * and the pages are refreshed. Any other result leaves the placeholder in place.
     */
    private void getOutDoor() {
        List<String> cities = new ArrayList<>();
        cities.add("深圳");
        AqiManager.getInstance().queryEnvironmentByCities("getEnv", cities, new OnCallback<List<EnvironmentInfo>>() {
            @Override
            public void onResultCallback(int res, List<EnvironmentInfo> data) {
                if(200 == res) {
                    if(data == null || data.size() <= 0)
                        return;
                    weatherInfo = data.get(0).weather;
                    weatherInfo.city = "深圳";
                    updateView();
                }
            }
        });
    }

    @Override
    public void onDeviceListChanged(List<Device> aDevices) {
        LogUtils.d(TAG, "devlist changed:" + aDevices);
        int count   = 0;
        if(aDevices != null && mData != null) {
            for(Device dev : aDevices) {
                if(dev.productId == 2200) {
                    // 还没有环境数据,直接添加
                    if(mData.size() <= 0) {
                        TempHumDev tempDev = new TempHumDev();
                        tempDev.deviceId = dev.id;
                        tempDev.devName = dev.name;
                        tempDev.status =querySatus(dev);
                        mData.add(tempDev);
                        updateView();
                    }
                    // 已有环境数据，查找对应的设备
                    else {
                        int index = indexDeviceById(mData, dev.id);
                        //找不到，清空重新添加
                        if(index < 0) {
                            // After a full rebuild, the following sensors in the loop are found by
                            // id, so this branch does not run again for them.
                            mData.clear();
                            mData.addAll(getHumList(aDevices));
                            updateView();
                        }
                    }
                }
                else {
                    count ++;
                }
            }
            // 环境传感器已经是空的了，清空所有
            if(count == aDevices.size()) {
                LogUtils.d(TAG, "dev : no tempsensor dev");
                mData.clear();
                updateView();
            }
            else if(aDevices.size() - count != mData.size()) {
                mData.clear();
                mData.addAll(getHumList(aDevices));
                updateView();
            }
        }
    }

    /**
     * Linear search that returns the first index whose deviceId equals devId, or -1 when devId or
     * list is null, mData is empty, or there is no match.
     */
    private int indexDeviceById(List<TempHumDev> list, String devId) {
        if(devId == null || list == null || mData.size() <= 0)
            return -1;
        for(int i =0; i< list.size(); i++) {
            if(list.get(i).deviceId.equals(devId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Creates fresh entries for every product 2200 device, in list order, each with its queried
     * connection status and default readings.
     */
    private List<TempHumDev> getHumList(List<Device> aDevices) {
        List<TempHumDev> list = new ArrayList<>();
        for(Device dev:aDevices) {
            if(dev.productId == 2200) {
                TempHumDev temp = new TempHumDev();
                temp.deviceId = dev.id;
                temp.devName = dev.name;
                temp.status = querySatus(dev);
                list.add(temp);
            }
        }
        LogUtils.d(TAG, "get tempdev :" +list);
        return list;
    }


    @Override
    public void onConnectionChanged(Monitorable target, DeviceConnectState state, String jsState, Querying.QueryResultType aResultType) {
        // Stores the new state code on the matching entry. Code 1 also zeroes the readings and
        // refreshes the view; other codes are only stored and show up at the next refresh.
        if(target!= null && target.dev != null) {
            LogUtils.d(TAG, "connection chagned dev:" + target.dev + "， state:" + state);
            int index = indexDeviceById(mData, target.dev.id);
            if(index >= 0) {
                TempHumDev dev = mData.get(index);
                dev.status = state.getCode();
                if(dev.status == 1){
                    dev.humI = 0;
                    dev.temper = 0;
                    updateView();
                }
            }
        }
    }

    /**
     * Only page selection is handled: the dot at the new position is highlighted and currPage is
     * stored, so the next setPointValue keeps this page.
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Logs the previous page, before it is overwritten below.
            LogUtils.d(TAG, "cur:"+currPage);
            for(int i=0; i<mListPoint.size(); i++) {
                if(i == position)
                    mListPoint.get(i).setBackgroundResource(R.drawable.page_control_sel);
                else
                    mListPoint.get(i).setBackgroundResource(R.drawable.page_control);
            }
            currPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
