/*
 * Base class for one device row. It wraps a DeviceBase, derives an ItemState from connection data,
 * and maps power and signal values to drawable ids. bind sets the name, computes the state and
 * routes to the listener callback for that state. The status display hooks are empty here, so
 * subclasses draw the status text. The static helpers work on a bare DeviceBase. The two click
 * checks refuse empty ids and placeholder devices, offering deletion for placeholders, and reset
 * the device's FrequencySortCache entry before allowing the click.
 */
package com.cydalin.ui.device.bean;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.FrequencySortCache;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.coap.payload.PlaceholderDevice;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.product.ProductInfo;
import com.cydalin.spotmau.coredev.product2.ProductManager;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.DoorLockV4;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.ui.device.adapter.DeviceAdapterUtils;
import com.cydalin.ui.device.manage.DeviceDeleteUtils;
import com.cydalin.ui.device.manage.DeviceDialogs;

/**
 * Device item
 */
public abstract class DeviceItem {
    private static final String TAG = "DeviceItem";
    /**
     * 电池电量：低
     */
    public static final int QUANTITY_BATTERY_LOW = 1;
    /**
     * 电池电量：正常
     */
    public static final int QUANTITY_BATTERY_NORMAL = 100;

    protected Context mContext;

    public DeviceBase device;
    public int batteryQuantity = QUANTITY_BATTERY_NORMAL;
    /**
     * Filled from DeviceCenter's device info in the constructor and replaced by the real-time
     * status whenever getDeviceStatus runs.
     */
    public String status = null;
    public int upgradeStatus = -1;

    public boolean selected;

    /**
     * Recomputed on every bind, so it reflects the state at the last bind.
     */
    public ItemState state;

    public DeviceItem(DeviceBase device, Context context) {
        mContext = context;
        this.device = device;
        this.batteryQuantity = QUANTITY_BATTERY_NORMAL;
        // device.id is read here, so a null device throws in the constructor.
        status = DeviceCenter.getInstance().getDeviceInfo(device.id);
    }

    /**
     * To get the status of the device item so that it can show the different status.
     */
    public static  ItemState convertItemState(DeviceBase device){
        // Checks run in priority order. A DoorLock with a BLE connection counts as connected
        // whatever its remote state. An IPC whose live view is ready counts as sleep. Otherwise
        // the remote adapter state is mapped one to one.
        ItemState itemState;

        //default ItemStateWaiting
        ItemState state = ItemState.ItemStateWaiting;
        // Only the Remote adapter's state is consulted, despite the variable name.
        DeviceConnectState localConnectState = device.getDeviceConnectState(AdapterType.Remote);
        SpLogger.logDebug(TAG,"convertItemState Remote state == " + localConnectState + ", dev == " + device.id);
        if (device instanceof DoorLock && device.isBLEConnected()){
            itemState = ItemState.ItemStateConnected;
        }else if (device instanceof BaseIPC && ((BaseIPC) device).isLiveReady()){
            itemState = ItemState.ItemStateSleep;
        }else{
            switch (localConnectState) {
                case Waiting:
                    state = ItemState.ItemStateWaiting;
                    break;
                case Disconnected:
                    state = ItemState.ItemStateDisconnected;
                    break;
                case Connected:
                    state = ItemState.ItemStateConnected;
                    break;
                case Sleep:
                    state = ItemState.ItemStateSleep;
                    break;
                // Any other state keeps the Waiting default.
                default:
                    break;
            }
            itemState = state;
        }
        return itemState;
    }

    /**
     * Whether the device is connected
     */
    public static boolean getDeviceConnectState(DeviceBase device){
        SpLogger.logDebug(TAG,"getDeviceConnectState:dev=" + DeviceCenter.getInstance().getConnectState(device));
        // Calling equals on the constant means a null connect state gives false.
        return (DeviceConnectState.Connected.equals(DeviceCenter.getInstance().getConnectState(device)));
    }

    /**
     * The device must be an MdbIpcDevice or the cast throws. A null power value gives 100, and a
     * non-numeric value throws NumberFormatException.
     */
    private static int getMdbBattery(DeviceBase device){
        int electric = 100;
        MdbIpcDevice mdbIpcDevice = (MdbIpcDevice) device;
        final String value = mdbIpcDevice.getPowerValue();
        if (value != null) {
            electric = Integer.valueOf(value);
        }
        return electric;
    }

