/*
 * Binds one device's name, icon, signal, battery and product-specific status onto a row view
 * supplied through IDeviceItemView, and decides what a tap on that row opens. The constructor
 * reads the row's child views once. Each bind call stores the item, recomputes its connection
 * state and sends it either to the offline drawing or to the connected drawing chosen by
 * productId. The connected drawing also sets the click listener that onItemClick later runs, so
 * onItemClick works only after bind and always reflects the latest bind. The static helpers map
 * product ids, signal values and battery values to drawables and can be used without an instance.
 */
package com.cydalin.ehouse.ui.device.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.device.door.DoorStatusResPayload;
import com.cydalin.business.device.sensor.bean.DetectStatusResPayload;
import com.cydalin.business.device.sensor.bean.SensorStatus;
import com.cydalin.business.device.switcher.SwitchStatus;
import com.cydalin.business.product.Packet;
import com.cydalin.common.util.LogUtils;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.core.net.bean.ProductsInf;
import com.cydalin.ehouse.ui.device.activity.BodySensorActivity;
import com.cydalin.ehouse.ui.device.activity.CBoxActivity;
import com.cydalin.ehouse.ui.device.activity.DeviceSwitcherActivity;
import com.cydalin.ehouse.ui.device.activity.DeviceTemperHumidDispActivity;
import com.cydalin.ehouse.ui.device.activity.DoorMagnetActivity;
import com.cydalin.ehouse.ui.device.bean.DeviceItem;
import com.cydalin.spotmau.R;

public class DeviceItemHandler {
    /**
     * Tap action chosen per product during a connected bind; it gets the context so it can start
     * an activity.
     */
    public interface OnDeviceItemClick{
        public void onItemClick(Context context);
    }
    /**
     * Only a default: the constructor overwrites it with the caller's tag, so log lines carry the
     * owning row's label.
     */
    private String TAG="DeviceItemHandler";

    /**
     * Cleared on every connected bind and then set only by products that have a detail screen. The
     * offline path leaves it as it was, but onItemClick checks the state first and shows a toast
     * for offline rows.
     */
    private OnDeviceItemClick mOnDeviceItemClick;
    /**
     * Last item passed to bind. onItemClick reads its state, and the navigation methods read its
     * device id for the intent.
     */
    private DeviceItem mDeviceItem;

    private IDeviceItemView mDeviceItemView;
    /**
     * These child views are read once in the constructor and any of them may be null. Every
     * drawing step checks before using one, so a row layout may leave any of them out.
     */
    private TextView mDevNameView;
    private ImageView mDevIconView;
    private ImageView mDevSignalView;
    private ImageView mDevBatteryIconView;

    public DeviceItemHandler(IDeviceItemView itemView,String tag){

        mDeviceItemView=itemView;
        mDevNameView=mDeviceItemView.getDeviceNameView();
        mDevIconView=mDeviceItemView.getDeviceIconView();
        mDevSignalView=mDeviceItemView.getSignalIconView();
        mDevBatteryIconView=mDeviceItemView.getBatteryIconView();

        // The caller's tag replaces the default so each row's log lines are labelled by it.
        TAG=tag;
    }
    /**
     * Must run before onItemClick, because it is the only place where mDeviceItem and the tap
     * action are set for the row.
     */
    public void bind(DeviceItem devItem) {
        mDeviceItem=devItem;
        if(mDevNameView != null){
            LogUtils.d(TAG,"mDevNameView.setText="+getDeviceName(devItem.device));
            mDevNameView.setText(getDeviceName(devItem.device));
        }
        //显示设备状态: 离线 / 等待 / 已连接
        devItem.state = DeviceItem.convertItemState(devItem.device);
        // The state is recomputed from the device on each bind and written back into the item, so
        // onItemClick later reads the same state the row was drawn with.
        switch (devItem.state) {
            case ItemStateDisconnected:
                LogUtils.d(TAG,"showDeviceStatus:offline...");
                onItemStateDisconnected(devItem);
                break;
            // There is no break here: a waiting device logs and then falls through to the
            // connected branch, so it is drawn and made clickable exactly like a connected one.
            case ItemStateWaiting:
                LogUtils.d(TAG,"ItemStateWaiting:ItemStateWaiting dev pr="+devItem.device.productId);
            case ItemStateConnected:
                LogUtils.d(TAG,"showDeviceStatus:ItemStateConnected");
                onItemStateConnected(devItem);
                break;
            // Any other state value is drawn as offline.
            default:
                onItemStateDisconnected(devItem);
                break;
        }
    }

