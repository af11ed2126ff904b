/*
 * Shows the home's supported devices in a horizontal strip with two counters, and keeps them
 * current from DeviceCenter callbacks. The fragment registers for five DeviceCenter listener types
 * when its view is created and removes them in onDestroyView. On each start it shows the full
 * supported list, then asks Packet for product info on the distinct product ids and narrows the
 * strip to devices whose product layer code parses to 4, setting the counters from that split.
 * State and connection callbacks update single grid entries, while device and list changes re-run
 * the filter when the device count differs. Taps on the counters and their labels notify the host
 * activity.
 */
package com.cydalin.ehouse.ui.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.cydalin.base.BaseController;
import com.cydalin.base.BaseFragment;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.center.device.IDeviceSourceOperation;
import com.cydalin.business.center.device.IMonitor;
import com.cydalin.business.center.device.Monitorable;
import com.cydalin.business.device.interfaces.Querying;
import com.cydalin.business.product.Packet;
import com.cydalin.business.product.bean.ProductType;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.LogUtils;
import com.cydalin.core.coap.bean.CNotification;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.core.net.bean.ProductsInf;
import com.cydalin.core.net.volleyframe.OnResultCallback;
import com.cydalin.ehouse.ui.device.activity.ScanDeviceActivity;
import com.cydalin.ehouse.ui.device.bean.DeviceItem;
import com.cydalin.ehouse.ui.entrance.activity.MainActivity;
import com.cydalin.ehouse.ui.home.adapter.DeviceGridAdapter;
import com.cydalin.ehouse.ui.home.adapter.DeviceGridItem;
import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表
 *
 */