    /**
     * 是否低电量设备
     */
    public static boolean isLowBattery(DeviceBase _device) {
        boolean isLowBattery = false;
        int electric = 100;
        // Without non-empty DeviceCenter info for the id, or with a null device, the result is
        // false.
        if (_device != null && !TextUtils.isEmpty(DeviceCenter.getInstance().getDeviceInfo(_device.id))) {
            try {
                electric = Integer.valueOf(_device.getPowerValue());
                // Thresholds depend on the CoAP version. Version 4 is low below 5, so 4 is low and
                // 5 is not. Version 3 is low below 20. Any other version is low only at exactly 1.
                if (_device.getCoapVer() == 4) {
                    isLowBattery = electric < 5;
                }else {
                    switch (_device.getCoapVer()) {
                    case 3:
                        isLowBattery = (electric < 20);
                        break;
                    default:
                        isLowBattery = (electric == 1);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If parsing failed, electric is still 100, so this yields false.
                isLowBattery = (electric == 1);
            }
        }
        return isLowBattery;
    }

    public void bind(TextView dev_name_view, DeviceItemListener _itemListener, TextView tv_title, boolean isTextBold){
        if(dev_name_view != null)dev_name_view.setText(getDeviceName(device));
        state = convertItemState(device);
        SpLogger.logDebug(TAG,"state == " + state + ", dev == " + device.id);
        // Waiting and Connected both draw the status and report connect. Item type 0 uses the grid
        // status and any other type the list status. Disconnected falls to default and reports
        // offline.
        switch (state){
            case ItemStateWaiting:
            case ItemStateConnected:
                // The listener is dereferenced for every state, so it must not be null.
                if(_itemListener.getItemType() != 0){
                    if (tv_title != null)showStatus(tv_title, device.category, getDeviceStatus(this) , isTextBold);
                }else{
                    if (tv_title!= null)showGridStatus(tv_title, getDeviceStatus(this),isTextBold);
                }
                //更新设备连接状态
                _itemListener.onDeviceConnect();
                break;
            case  ItemStateSleep:
                _itemListener.onDeviceSleep();
                break;
            default:
                _itemListener.onDeviceOffline();
                break;
        }
    }

    /**
     * 设备界面的点击跳转
     */
    public boolean checkDeviceClick(final Context _context) {
        // A device with an empty id can't be opened.
        if (device != null && TextUtils.isEmpty(device.id)) {
            return false;
        }
        if (device instanceof PlaceholderDevice) {
            // Clicking a placeholder offers deletion instead of opening it. The callback ignores
            // the result, and the click is refused.
            DeviceDeleteUtils.deleteDeviceWithConfirm(_context, device, new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int code, Boolean obj) {
                }
            });
            return false;
        }

        // Resets this device's entry in the frequency cache before the caller proceeds.
        if (FrequencySortCache.getInstance() != null) {
            FrequencySortCache.getInstance().reset( device.id);
        }
        return true;
    }