    /**
     * Offline drawing shows the offline product icon, the offline signal and battery images, and
     * then calls the row's own offline hook. mDeviceItemView itself must be non-null here, because
     * onDeviceOffline is called without a check.
     */
    public void onItemStateDisconnected(DeviceItem devItem) {
        if(mDevIconView != null){
            // The drawable resource id is turned into text and wrapped in the image loader's
            // drawable scheme, so the same ImageLoader call used for remote icons can show a local
            // resource.
            String iconUrl=String.valueOf(getOfflineDevIcon(devItem.device.productId));

            // app_icon is shown when the wrapped uri is empty or the image fails to load.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.app_icon)
                    .showImageOnFail(R.drawable.app_icon)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(iconUrl),mDevIconView,options);
        }
        if(mDevSignalView != null){
            mDevSignalView.setImageResource(R.drawable.signal_offline);
        }
        if(mDevBatteryIconView != null){
            mDevBatteryIconView.setImageResource(R.drawable.battery_offline);
        }
        mDeviceItemView.onDeviceOffline();
    }

    /**
     * Maps a product id to its online drawable. 2100 has no entry and returns -1, and any id not
     * listed returns app_icon. For example, 2300 gives device_switch and 9999 gives app_icon.
     */
    public static int getDefaultDevIcon(int productId) {
        int defIcon=-1;
        switch (productId){
            case 1000:{
                defIcon = R.drawable.device_central_control;
                break;
            }
            case 2000:{
                defIcon = R.drawable.device_lock;
                break;
            }
            case 2100:{
                break;
            }
            case 2101:{
                defIcon = R.drawable.device_infrad;
                break;
            }
            case 2102:{
                defIcon = R.drawable.icon_water;
                break;
            }
            case 2104:{
                defIcon = R.drawable.device_door_magnetic;
                break;
            }
            case 2200:{
                defIcon = R.drawable.device_tem_hum;
                break;
            }
            case 2201:{
                defIcon = R.drawable.device_smoke_sensor;
                break;
            }
            case 2300:{
                defIcon = R.drawable.device_switch;
                break;
            }
            default:{
                defIcon = R.drawable.app_icon;
                break;
            }
        }
        return defIcon;
    }
    /**
     * Offline counterpart of getDefaultDevIcon with the same ids. 2100 again returns -1, and 2102
     * uses the same icon_water image as its online entry.
     */
    public static int getOfflineDevIcon(int productId) {
        int defIcon=-1;
        switch (productId){
            case 1000:{
                defIcon = R.drawable.device_central_control_offline;
                break;
            }
            case 2000:{
                defIcon = R.drawable.device_lock_offline;
                break;
            }
            case 2100:{
                break;
            }
            case 2101:{
                defIcon = R.drawable.device_infrad_offline;
                break;
            }
            case 2102:{
                defIcon = R.drawable.icon_water;
                break;
            }
            case 2104:{
                defIcon = R.drawable.device_door_magnetic_offline;
                break;
            }
            case 2200:{
                defIcon = R.drawable.device_tem_hum_offline;
                break;
            }
            case 2201:{
                defIcon = R.drawable.iv_lightsensor_icon;
                break;
            }
            case 2300:{
                defIcon = R.drawable.device_switch_offline;
                break;
            }
            default:{
                defIcon = R.drawable.app_icon;
                break;
            }
        }
        return defIcon;
    }


    /**
     * Product-specific drawing for a reachable device. Only 1000, 2100, 2101, 2104, 2200 and 2300
     * assign mOnDeviceItemClick. 2000, 2102, 2201 and unknown ids are left with no listener, so
     * a click does nothing. Each show*Status call gets null when the status is empty
     * or could not be parsed.
     */
    private void onItemStateConnected(DeviceItem devItem) {
        int pId = devItem.device.productId;
        // Cleared first so a handler reused for a different product never keeps the previous
        // product's tap action.
        mOnDeviceItemClick = null;
        // Fetched once and shared by every case below; getDeviceStatus decides whether it comes
        // from the item or from DeviceCenter.
        String status = getDeviceStatus(devItem);
        switch (pId) {
            case 1000:{
                showDeviceIcon(mDevIconView,pId,R.drawable.device_central_control);
                // C-Box rows are always given a null status; the status text is not parsed for
                // this product.
                if (mDeviceItemView!=null) {
                    //显示C-Box状态
                    mDeviceItemView.showCBoxStatus(null);
                }
                //设置cbox点击事件
                mOnDeviceItemClick = new OnDeviceItemClick() {
                    @Override
                    public void onItemClick(Context context) {
                        //进入cbox界面
                        onCboxItemClick(context);
                    }
                };
                break;
            }
            case 2000:{
                showDeviceIcon(mDevIconView,pId,R.drawable.device_lock);
                // Lock status is parsed directly with fromJson rather than through the device's
                // own transform. The signal image changes only when parsing yields a bean;
                // otherwise it keeps whatever was last set.
                DoorStatusResPayload bean=null;
                if (!TextUtils.isEmpty(status)) {
                    bean= (DoorStatusResPayload) new DoorStatusResPayload().fromJson(status);
                    if (bean != null) {
                        showSignal(mDevSignalView, bean.signal);
                    }
                }
                if (mDeviceItemView!=null) {
                    mDeviceItemView.showDoorLockStatus(bean);
                }
                break;
            }
            case 2100:{
                // Passing -1 makes showDeviceIcon fall back to app_icon for this product.
                showDeviceIcon(mDevIconView,pId,-1);
                DetectStatusResPayload bean=null;
                if (!TextUtils.isEmpty(status)) {
                    bean= (DetectStatusResPayload) new DetectStatusResPayload().fromJson(status);
                    if(bean != null){
                        //信号
                        showSignal(mDevSignalView,bean.signal);
                    }
                }
                if(mDeviceItemView!=null){
                    //显示烟雾传感器状态
                    mDeviceItemView.showSmokeSensorStatus(bean);
                }
                //设置烟雾传感器点击事件
                mOnDeviceItemClick = new OnDeviceItemClick() {
                    @Override
                    public void onItemClick(Context context) {
                        //进入烟雾传感器
                        onSmokeSensorItemClick(context);
                    }
                };
                break;
            }
            case 2101:{
                showDeviceIcon(mDevIconView,pId,R.drawable.device_infrad);
                DetectStatusResPayload bean=null;
                // transformRealTimeStatus is called once to test for null and again to keep the
                // result, so this status is parsed twice. When no bean results,
                // showBodySensorStatus gets null and the signal and battery images stay unchanged.
                if (!TextUtils.isEmpty(status) && devItem.device.transformRealTimeStatus(status) != null) {
                    bean= (DetectStatusResPayload) devItem.device.transformRealTimeStatus(status);

                    if(bean != null){
                        showSignal(mDevSignalView, bean.signal);
                        //显示电量
                        showBatteryStatus(mDevBatteryIconView,bean.battery);
                    }
                }
                if(mDeviceItemView!=null){
                    //显示红外传感器状态
                    mDeviceItemView.showBodySensorStatus(bean);
                }
                //设置红外传感器点击事件
                mOnDeviceItemClick = new OnDeviceItemClick() {
                    @Override
                    public void onItemClick(Context context) {
                        //进入红外传感器界面
                        onBodySensorItemClick(context);
                    }
                };
                break;
            }
            case 2102:{
                // Water sensor: only the icon is drawn, with no status, signal or tap action.
                showDeviceIcon(mDevIconView,pId,R.drawable.icon_water);
                break;
            }
            case 2104:{
                showDeviceIcon(mDevIconView,pId,R.drawable.device_door_magnetic);
                DoorStatusResPayload bean=null;
                // Uses the same two-call transform as the infrared case; the cast expects this
                // device's transform to return a DoorStatusResPayload.
                if (!TextUtils.isEmpty(status) && devItem.device.transformRealTimeStatus(status)!= null) {
                    bean= (DoorStatusResPayload) devItem.device.transformRealTimeStatus(status);
                    if (bean != null) {
                        showSignal(mDevSignalView, bean.signal); //信号
                        showBatteryStatus(mDevBatteryIconView,bean.battery);
                    }
                }
                if(mDeviceItemView!=null){
                    //显示传感器状态
                    mDeviceItemView.showDoorMagneticStatus(bean);
                }
                //设置门磁传感器点击事件
                mOnDeviceItemClick = new OnDeviceItemClick() {
                    @Override
                    public void onItemClick(Context context) {
                        //进入门磁传感器
                        onDoorMagneticItemClick(context);
                    }
                };
                break;
            }
            case 2200:{
                showDeviceIcon(mDevIconView,pId,R.drawable.device_tem_hum);
                SensorStatus bean=null;
                // Same pattern with SensorStatus, which also carries the battery value passed to
                // showBatteryStatus.
                if (!TextUtils.isEmpty(status) && devItem.device.transformRealTimeStatus(status) != null) {
                    bean= (SensorStatus) devItem.device.transformRealTimeStatus(status);
                    if (bean != null) {
                        showSignal(mDevSignalView, bean.signal); //信号
                        showBatteryStatus(mDevBatteryIconView,bean.battery);
                    }
                }
                if (mDeviceItemView!=null) {
                    //显示传感器状态
                    mDeviceItemView.showTempSensorStatus(bean);
                }
                //设置温湿度点击事件
                mOnDeviceItemClick = new OnDeviceItemClick() {
                    @Override
                    public void onItemClick(Context context) {
                        //进入温湿度界面
                        onTempSensorItemClick(context);
                    }
                };
                break;
            }
            case 2201:{
                showDeviceIcon(mDevIconView,pId,R.drawable.iv_lightsensor_icon);
                DetectStatusResPayload bean=null;
                // Light sensor parsing works like the lock case: fromJson directly, signal only,
                // and no tap action is set.
                if (!TextUtils.isEmpty(status)) {
                    bean= (DetectStatusResPayload) new DetectStatusResPayload().fromJson(status);
                    if(bean != null){
                        //信号
                        showSignal(mDevSignalView,bean.signal);
                    }
                }
                if(mDeviceItemView!=null){
                    //显示光感传感器状态
                    mDeviceItemView.showLightSensorStatus(bean);
                }
                break;
            }
            case 2300:{
                showDeviceIcon(mDevIconView,pId,R.drawable.device_switch);
                SwitchStatus bean=null;
                if (!TextUtils.isEmpty(status) && devItem.device.transformRealTimeStatus(status) != null) {
                    bean=(SwitchStatus) devItem.device.transformRealTimeStatus(status);
                    // reSort runs on the switch status before it is shown, so showSwitchStatus
                    // receives the reordered bean.
                    bean.reSort();
                    if(bean != null){
                        //信号
                        showSignal(mDevSignalView,bean.signal);
                    }
                }
                if(mDeviceItemView!=null){
                    //开关状态
                    mDeviceItemView.showSwitchStatus(bean);
                }
                mOnDeviceItemClick = new OnDeviceItemClick() {
                    @Override
                    public void onItemClick(Context context) {
                        //进入开关界面
                        onSwitcherItemClick(context);
                    }
                };

                break;
            }
            default:{
                break;
            }
        }
    }

    /**
     * Only the value 1 draws the low-battery image. Any other value, such as 0, 2 or -1, draws the
     * full image, so battery 1 gives iv_battery_low and battery 2 gives iv_battery_full.
     */
    public static void showBatteryStatus(ImageView imageView,int status) {
        if(imageView != null){
            //电量
            if(status == 1){
                imageView.setImageResource(R.drawable.iv_battery_low);
            }else{
                //电池正常或未知
                imageView.setImageResource(R.drawable.iv_battery_full);
            }
        }
    }

    /**
     * Uses name first, then nickName, then the product name from Packet. If none is found, the
     * result is nickName's own value, which may be empty or null.
     */
    public static String getDeviceName(Device dev){
        String name="";
        if(TextUtils.isEmpty(dev.name)){
            name=dev.nickName;
        }else{
            name=dev.name;
        }
        if(TextUtils.isEmpty(name)){
            ProductsInf pInf= Packet.getInstance().getProduct(dev.productId);
            if(pInf != null){
                name = pInf.getName();
            }
        }
        return name;
    }
    /**
     * Because && binds tighter than ||, the item's cached status is kept only when it is non-empty
     * and the product is 2104 or 2101. For example, a 2300 switch with a cached status still
     * refetches, while a 2104 door sensor with one keeps it.
     */
    private String getDeviceStatus(DeviceItem devItem) {
        String status=devItem.status;
        //门磁和人体红外传感器已有状态时直接使用,
        //  其余设备或状态为空时从设备中心获取最新状态
        if(TextUtils.isEmpty(status) || 2104!=devItem.device.productId
                 && 2101!=devItem.device.productId){
            // The fetched value overwrites the item's status even when it is empty, and it is what
            // a later bind of a 2104 or 2101 row can reuse.
            status= DeviceCenter.getInstance().getMonitorDeviceStatus(devItem.device.id);
            devItem.status=status;
        }
        return status;
    }
    /**
     * The icon comes from the uri in the product catalogue. The given default is shown while
     * loading, when the uri is null because the product is unknown, and when loading fails.
     */
    private void showDeviceIcon(ImageView imageView,int productId,int defaultIcon) {
        if(imageView != null){
            String iconUrl = getIconUri(productId);
            if(defaultIcon==-1){
                defaultIcon=R.drawable.app_icon;
            }
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(defaultIcon)
                    .showImageForEmptyUri(defaultIcon)
                    .showImageOnFail(defaultIcon)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
            ImageLoader.getInstance().displayImage(iconUrl,imageView,options);
        }
    }
    /**
     * Returns null when Packet has no entry for the product.
     */
    public static String getIconUri(int productID) {
        String uri = null;
        ProductsInf inf = Packet.getInstance().getProduct(productID);
        if (inf != null) {
            uri = inf.getIcon();
        }
        return uri;
    }
    /**
     * Maps 0 to 100 into four buckets of 25, with each upper bound inclusive; zero, negative
     * values and anything above 100 show iv_signal_0. For example, 25 gives iv_signal_1, 26 gives
     * iv_signal_2 and 60 gives iv_signal_3.
     */
    public static void showSignal(ImageView imageView,int signal) {
        if(imageView != null){
            int signalIcon=R.drawable.iv_signal_0;
            if(signal>0 && signal<=25){
                signalIcon=R.drawable.iv_signal_1;
            }else if(signal>25 && signal<=50){
                signalIcon=R.drawable.iv_signal_2;
            }else if(signal>50 && signal<=75){
                signalIcon=R.drawable.iv_signal_3;
            }else if(signal>75 && signal<=100){
                signalIcon=R.drawable.iv_signal_4;
            }
            imageView.setImageResource(signalIcon);
        }
    }

    /*********************************设备点击事件，界面跳转*****************************************/
    public void onItemClick(Context context) {
        // Needs a prior bind, because mDeviceItem is read without a check. A waiting row does not
        // count as offline here, so its tap runs the product's action.
        if(DeviceItem.ItemState.ItemStateDisconnected.equals(mDeviceItem.state)){
            Toast.makeText(context,R.string.device_list_offline_toast_text,Toast.LENGTH_SHORT).show();
        }else if(mOnDeviceItemClick != null){
            mOnDeviceItemClick.onItemClick(context);
        }
    }

    /**
     * 进入开关界面
     * @param context activity上下文
     */
    private void onSwitcherItemClick(Context context) {
        Intent intent=new Intent(context, DeviceSwitcherActivity.class);
        // Every detail screen gets the bound device's id under the same "deviceId" extra and is
        // started from the context passed to onItemClick.
        intent.putExtra("deviceId",this.mDeviceItem.device.id);
        context.startActivity(intent);
    }
    /**
     * 烟雾传感器点击，暂无界面
     * @param context activity上下文
     */
    private void onSmokeSensorItemClick(Context context) {

    }
    /**
     * 进入门磁传感器
     * @param context activity上下文
     */
    private void onDoorMagneticItemClick(Context context) {
        Intent intent=new Intent(context, DoorMagnetActivity.class);
        intent.putExtra("deviceId",this.mDeviceItem.device.id);
        context.startActivity(intent);
    }
    /**
     * 进入温湿度计界面
     * @param context activity上下文
     */
    private void onTempSensorItemClick(Context context) {
        Intent intent=new Intent(context, DeviceTemperHumidDispActivity.class);
        intent.putExtra("deviceId",this.mDeviceItem.device.id);
        context.startActivity(intent);
    }
    /**
     * 进入红外传感器界面
     * @param context activity上下文
     */
    private void onBodySensorItemClick(Context context) {
        Intent intent=new Intent(context, BodySensorActivity.class);
        intent.putExtra("deviceId",this.mDeviceItem.device.id);
        context.startActivity(intent);
    }
    /**
     * 进入cbox界面
     * @param context activity上下文
     */
    private void onCboxItemClick(Context context) {
        Intent intent=new Intent(context, CBoxActivity.class);
        intent.putExtra("deviceId",this.mDeviceItem.device.id);
        context.startActivity(intent);
    }
}
