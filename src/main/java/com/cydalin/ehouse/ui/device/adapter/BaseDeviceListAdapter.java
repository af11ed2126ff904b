/*
 * Keeps a list of DeviceItem wrappers for a list view, built from Device objects filtered by
 * product id, and leaves row creation and binding to subclasses through newView and bindView. The
 * constructor first picks the filter mode from getExcludedPIds or getIncludedPIds, then converts
 * the devices. changeData rebuilds the list but reuses the existing DeviceItem of any device whose
 * id is unchanged, so per-item fields survive. Status, connection and low-battery updates find an
 * item by device id, change it in place and call notifyDataSetChanged, while onDevNotifyEvent
 * turns notifications into JSON status strings merged with the status DeviceCenter holds.
 */
package com.cydalin.ehouse.ui.device.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.center.device.Monitorable;
import com.cydalin.business.device.door.DoorStatusResPayload;
import com.cydalin.business.device.sensor.bean.DetectStatusResPayload;
import com.cydalin.business.device.sensor.bean.SensorEventPayload;
import com.cydalin.common.util.LogUtils;
import com.cydalin.core.coap.bean.CNotification;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.ehouse.ui.device.bean.DeviceItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseDeviceListAdapter extends BaseAdapter {
    private static final String TAG = "DeviceListAdapter";

    private LayoutInflater mFactory;
    protected List<DeviceItem> mDeviceItemList;
    private Context mContext;

    /**
     * Product ids read by shouldShow: an exclusion list while mIsIncluded is false, an inclusion
     * list while it is true.
     */
    private int[] mPIds;
    private boolean mIsIncluded;

    public BaseDeviceListAdapter(Context context,List<Device> deviceList){
        mContext = context;
        mFactory = LayoutInflater.from(context);

        // Must run before convertToDeviceItem, because shouldShow reads mPIds and mIsIncluded; in
        // the other order the first list would be built with no filtering.
        initIncludedParam();
        mDeviceItemList = convertToDeviceItem(deviceList);
    }

    private void initIncludedParam() {
        //初始化从此适配器中除了或者包括的pids
        mPIds = getExcludedPIds();
        mIsIncluded = false;
        if(mPIds == null){
            if(getIncludedPIds() != null){
                mPIds = getIncludedPIds();
                mIsIncluded = true;
            }
        }
    }

    public LayoutInflater getLayoutInflater() {
        return mFactory;
    }

    /**
     * Returns null, not an empty list, for a null input, and getCount treats null as zero. A
     * device whose id matches an item already in mDeviceItemList reuses that item with the new
     * Device assigned, keeping its status and battery fields; in the constructor mDeviceItemList
     * is still null, so every item is new.
     */
    protected List<DeviceItem> convertToDeviceItem(List<Device> devices) {
        List<DeviceItem> deviceItemList = null;
        if(devices != null){
            deviceItemList = new ArrayList<>();
            for (Device dev:devices){
                if(dev != null && shouldShow(dev.productId)){
                    //筛选重复的数据
                    boolean hasAlreadyIn = false;
                    if(mDeviceItemList != null){
                        for(DeviceItem devItem: mDeviceItemList){
                            // Matching is on Device.id with equals, and the first matching item
                            // ends the search.
                            if(devItem != null && devItem.device != null &&  devItem.device.id.equals(dev.id)){
                                hasAlreadyIn = true;
                                devItem.device = dev;
                                deviceItemList.add(devItem);
                                break;
                            }
                        }
                    }

                    if(!hasAlreadyIn){
                        DeviceItem item = new DeviceItem(dev);
                        item.device = dev;
                        deviceItemList.add(item);
                    }
                }
            }
        }
        return deviceItemList;
    }

    /**
     * Example: with mPIds {2200} and mIsIncluded false, product 2200 gives isContain true and is
     * hidden while every other id shows; with mIsIncluded true the result flips. mIsIncluded is
     * true only when mPIds is non-null, so with no ids every device shows.
     */
    private boolean shouldShow(int productId) {
        //需要隐藏的设备不展示
        boolean toShow = true;
        boolean isContain = false;
        if(mPIds != null){
            for(int exId:mPIds){
                if(exId == productId){
                    isContain = true;
                    break;
                }
            }
        }
        if(mIsIncluded && !isContain){
            toShow = false;
        }else if(!mIsIncluded && isContain){
            toShow = false;
        }
        return toShow;
    }

    /**
     * Reuses items through convertToDeviceItem before redrawing, so statuses already set stay
     * visible for devices that remain.
     */
    public void changeData(List<Device> deviceList){
        LogUtils.d(TAG, "changeData...");

        mDeviceItemList = convertToDeviceItem(deviceList);
        notifyDataSetChanged();
    }

    /**
     * Replaces the Device and status of the first item with the same id and redraws; a device not
     * in the list is ignored. dev must be non-null because dev.id is read for each item.
     */
    public void changeDeviceStatus(Device dev,String status)
    {
        if(mDeviceItemList != null){
            for(DeviceItem devItem:mDeviceItemList){
                if(devItem != null && devItem.device != null && devItem.device.id.equals(dev.id)){
                    devItem.device = dev;
                    devItem.status = status;
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Same lookup as changeDeviceStatus, but the connection text goes into the status field and
     * connectState is not read.
     */
    public void changeDeviceConnectState(Device device, DeviceConnectState connectState, String connectStr)
    {
        if(mDeviceItemList != null){
            for(DeviceItem devItem:mDeviceItemList){
                if(devItem != null && devItem.device != null && devItem.device.id.equals(device.id)){
                    devItem.device = device;
                    devItem.status = connectStr;

                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    //获取本页面上的设备列表
    public List<DeviceItem> getItemList()
    {
        // Returns the adapter's own list, so changes made by callers show up on the next redraw.
        return mDeviceItemList;
    }



    @Override
    public int getCount() {
        return mDeviceItemList != null ? mDeviceItemList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDeviceItemList != null ? mDeviceItemList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row is created only when the list view offers no recycled view; otherwise the
            // old row is rebound.
            convertView = newView(parent);

        }
        bindView(convertView, mDeviceItemList.get(position));
        return convertView;
    }

    public abstract View newView(ViewGroup parent);

    public abstract void bindView(View view, DeviceItem item);


    ////////////////////////////////////////////////////////////
    //子类如果需要从显示器件列表中除去一些设备，重写以下方法。
    //如果mPids返回值不为空，且，mIsIncluded为false（默认即为false），可以除去mPids中的设备
    // 如果mPids返回值不为空，且，mIsIncluded为true，可以显示mPids中的设备
    public int[] getExcludedPIds() {
        return null;
    }

    public int[] getIncludedPIds() {
        return null;
    }
    ///////////////////////////////////////////////////////////

    /**
    *监听设备的低电量报警
    **/
    public void onLowBatteryEvent(String devId) {
        if(mDeviceItemList != null){
            for(DeviceItem devItem:mDeviceItemList){

                if(devItem != null && devItem.device != null && devItem.device.id.equals(devId)){
                    // Sets batteryQuantity to 1 as the low-battery mark for the first item with
                    // this id.
                    devItem.batteryQuantity = 1;
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }




    /**
     * Dispatches on notification.uri; events for products 2200 and 2201 fall into the empty branch
     * and are dropped. For open and close on 2104 and detect events on 2101, the stored status
     * JSON is read from DeviceCenter, one field is overwritten and the result goes through
     * changeDeviceStatus, so the other stored fields are kept.
     */
    public void onDevNotifyEvent(Monitorable target, CNotification notification){

        Device dev = null;
        // A null target or target.dev leaves dev null and nothing happens.
        if(target != null && target.dev != null) {
            dev = target.dev;
        }

        if(dev != null){
            LogUtils.d(TAG, "onDevNotifyEvent:dev=" + dev );

            //这两类设备的通知不在此处理
            if(dev.productId == 2201 || dev.productId == 2200){

            }
            else if("event/low_battery".equals(notification.uri)){
                onLowBatteryEvent(notification.devId);
            }
            else if("event/close".equals(notification.uri)){
                if(target.dev.productId == 2104){
                    String status = DeviceCenter.getInstance().getMonitorDeviceStatus(target.dev.id);
                    DoorStatusResPayload res;
                    // An empty stored status starts from a default payload, so the event still
                    // produces a status.
                    if(TextUtils.isEmpty(status)){
                        res = new DoorStatusResPayload();
                    }else{
                        res = (DoorStatusResPayload)new DoorStatusResPayload().fromJson(status);
                    }

                    if(res != null ){
                        // Close writes switch_state 0; the open branch below writes 1.
                        res.switch_state = 0;
                        changeDeviceStatus(target.dev, res.toJson());
                    }
                }
            }
            else if("event/open".equals(notification.uri)){
                //门磁，解析门状态
                if(target.dev.productId == 2104){
                    String status = DeviceCenter.getInstance().getMonitorDeviceStatus(target.dev.id);

                    DoorStatusResPayload res;
                    if(TextUtils.isEmpty(status)){
                        res = new DoorStatusResPayload();
                    }else{
                        res = (DoorStatusResPayload)new DoorStatusResPayload().fromJson(status);
                    }

                    if(res != null ){
                        res.switch_state = 1;
                        changeDeviceStatus(target.dev, res.toJson());
                    }
                }
            }
            else if("event/detect_sbd".equals(notification.uri) || "event/detect_nbd".equals(notification.uri)){
                //探测器
                if(target.dev.productId == 2101){
                    String status = DeviceCenter.getInstance().getMonitorDeviceStatus(target.dev.id);
                    DetectStatusResPayload res;
                    if(TextUtils.isEmpty(status)){
                        res = new DetectStatusResPayload();
                    }else{
                        res = (DetectStatusResPayload)new DetectStatusResPayload().fromJson(status);
                    }


                    // Payloads of any other type leave the status unchanged.
                    if(notification.payload instanceof SensorEventPayload){
                        SensorEventPayload payload = (SensorEventPayload)notification.payload;
                        if(res != null){
                            // The sbd event sets value 1 and nbd sets 0, and security is copied
                            // from the event payload.
                            if("event/detect_sbd".equals(notification.uri)){
                                res.value = 1;
                            }else if("event/detect_nbd".equals(notification.uri)){
                                res.value = 0;
                            }
                            res.security = payload.security;
                            changeDeviceStatus(target.dev, res.toJson());
                        }

                    }

                }
            }
        }
    }

}