    /**
     * 聚合界面的点击跳转
     */
    public boolean checkGridDeviceClick( final Context _context) {
        if (device != null && TextUtils.isEmpty(device.id)) {
            return false;
        }
        if (device instanceof PlaceholderDevice) {
            DeviceDeleteUtils.deleteDeviceWithConfirm(_context, device, new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int code, Boolean obj) {
                }
            });
            return false;
        }
        // Unlike checkDeviceClick, the grid refuses disconnected devices whose category's parent
        // type is Control, with a toast. DoorLockV4 is exempt.
        if(ItemState.ItemStateDisconnected.equals(convertItemState(device)) && device.category.parentType().equals(CategoryType.Control) && !(device instanceof DoorLockV4)){
            Toast.makeText(_context, R.string.device_offline, Toast.LENGTH_SHORT).show();
            return false;
        }else{
            if (FrequencySortCache.getInstance() != null) {
                FrequencySortCache.getInstance().reset( device.id);
            }
            return true;
        }
    }

    public int getBatteryIcon(){
         // The offline icon is kept when the device is offline, has no real-time status, or its
         // power value can't be parsed.
         int resId = R.drawable.device_status_bettery_offlone;
        // getDeviceStatus also overwrites the status field as a side effect.
        if (device != null && isOnlineState() && !TextUtils.isEmpty(getDeviceStatus(this))) {
            try {
                int battery = Integer.valueOf(device.getPowerValue());
                // Versions 3 and 4 get graded icons from DeviceDialogs, which also takes the
                // big-battery flag. Other versions have two icons: 1 gives the empty icon and any
                // other number gives device_status_bettery_1.
                if (device.getCoapVer() == 4 || device.getCoapVer() == 3) {
                    resId = DeviceDialogs.getBatteryIcon(battery, device.isBigBattery());
                }else {
                    resId = battery == 1 ? R.drawable.device_status_bettery_none
                            : R.drawable.device_status_bettery_1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                resId = R.drawable.device_status_bettery_offlone;
            }
        }

        return resId;
    }

    public int getDeviceIcon(DeviceBase _device,boolean useState){
        DeviceIcon deviceIcon = DeviceIcon.getDeviceIcon(_device.category);
        // && binds tighter than ?:, so the offline icon needs both useState and an offline device.
        return DeviceAdapterUtils.isDeviceOffline(_device) && useState ? deviceIcon.oflineId : deviceIcon.normalId;
    }

    public String getDeviceName(DeviceBase _device){
        // The name falls back from the device's own name to the product info name, then to an
        // empty string.
        String name = "";
        if(_device != null){
            if(!TextUtils.isEmpty(_device.name)){
                name = _device.name;
            }else{
                ProductInfo productInfo = ProductManager.Companion.getInstance().getProductInfo(_device.productId);
                if (productInfo != null){
                    name = productInfo.getName();
                }
            }
        }
        return name;
    }

    public String getDeviceStatus(DeviceItem item){
        // Writes the real-time status into the passed item's field, which may be a different item
        // from this one.
        item.status = item.device.getRealTimeStatus();
        return item.status;
    }

    public int getSignalIcon(){
        int signalIcon;
        int signal = device.getSignal();

        // CoAP 4 door locks and the IPC, MDB, Doorbell and DoorbellYW categories use the Wi-Fi
        // scale. They pass -1 when not remotely connected, which getWifiSignal maps to the offline
        // icon. All other devices use the normal scale on the raw signal.
        if(device instanceof DoorLock && device.getCoapVer() == 4){
            signalIcon = getWifiSignal(device.isRemoteConnected() ? signal : -1);
        }else{
            if(device.category == CategoryType.IPC || device.category == CategoryType.MDB || device.category == CategoryType.Doorbell || device.category == CategoryType.DoorbellYW){
                signalIcon = getWifiSignal(device.isRemoteConnected() ? signal : -1);
            }else{
                signalIcon = getNormalSignal(signal);
            }
        }

        return signalIcon;
    }

    public boolean isOnlineState() {
        return !ItemState.ItemStateDisconnected.equals(convertItemState(device));
    }

    protected void showDeviceStatusView(TextView _msgView, String msg, int androidColor) {
        _msgView.setText(msg);
        _msgView.setTextColor(ResourceUtils.getColor(androidColor));
        _msgView.setVisibility(View.VISIBLE);
    }

    protected void showDeviceStatusView(TextView _msgView, int msgId, int androidColor) {
        showDeviceStatusView(_msgView, ResourceUtils.getString(msgId), androidColor);
    }

    public boolean isLowBattery() {
        return isLowBattery(device);
    }

    /**
     * Mapping: 0 to 15 gives waft_none, 16 to 25 waft_4, 26 to 35 waft_3, 36 to 45 waft_2, and
     * above 45 waft_1. For example, 30 gives waft_3, and any negative value keeps the offline
     * icon.
     */
    private int getNormalSignal(int dBm){
        int resId = R.drawable.device_status_waft_offlone;
        if (dBm >= 0 && dBm <= 15) {
            resId = R.drawable.device_status_waft_none;
        }else if(dBm > 15 && dBm <= 25){
            resId = R.drawable.device_status_waft_4;
        }else if(dBm > 25 && dBm <= 35){
            resId = R.drawable.device_status_waft_3;
        }else if(dBm > 35 && dBm <= 45){
            resId = R.drawable.device_status_waft_2;
        }else if(dBm > 45){
            resId = R.drawable.device_status_waft_1;
        }
        return resId;
    }

    /**
     * Mapping: 0 gives wifi_4, 1 to 20 wifi_3, 21 to 50 wifi_2, and above 50 wifi_1. Negative
     * values such as the -1 passed for unconnected devices keep the offline icon.
     */
    public int getWifiSignal(int dBm){
        int resId = R.drawable.device_status_wifi_offlone;

        if(dBm == 0){
            resId = R.drawable.device_status_wifi_4;
        }else if(dBm >= 1 && dBm <= 20){
            resId = R.drawable.device_status_wifi_3;
        }else if(dBm >= 21 && dBm <= 50){
            resId = R.drawable.device_status_wifi_2;
        }else if(dBm > 50){
            resId = R.drawable.device_status_wifi_1;
        }

        return resId;
    }

    public enum ItemState{
        ItemStateWaiting,
        ItemStateDisconnected,
        ItemStateConnected,
        ItemStateSleep,
    }

    /**
     * A row that shows a device item and follows its connection state.
     */
    public interface IDeviceItemView {
        void onDeviceConnect();
        void onDeviceOffline();
        int getItemType();
    }

    /**
     * Adds onDeviceSleep, which bind calls for ItemStateSleep. The other methods repeat the parent
     * interface.
     */
    public interface DeviceItemListener extends IDeviceItemView {
        void onDeviceConnect();
        void onDeviceOffline();
        void onDeviceSleep();
        int getItemType();
    }

    /**
     * Empty by default. bind calls it for item type 0 while waiting or connected.
     */
    public void showGridStatus(TextView tvStatus , String status,boolean isTextBold) {

    }

    /**
     * Empty by default. bind calls it for nonzero item types while waiting or connected.
     */
    public void showStatus(TextView tvStatus , CategoryType type, String status,boolean isTextBold) {

    }

    /**
     * Defaults to not showing battery status.
     */
    public boolean needShowBatteryStatus(){
        return false;
    }

    /**
     * Defaults to allowing the control page.
     */
    public boolean onShowControlPage(Context context){
        return true;
    }
}