public class DevicesFragment extends BaseFragment
        implements IMonitor.OnConnectionChangeListener, IMonitor.OnRealTimeStateListener,
        IDeviceSourceOperation.OnDeviceListChangeListener, IDeviceSourceOperation.OnDeviceChangeListener, IMonitor.OnDeviceEventListener, View.OnClickListener {

    /**
     * Last device list sent to the filter; readDeviceData compares its size with a fresh list to
     * decide whether to filter again.
     */
    private List<Device> mCacheDev;
    private DeviceGridAdapter mGridAdapter;
    private TextView mCtrlCount, mSensorCount, mCtrl, mSensor;
    /**
     * The host activity itself, cast in onActivityCreated; a host that does not implement
     * OnCallback makes that cast throw ClassCastException.
     */
    private OnCallback<Object> mListener;

    private static final String TAG = "DevicesFragment";
    private Activity mActivity;
    private HorizontalListView mDevicesView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_devices, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        init();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        mListener = (OnCallback) mActivity;//接口在主界面，fragment的显隐在主界面
        // A new adapter is built each time the activity is created, starting with no data.
        mGridAdapter = new DeviceGridAdapter(mActivity, null);
        mDevicesView.setAdapter(mGridAdapter);
        mDevicesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view != null && view instanceof DeviceGridItem) {
                    DeviceGridItem item = (DeviceGridItem) view;
                    if (item != null) {
                        DeviceItem devItem = item.getDeviceItem();

                        // Two reserved ids mark special grid entries: the first switches the main
                        // activity's tab selection to 1, the second opens ScanDeviceActivity. Any
                        // other entry handles the click itself and becomes the main activity's
                        // current control device.
                        if ("-111".equals(devItem.device.id)) {//a_set
                            ((MainActivity) mActivity).setTagSelection(1);
                        } else if ("-222".equals(devItem.device.id)) {//adddevice
                            startActivity(new Intent(getActivity(), ScanDeviceActivity.class));
                        } else {
                            item.onItemClick();
                            if (devItem != null) {
                                ((MainActivity) mActivity).setCurCtrlDev(devItem.device);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        getDeviceList();
    }

    /**
     * Static and bound to the main looper, so Packet callback results from any thread are applied
     * to views on the UI thread; all instances share it.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    private void getDeviceList() {
        // 获取当前的设备列表
        List<Device> devices = DeviceCenter.getInstance().getSupportedDevList();
        LogUtils.d(TAG, "before filter:devlist=" + devices);
        // The cache holds the list object DeviceCenter returned here, whereas readDeviceData
        // stores a copy.
        mCacheDev = devices;
        // Shows every device first, so the strip is filled while the product info request is
        // pending.
        mGridAdapter.changeData(devices);//先显示所有设备

        // Only devices whose product layer code parses to 4 stay in the strip.
        filterDeviceList(devices, 4);
    }

    /**
     * Collects the distinct product ids, fetches their product info, and keeps each device whose
     * product's parsed layer equals type. The first counter gets the matched count and the second
     * gets the rest, e.g. 7 devices with 4 matching give updateCount(4, 3) before the IPC
     * adjustment.
     */
    private void filterDeviceList(final List<Device> devList, final int type) {
        final List<Device> deviceFilterList = new ArrayList<>();//过滤后的设备列表
        List<Integer> idList = new ArrayList<>();
        for (Device dev : devList) {//设备列表中所有productId
            Integer pId = dev.productId;
            if (!idList.contains(pId)) {
                idList.add(pId);
            }
        }

        // An empty device list makes no request: both counters become 0 and the grid keeps
        // whatever it last showed.
        if (idList.size() == 0) {
            LogUtils.e(TAG, "filterDeviceList:product ids is empty");
            updateCount(0, 0);
        } else {//数组对象转数组
            // Ids are copied in first-seen order; each id appears only once because of the
            // contains check above.
            int[] idArray = new int[idList.size()];
            for (int i = 0; i < idList.size(); i++) {
                idArray[i] = idList.get(i);
            }

            Packet.getInstance().getProductInfList(idArray,
                    new OnResultCallback<List<ProductsInf>>() {
                        @Override
                        public void onSuccess(List<ProductsInf> data) {
                            for (ProductsInf productInfo : data) {
                                if (parseLayer(productInfo.getLayer()) == type) {
                                    for (Device dev : devList) {
                                        if (dev.productId == productInfo.getId()) {
                                            deviceFilterList.add(dev);
                                        }
                                    }
                                }
                            }
                            LogUtils.d(TAG, "Filter deviceList:" + deviceFilterList + " this=" + hashCode());
                            // Counters and grid are changed only inside the posted Runnable, not
                            // directly in the callback.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateCount(deviceFilterList.size(), devList.size() - deviceFilterList.size());
                                    mGridAdapter.changeData(deviceFilterList);
                                }
                            });

                        }

                        @Override
                        public void onError(int errorcode, Exception e) {
                            LogUtils.e(TAG, "filterDeviceList:onError:" + Log.getStackTraceString(e));
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // On failure both counters reset to 0, but the grid keeps the
                                    // unfiltered list shown by getDeviceList.
                                    updateCount(0, 0);
                                }
                            });

                        }
                    }
            );
        }
    }

    /**
     * The first counter subtracts every IPC device DeviceCenter knows and never goes below 0:
     * cCount 3 with 1 IPC shows 2, and with 5 IPCs shows 0. The second counter is shown as given.
     */
    private void updateCount(int cCount, int sCount) {
        List<Device> ipcs = DeviceCenter.getInstance().getDevicesByProductId(ProductType.IPC.id);//所有的ipc设备
        int ipcCount = ipcs != null ? ipcs.size() : 0;
        mCtrlCount.setText(Math.max(0, cCount - ipcCount) + "");
        mSensorCount.setText(sCount + "");
    }

    /**
     * Takes the second-to-last comma-separated field as the layer code. "1,4,9" gives 4 and "7"
     * gives -1. Because split drops trailing empty strings, "1,4," gives 1, and a non-numeric
     * field throws NumberFormatException.
     */
    private int parseLayer(String layer) {
        String[] layerArray = layer.split(",");
        int type = -1;
        if (layerArray != null && layerArray.length >= 2) {
            type = Integer.parseInt(layerArray[layerArray.length - 2]);
        }
        return type;
    }

    @Override
    public void onDestroyView() {
        // Listeners are removed before the view is torn down, so DeviceCenter stops calling into a
        // fragment whose views are going away.
        unInit();
        super.onDestroyView();
    }

    /**
     * Called from onViewCreated and paired with unInit in onDestroyView, so each view lifetime
     * registers exactly once.
     */
    private void init() {
        DeviceCenter.getInstance().addOnConnectionChangeListener(this);
        DeviceCenter.getInstance().addOnDeviceChangeListener(this);
        DeviceCenter.getInstance().addOnRealTimeStateListener(this);
        DeviceCenter.getInstance().addOnDeviceEventListener(this);
        DeviceCenter.getInstance().addOnDeviceListChangeListener(this);
    }

    private void unInit() {
        DeviceCenter.getInstance().removeOnConnectionChangeListener(this);
        DeviceCenter.getInstance().removeOnDeviceChangeListener(this);
        DeviceCenter.getInstance().removeOnRealTimeStateListener(this);
        DeviceCenter.getInstance().removeOnDeviceEventListener(this);
        DeviceCenter.getInstance().removeOnDeviceListChangeListener(this);
    }

    private void initView(View v) {
        mDevicesView = (HorizontalListView) v.findViewById(R.id.home_tab_devices);
        // Alpha 8 out of 255 makes the strip's background almost transparent.
        mDevicesView.getBackground().setAlpha(8);

        mSensorCount = (TextView) v.findViewById(R.id.tv_dev_sensor_count);
        mCtrlCount = (TextView) v.findViewById(R.id.tv_dev_ctrl_count);


        mSensor = (TextView) v.findViewById(R.id.tv_dev_sensor);
        mCtrl = (TextView) v.findViewById(R.id.tv_dev_ctrl);

        mSensorCount.setOnClickListener(this);
        mCtrlCount.setOnClickListener(this);

        mSensor.setOnClickListener(this);
        mCtrl.setOnClickListener(this);
    }

    @Override
    public void onDeviceEventNotified(Monitorable target, CNotification notification) {
        LogUtils.d(TAG, "onDeviceEventNotified:devid=" + notification.devId + " uri=" + notification.uri);
        mGridAdapter.onDevNotifyEvent(target, notification);
    }

    @Override
    public void onDeviceChanged(Device dev) {
        // Changes to devices with product id 2201 or 2200 are ignored here, as they are in the
        // state and connection callbacks.
        if (dev != null && dev.productId != 2201 && dev.productId != 2200)
            readDeviceData();
    }

    /**
     * Filters again only when the cache is null or empty or its size differs from the fresh list,
     * so a change that keeps the count the same leaves the grid as it is. An empty or null fresh
     * list clears the grid and the cache but leaves the counters unchanged.
     */
    private void readDeviceData() {
        List<Device> devs = DeviceCenter.getInstance().getSupportedDevList();
        LogUtils.d(TAG, "read list:" + devs);
        if (devs != null && devs.size() > 0) {
            if (mCacheDev == null || mCacheDev.size() == 0 || mCacheDev.size() != devs.size()) {
                // Caching a copy means later changes to DeviceCenter's own list cannot alter the
                // size this check compares against.
                mCacheDev = (List<Device>) ((ArrayList) devs).clone();
                filterDeviceList(mCacheDev, 4);
            }
        } else {
            mGridAdapter.changeData(null);
            mCacheDev = null;
        }
    }

    @Override
    public void onDeviceListChanged(List<Device> aDevices) {
        LogUtils.i(TAG, "devs chandged--");
        if (aDevices != null) {
            LogUtils.i(TAG, "chandged devs --" + aDevices.toString());
        }

        // The passed list is only logged; the data is read again from DeviceCenter.
        readDeviceData();
    }

    @Override
    public void onRealTimeStateUpdated(Monitorable target, String jsState) {
        LogUtils.d(TAG, "onRealTimeStateUpdated:" + hashCode());
        if (target != null && target.dev != null && target.dev.productId != 2201
                && target.dev.productId != 2200) {
            LogUtils.d(TAG, "state update dev:" + target.dev);
            // Only the matching grid entry is updated with the state JSON; the list is not
            // filtered again.
            mGridAdapter.changeDeviceStatus(target.dev, jsState);
        }
    }

    @Override
    public void onConnectionChanged(Monitorable target, DeviceConnectState state, String jsState,
                                    Querying.QueryResultType errType) {
        if (target != null && target.dev != null && target.dev.productId != 2201
                && target.dev.productId != 2200) {
            LogUtils.d(TAG, "connection chagned dev:" + target.dev + "， state:" + state);
            mGridAdapter.changeDeviceStatus(target.dev, jsState);
        }
    }

    @Override
    public BaseController getUIMainController() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dev_sensor:
                break;
            case R.id.tv_dev_ctrl:
                break;
            case R.id.tv_dev_sensor_count:
                break;
            case R.id.tv_dev_ctrl_count:
                break;

        }
        // The switch changes nothing, so a tap on any of the four views sends onResultCallback(1,
        // null) to the host activity.
        if (mListener != null) {
            mListener.onResultCallback(1, null);
        }
    }
}
