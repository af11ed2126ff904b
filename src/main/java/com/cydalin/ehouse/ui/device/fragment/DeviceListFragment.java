/*
 * Shows the supported devices of one category in a list and keeps it current from device-center
 * events. On start, and on every device-list change or change to a device of this category, the
 * supported devices are reduced to their distinct product ids, product info for those ids is
 * fetched, and the devices whose product layer parses to mType are handed to the adapter on the
 * main thread. Real-time state and connection events reach the adapter only after a product lookup
 * confirms that the device belongs to this category; notification events go straight to it.
 * Listeners are registered in onActivityCreated and removed in onDestroy.
 */
package com.cydalin.ehouse.ui.device.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cydalin.base.BaseController;
import com.cydalin.base.BaseFragment;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.center.device.IDeviceSourceOperation;
import com.cydalin.business.center.device.IMonitor;
import com.cydalin.business.center.device.Monitorable;
import com.cydalin.business.device.interfaces.Querying;
import com.cydalin.business.product.Packet;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.ScreenUtils;
import com.cydalin.core.coap.bean.CNotification;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.core.net.bean.ProductsInf;
import com.cydalin.core.net.volleyframe.OnResultCallback;
import com.cydalin.ehouse.ui.device.adapter.DeviceListAdapter;
import com.cydalin.ehouse.ui.device.adapter.DeviceListItem;
import com.cydalin.ehouse.ui.device.bean.DeviceItem;
import com.cydalin.ehouse.ui.entrance.activity.MainActivity;
import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceListFragment extends BaseFragment implements IMonitor.OnConnectionChangeListener,
        IMonitor.OnRealTimeStateListener,IDeviceSourceOperation.OnDeviceListChangeListener,
        IDeviceSourceOperation.OnDeviceChangeListener,IMonitor.OnDeviceEventListener{

    private final static String TAG = "DeviceListFragment";
    private Activity mActivity;

    private ListView mListView;
    private int mType;
    /**
     * Product-info results are posted through this main-looper handler before they change the
     * adapter, so the change runs on the UI thread whichever thread delivers the result; being
     * static, it is shared by all instances.
     */
    private  static Handler handler = new Handler(Looper.getMainLooper());
    private DeviceListAdapter mListAdapter;
    public  DeviceListFragment(){};

    /**
     * mType must be one of the TYPE_DEV_* values that parseLayer can return. It is also kept in
     * the arguments, from which onCreateView takes it when the system restores the fragment
     * through the no-arg constructor.
     */
    public DeviceListFragment(int type){
        mType = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstantState)
    {
        if (getArguments() != null) {
            mType = getArguments().getInt("type");
        }
        View view = inflater.inflate(R.layout.fragment_dev_list,container,false);
        initView(view);
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        init();
        mActivity =getActivity();
        // The adapter starts with no data; onStart, which runs after onActivityCreated, triggers
        // the first load.
        mListAdapter = new DeviceListAdapter(mActivity, null);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only DeviceListItem rows react, so the plain divider footer added in initView
                // ignores clicks; picking a device assumes the host activity is a MainActivity.
                if (view != null && view instanceof DeviceListItem) {
                    DeviceListItem item = (DeviceListItem) view;
                    if (item != null) {
                        item.onItemClick();
                        DeviceItem devItem = item.getDeviceItem();
                        if(devItem != null){
                            ((MainActivity)mActivity).setCurCtrlDev(devItem.device);
                        }
                    }
                }
            }
        });
    }

    /**
     * Registers for the same five listener kinds that unInit removes, so the two must be kept in
     * step.
     */
    private void init(){
        //注册设备事件监听
        DeviceCenter.getInstance().addOnConnectionChangeListener(this);
        DeviceCenter.getInstance().addOnDeviceChangeListener(this);
        DeviceCenter.getInstance().addOnRealTimeStateListener(this);
        DeviceCenter.getInstance().addOnDeviceEventListener(this);
        DeviceCenter.getInstance().addOnDeviceListChangeListener(this);
    }

    private void unInit(){
        DeviceCenter.getInstance().removeOnConnectionChangeListener(this);
        DeviceCenter.getInstance().removeOnDeviceChangeListener(this);
        DeviceCenter.getInstance().removeOnRealTimeStateListener(this);
        DeviceCenter.getInstance().removeOnDeviceEventListener(this);
        DeviceCenter.getInstance().removeOnDeviceListChangeListener(this);
    }

    @Override
    public void onStart(){
        super.onStart();
        // Every start re-reads the device center and fetches product info again.
        getDeviceList(mType);
    }

    private void initView(View rootView){
        mListView = (ListView) rootView.findViewById(R.id.lv_dev_list);
        View view = new View(getActivity());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ScreenUtils.screenWidth-20, ScreenUtils.px2dip(1));
        view.setBackgroundColor(ResourceUtils.getResourcesColor(R.color.view_dividing_line_color));
        view.setLayoutParams(params);
        // The footer is a plain View that draws the divider line under the last row.
        mListView.addFooterView(view);
    }

    private void  getDeviceList(final int type){
        final List<Device> devices = DeviceCenter.getInstance().getSupportedDevList();
        LogUtils.d(TAG, "before filter:devlist=" + devices );
        filterDeviceList(devices,type);
    }

    /**
     * Example: devices with product ids 7, 7, 9 give idList [7, 9], in order of first occurrence
     * and without duplicates, so a single request covers both; if product 9's layer parses to
     * type, every device with id 9 is added to the result.
     */
    private void filterDeviceList(final List<Device> devList,final  int type){
        final List<Device> deviceFilterList = new ArrayList<>();
        List<Integer> idList = new ArrayList<>();
        for (Device dev : devList) {
            Integer pId = dev.productId;
            if(!idList.contains(pId)){
                idList.add(pId);
            }
        }

        // With no devices no request is sent, and the adapter keeps whatever it showed before.
        if(idList.size() == 0){
            LogUtils.e(TAG, "filterDeviceList:product ids is empty");
        }else {
            int[] idArray = new int[idList.size()];
            for (int i = 0; i < idList.size();i++){
                idArray[i] = idList.get(i);
            }

            // Each call fills its own result list, so when calls overlap, the adapter shows
            // whichever result is posted last.
            Packet.getInstance().getProductInfList(idArray, new OnResultCallback<List<ProductsInf>>() {
                @Override
                public void onSuccess(List<ProductsInf> data) {
                    for (ProductsInf productInfo : data) {
                        if(parseLayer(productInfo.getLayer()) == type){
                            for (Device dev : devList) {
                                if(dev.productId == productInfo.getId()){
                                    deviceFilterList.add(dev);
                                }
                            }
                        }
                    }

                    LogUtils.d(TAG, "Filter deviceList:"+deviceFilterList+" this=" + hashCode());

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListAdapter.changeData(deviceFilterList);
                        }
                    });
                }

                @Override
                public void onError(int errorcode, Exception e) {
                    // On failure the adapter keeps its previous list.
                    LogUtils.e(TAG, "filterDeviceList:onError:"+Log.getStackTraceString(e));
                }
            });
        }
    }

    /**
     * Example: "1,2,4,10" splits into four entries, the second-to-last is "4", and the result is
     * 4; a layer with fewer than two entries gives -1, which matches no list type, and a
     * non-numeric entry makes Integer.parseInt throw.
     */
    private int parseLayer(String layer) {
        int type = -1;
        String[] layerArray = layer.split(",");
        if (layerArray != null && layerArray.length >= 2) {
            // the device type is the second-to-last entry of the comma-separated layer
            type = Integer.parseInt(layerArray[layerArray.length - 2]);
        }
        return type;
    }

    @Override
    public BaseController getUIMainController() {
        return null;
    }

    @Override
    public void onDeviceChanged(final Device dev) {
        LogUtils.d(TAG, "onDeviceChanged："+dev);
        if(dev != null) {
            // A change to a device of this category reloads the whole list instead of one row,
            // which costs one product lookup for the check and another request inside
            // filterDeviceList.
            checkIsCurTypeDev(dev, new OnCallback<Boolean>() {
                @Override
                public void onResultCallback(int status, Boolean data) {
                    if(data) {
                        readDeviceData();
                    }
                }
            });
        }
    }

    /**
     * The callback gets true only when product info arrives non-null and its layer parses to
     * mType; it gets status 200 on any answer and -1 with false on error, and callers read only
     * the Boolean.
     */
    private void checkIsCurTypeDev(final Device dev, final OnCallback<Boolean> cb){
        Packet.getInstance().getProductInf(dev.productId,new OnResultCallback<ProductsInf>(){
            @Override
            public void onSuccess(ProductsInf data) {
                if(data != null && parseLayer(data.getLayer()) == mType){
                    if(cb != null) {
                        cb.onResultCallback(200, true);
                    }
                }else {
                    if(cb != null) {
                        cb.onResultCallback(200, false);
                    }
                }
            }

            @Override
            public void onError(int errorcode, Exception e) {
                if(cb != null) {
                    cb.onResultCallback(-1, false);
                }
            }
        });
    }

    private void readDeviceData(){
        List<Device> devs = DeviceCenter.getInstance().getSupportedDevList();
        LogUtils.d(TAG, "read list:"+devs);
        // An empty or null device list clears the adapter here directly, because filterDeviceList
        // would leave the old rows in place.
        if(devs != null && devs.size()>0) {
            filterDeviceList(devs,mType);
        }else {
            mListAdapter.changeData(null);
        }
    }

    /**
     * 设备列表发生变化
     * @param aDevices
     */
    @Override
    public void onDeviceListChanged(List<Device> aDevices){
        LogUtils.i(TAG, "devs chandged--");
        if(aDevices != null) {
            LogUtils.i(TAG, "chandged devs --" + aDevices.toString());
        }

        // The list passed in is only logged; the current list is read again from the device
        // center.
        readDeviceData();
    }

    /**
     * 设备实时状态更新
     * @param target
     * @param jsState
     */
    @Override
    public void onRealTimeStateUpdated(Monitorable target, String jsState) {
        LogUtils.d(TAG, "onRealTimeStateUpdated:" + jsState);
        if(target == null || target.dev == null)
            return;

        LogUtils.d(TAG, "state update dev:" + target.dev);
        updateListItemStatus(target.dev, jsState);
    }

    private void updateListItemStatus(final Device dev,final  String jsState){
        // The category check is asynchronous, so the row changes only when the product info comes
        // back, and not at all if the lookup fails.
        checkIsCurTypeDev(dev, new OnCallback<Boolean>() {
            @Override
            public void onResultCallback(int status, Boolean data) {
                if(data) {
                    mListAdapter.changeDeviceStatus(dev, jsState);
                }
            }
        });
    }

    private void updateListItemOnlineState(final  Device dev,final DeviceConnectState state,final String jsState){
        checkIsCurTypeDev(dev, new OnCallback<Boolean>() {
            @Override
            public void onResultCallback(int status, Boolean data) {
                if(data) {
                    mListAdapter.changeDeviceConnectState(dev, state, jsState);
                }
            }
        });
    }

    @Override
    public void onConnectionChanged(Monitorable target, DeviceConnectState state, String jsState, Querying.QueryResultType errType) {
        if(target == null || target.dev == null)
            return;
        LogUtils.d(TAG, "connection chagned dev:" + target.dev + "， state:"+state);
        updateListItemOnlineState(target.dev,state,target.jsState);

    }

    @Override
    public void onStop(){
        // Listeners stay registered while stopped or hidden, so a hidden list keeps receiving
        // updates.
        super.onStop();
    }

    @Override
    public void onDestroy(){
        // Removing this fragment from the DeviceCenter singleton stops it from being called after
        // it is destroyed.
        unInit();
        super.onDestroy();
    }

    @Override
    public void onDeviceEventNotified(Monitorable target, CNotification notification) {
        LogUtils.d(TAG, "onDeviceEventNotified:devid="+notification.devId+" uri="+notification.uri);
        // Unlike state and connection updates, notifications skip the category check and reach the
        // adapter for any device.
        mListAdapter.onDevNotifyEvent(target, notification);
    }
}
