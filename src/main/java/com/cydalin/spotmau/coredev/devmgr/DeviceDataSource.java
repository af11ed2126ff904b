/*
 * Keeps an in-memory list of devices matched by id and tells registered listeners when devices are
 * added, merged, renamed or removed. Every read and write of the device list happens under one
 * private lock object, and the lock is also held whenever a listener is added or removed. Devices
 * coming in through updateDevices or addDevice are matched by id: unknown ids are inserted, and
 * known ones are merged into the stored instance so that references held elsewhere stay valid.
 * Listeners are held through weak references, and each notify method calls them directly on the
 * main thread or posts the call to a main-thread Handler otherwise.
 */
package com.cydalin.spotmau.coredev.devmgr;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ListUtils;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.devices.DevicesHelper;
import com.cydalin.spotmau.coredev.hal.DeviceAdapter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.main.App;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 它是设备存储的地方，只是个数据集合
 */
public class DeviceDataSource implements IDeviceSourceOperation {
    //锁
    private final Object lock = new Object();
    // 设备列表
    private ArrayList<DeviceBase> devices = new ArrayList<>();
    //主线程助手
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    //设备列表变化事件监听
    private ArrayList<WeakReference<ListChangeListener>> listChangeListeners = new ArrayList<>();
    //设备更新监听
    private ArrayList<WeakReference<DeviceAddedListener>> deviceUpdateListeners = new ArrayList<>();
    //设备添加监听
    private ArrayList<WeakReference<DeviceStateListener>> deviceAddListeners = new ArrayList<>();
    //设备移除事件监听
    private ArrayList<WeakReference<DeviceRemovedListener>> deviceRemoveListeners = new ArrayList<>();


    /**
     * Null listeners are ignored, and a listener that indexOfRef already finds is not added again,
     * so repeated registration still gives one callback per event.
     */
    public void addListChangeListener(ListChangeListener changeListener) {
        if(changeListener == null){
            return;
        }

        synchronized (lock) {
            int index = ListUtils.indexOfRef(listChangeListeners, changeListener);

            if(index < 0){
                listChangeListeners.add(new WeakReference<ListChangeListener>(changeListener));
            }
        }
    }

    /**
     * Removes only the entry that indexOfRef finds; the upper-bound check also keeps remove(index)
     * from being called with an index past the end.
     */
    public void removeListChangeListener(ListChangeListener changeListener) {
        if(changeListener == null){
            return;
        }
        synchronized (lock) {
            int index = ListUtils.indexOfRef(listChangeListeners, changeListener);
            //如果的确能找到
            if(index >= 0 && index < listChangeListeners.size()){
                listChangeListeners.remove(index);
            }
        }
    }

    /**
     * Registers a DeviceAddedListener, whose onDeviceUpdated is called by notifyDeviceUpdated
     * after merges and name changes.
     */
    public void addDeviceUpdateListener(DeviceAddedListener updateListener) {
        if(updateListener == null){
            return;
        }
        //判断一下集合中是否包含
        synchronized (lock) {
            int index = ListUtils.indexOfRef(deviceUpdateListeners, updateListener);

            if(index < 0){
                deviceUpdateListeners.add(new WeakReference<DeviceAddedListener>(updateListener));
            }
        }
    }

    /**
     * Registers a DeviceStateListener, whose onDeviceStateChanged is called by notifyDeviceAdded,
     * which only addDevice triggers.
     */
    public void addDeviceAddListener(DeviceStateListener addedListener) {
        if(addedListener == null){
            return;
        }
        //判断一下集合中是否包含
        synchronized (lock) {
            int index = ListUtils.indexOfRef(deviceAddListeners, addedListener);

            if(index < 0){
                deviceAddListeners.add(new WeakReference<DeviceStateListener>(addedListener));
            }
        }
    }

    /**
     * Registers a listener for onDeviceRemoved; removeDevice sends that event, but clearDevices
     * does not.
     */
    public void addDeviceRemoveListener(DeviceRemovedListener removedListener) {
        if(removedListener == null){
            return;
        }
        //判断一下集合中是否包含
        synchronized (lock) {
            int index = ListUtils.indexOfRef(deviceRemoveListeners, removedListener);

            if(index < 0){
                deviceRemoveListeners.add(new WeakReference<DeviceRemovedListener>(removedListener));
            }
        }
    }


    /**
     * Merges a batch into the list by id. Example: stored [A], incoming [A', B] gives A' merged
     * into A (possibly firing an update), B appended, and one Add list change carrying [B]. No
     * per-device added event is sent here, unlike in addDevice.
     */
    public void updateDevices(List<DeviceBase> devices) {
        if(devices == null){
            return ;
        }
        synchronized (lock) {
            SpLogger.logDebug("DeviceDataSource", "update local gw:" + NetworkUtils.getGateway(App.getInstance().getApplication()));
            boolean hasDeviceListChange = false;

            ArrayList<DeviceBase> addList = new ArrayList<>();

            for(DeviceBase dev : devices){
                //如果设备表中没有此设备
                int index = DevicesHelper.indexOfDevice(this.devices, dev.id);
                // Unknown ids are appended at the end, whereas addDevice inserts at index 0.
                if(index < 0) {
                    hasDeviceListChange = true;
                    this.devices.add(dev);
                    addList.add(dev);
                } else{
                    // update device
                    DeviceBase oldDev = this.devices.get(index);
                    // The stored instance is kept and updated in place, so objects already handed
                    // to listeners stay current.
                    mergeDevice(oldDev, dev);
                }
            }

            //如果有列表变化
            if(hasDeviceListChange){
                // Fired only if at least one new id arrived; a batch made only of merges produces
                // update events alone.
                notifyListChanged(addList, ListChangeType.Add);
            }
        }
    }

    //远程连接状态更新
    public void updateRemoteConnectStates(List<DeviceBase> devices){
        // Copies only the Remote adapter state onto the stored device with the same id; unknown
        // ids are skipped and no listener is notified.
        if(devices == null || devices.size() <= 0){
            return;
        }
        synchronized (lock) {
            for(DeviceBase dev : devices){

                int index = DevicesHelper.indexOfDevice(this.devices, dev.id);
                //如果设备表中没有此设备
                if (index < 0) {
                    continue;
                }

                DeviceConnectState state = dev.getDeviceConnectState(AdapterType.Remote);
                DeviceBase oldDevice = this.devices.get(index);
                //设置此设备的远程连接状态
                oldDevice.setDeviceConnectState(AdapterType.Remote, state);
            }
        }
    }

    // 把新设备信息合并到已有设备中，有变化时发送更新通知
    private void mergeDevice(DeviceBase oldDev, DeviceBase newDev){
        // Only name and center box differences set this flag; the remote connection state copied
        // below is applied every time but never triggers an update by itself.
        boolean changed = false;

        //设备名称变更
        if (!TextUtils.isEmpty(newDev.name)
                && !newDev.name.equals(oldDev.name)) {
            // A null or empty incoming name never overwrites the stored one, so a partial record
            // keeps the old name.
            oldDev.name = newDev.name;
            changed = true;
        }

        //设备连接状态 变更
        oldDev.setDeviceConnectState(AdapterType.Remote, newDev
                .getDeviceConnectState(AdapterType.Remote));

        // 中心节点变化
        if (isCenterBoxChanged(oldDev, newDev)) {
            // The incoming center box is swapped for the stored device with the same id, so
            // sub-devices point at the instance held in this list; if that id is not stored,
            // getDevice returns null and the center box ends up null.
            oldDev.setCenterBox(newDev.getCenterBox() == null ? null
                    : getDevice(newDev.getCenterBox().id));
            changed = true;
        }

        //发送更新通知
        if (changed) {
            SpLogger.logDebug("DeviceDataSource", "updateDevice:changed,newDev" + newDev
                    + " oldDev=" + oldDev);
            // Runs while the caller still holds the lock, so listeners called synchronously on the
            // main thread run inside it.
            notifyDeviceUpdated(oldDev);
        }
    }



    /**
     * Old null versus new non-null is a change; otherwise equals decides, and by the equals
     * contract a non-null box compared with a null one counts as changed.
     */
    private boolean isCenterBoxChanged(DeviceBase oldDev, DeviceBase newDev) {
        if (oldDev.getCenterBox() == null) {
            return newDev.getCenterBox() != null;
        } else {
            return !oldDev.getCenterBox().equals(newDev.getCenterBox());
        }
    }

    /**
     * Sets the state on the stored device's remote channel; an unknown id or a missing remote
     * channel returns silently, and no listener is notified either way.
     */
    public void updateOnlineState(String id, DeviceConnectState state) {
        synchronized (lock) {
            int index = DevicesHelper.indexOfDevice(this.devices, id);
            if (index < 0) {
                return;
            }
            DeviceBase dev = this.devices.get(index);
            DeviceAdapter deviceAdapter = dev.getRemoteChannel();
            if(deviceAdapter == null){
                return;
            }
            deviceAdapter.setConnectState(state);
            SpLogger.logDebug("DeviceDataSource", "dev#" + dev.id + "#" + dev.productId + ", #online#" + state);
        }
    }


    /**
     * 返回设备id在设备列表中的索引
     * @param id 要查找的目标设备的id
     */
    public int indexOfId(String id) {
        synchronized (lock) {
            return DevicesHelper.indexOfDevice(devices, id);
        }
    }

    /**
     * 按索引返回设备
     *
     * @param index 在设备列表中的索引
     * @return 返回对应设备
     */
    public DeviceBase getDeviceAt(int index) {
        synchronized (lock) {
            // Any index out of range, including a negative result from a failed lookup, yields
            // null, which getDevice relies on.
            if(index < 0 || index >= devices.size()){
                return null;
            }
            return this.devices.get(index);
        }
    }

    /**
     * Matches by id only, so a different instance carrying the same id is found; null returns -1
     * without taking the lock.
     */
    public int indexOfDevice(DeviceBase dev){
        if(dev == null){
            return -1;
        }
        synchronized (lock){
            int index = DevicesHelper.indexOfDevice(devices, dev.id);
            return index;
        }

    }


    /**
     * @param devId its device id field exist
     */
    public DeviceBase addDevice(DeviceBase devId) {
        // Java monitors are reentrant, so indexOfDevice locking the same object again here does
        // not block.
        synchronized (lock) {
            int index = indexOfDevice(devId);
           // 未包含对应设备
            if(index < 0)
            {
                // New devices go to the front, and both an added event and an Add list change are
                // sent.
                this.devices.add(0, devId);
                notifyDeviceAdded(devId);
                notifyListChanged(Arrays.asList(devId), ListChangeType.Add);
                return devId;
            } else{
                // For a known id the stored instance is returned, not the argument, so callers
                // should keep using the return value.
                DeviceBase exist = this.devices.get(index);
                mergeDevice(exist, devId);
                return exist;
            }

        }
    }

    // 判断设备是否是真实设备，如果是返回true,否则返回false
    public boolean isRealDevice(DeviceBase devId) {
        // Null devices and the Unknown and All categories count as not real; every other category
        // counts as real.
        if(devId == null){
            return false;
        }
        switch (devId.category){
            case Unknown:
            case All:
                return false;
            default:
                return true;
        }
    }

    /**
     * Lookup and fetch take the lock separately; a missing id flows through as a negative index
     * and comes back as null.
     */
    public DeviceBase getDevice(String id) {
        int index = indexOfId(id);
       return getDeviceAt(index);
    }

    // 获取设备列表
    public List<DeviceBase> getDevices() {
        synchronized (lock) {
            // A shallow copy: callers can change the list freely, but the DeviceBase objects are
            // the shared stored ones.
            List<DeviceBase> result = (List<DeviceBase>) this.devices.clone();
            return result;
        }
    }


    /**
     * 清除所有设备
     */
    public void clearDevices() {
        synchronized (lock) {
            // The snapshot is taken before clearing so list-change listeners receive the removed
            // devices; no per-device removal events are sent.
            List<DeviceBase> list = (List<DeviceBase>) devices.clone();
            devices.clear();
            notifyListChanged(list, ListChangeType.Remove);
        }
    }

    /**
     * 删除指定id的设备
     *
     * @param id 设备id
     */
    public void removeDevice(String id) {
        synchronized (lock) {
            int index = indexOfId(id);
            if(index < 0){
                return;
            }
            DeviceBase remove = devices.get(index);
            devices.remove(index);

            //processing  sub device
            if (remove.isCenterDevice()) {
                for (DeviceBase item : devices) {
                    if (remove == item.getCenterBox()) {
                        item.setCenterBox(null);
                    }
                }
            }

            // Listeners get the single-device removal first and then the Remove list change.
            notifyDeviceRemoved(remove);
            notifyListChanged(Arrays.asList(remove), ListChangeType.Remove);
        }
    }

    public void removeDeviceAddListener(DeviceStateListener addedListener) {
        if(addedListener == null){
            return;
        }
        synchronized (lock) {
            // Same lookup and bounds check as removeListChangeListener, applied to the
            // DeviceStateListener list.
            int index = ListUtils.indexOfRef(deviceAddListeners, addedListener);
            // has listener
            if(index >= 0 && index < deviceAddListeners.size())
            {
                deviceAddListeners.remove(index);
            }
        }
    }

    public void removeDeviceUpdateListener(DeviceAddedListener updateListener) {
        if(updateListener == null){
            return;
        }
        synchronized (lock) {
            // Same pattern for the DeviceAddedListener list.
            int index = ListUtils.indexOfRef(deviceUpdateListeners, updateListener);
            // has listener
            if(index >= 0 && index < deviceUpdateListeners.size())
            {
                deviceUpdateListeners.remove(index);
            }
        }
    }

    public void removeDeviceRemoveListener(DeviceRemovedListener removedListener) {
        if(removedListener == null){
            return;
        }
        synchronized (lock) {
            // Same pattern for the removal listener list.
            int index = ListUtils.indexOfRef(deviceRemoveListeners, removedListener);
            // has listener
            if(index >= 0 && index < deviceRemoveListeners.size())
            {
                deviceRemoveListeners.remove(index);
            }
        }
    }

    /**
     * 获取指定设备类型对应的设备列表
     *
     * @param deviceType 对应设备类型
     * @return 返回对应设备列表（所有对应设备），若不存在任何对应设备，则返回长度为0的列表。
     */
    public List<DeviceBase> getDevicesByCategory(CategoryType deviceType) {
        synchronized (lock) {
            ArrayList<DeviceBase> devices = new ArrayList<DeviceBase>();
            for (int i = 0; i < this.devices.size(); i++) {
                DeviceBase dev = this.devices.get(i);
                // The category is matched with ==, which works here because CategoryType constants
                // are used directly as switch cases in isRealDevice.
                if (deviceType == dev.category) {
                    devices.add(dev);
                }
            }
            return devices;
        }
    }

    /**
     * 获取指定产品id对应的设备列表
     *
     * @param productId the product Id
     * @return 返回对应设备列表（所有对应设备），若不存在任何对应设备，则返回长度为0的列表。
     */
    public List<DeviceBase> getDevicesByProductId(int productId) {
        synchronized (lock) {
            ArrayList<DeviceBase> devices = new ArrayList<DeviceBase>();
            for (int i = 0; i < this.devices.size(); i++) {
                DeviceBase dev = this.devices.get(i);
                if (productId == dev.productId) {
                    devices.add(dev);
                }
            }
            return devices;
        }
    }

    /**
     * 获取指定设备类型对应的设备列表
     *
     * @param cls 设备类型
     * @return 返回对应设备列表（所有对应设备），若不存在任何对应设备，则返回长度为0的列表。
     */
    public List<DeviceBase> getDevicesByClass(Class<? extends DeviceBase> cls) {
        synchronized (lock) {
            ArrayList<DeviceBase> devices = new ArrayList<DeviceBase>();
            for (int i = 0; i < this.devices.size(); i++) {
                DeviceBase dev = this.devices.get(i);
                // isAssignableFrom includes subclasses; passing DeviceBase.class returns every
                // stored device.
                if (cls.isAssignableFrom(dev.getClass())) {
                    devices.add(dev);
                }
            }
            return devices;
        }
    }

    public boolean containsDevice(DeviceBase dev){
        // Looks the device up by id, so an equal-id copy counts as contained even if it is not the
        // stored instance.
        return dev != null && getDevice(dev.id) != null;
    }

    /**
     * 获取设备列表中已经添加成功的子设备
     *
     * @param deviceBase 中心节点
     * @return 返回子节点，若没有找到任何子节点则设备列表长度为0
     */
    public List<DeviceBase> getSubDevices(DeviceBase deviceBase) {
        // A null center yields a fresh empty list rather than null.
        if (deviceBase == null) {
            return new ArrayList<>(0);
        }
        ArrayList<DeviceBase> list = new ArrayList<>(devices.size());
        synchronized (lock) {
            for (DeviceBase item : devices) {
                DeviceBase temp = item.getCenterBox();
                // equals is called on the given center, so devices whose center box is null are
                // never matched.
                if (deviceBase.equals(temp)) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * 清除所有监听器
     */
    public void clearListeners() {
        // After this no callbacks are made until listeners register again, though Runnables
        // already posted to the main Handler still run.
        listChangeListeners.clear();
        deviceAddListeners.clear();
        deviceRemoveListeners.clear();
        deviceUpdateListeners.clear();
    }

    public void reset(){
        // Devices are cleared before listeners are dropped, so list-change listeners still receive
        // the Remove event.
        this.clearDevices();
        this.clearListeners();
    }

    public void updateNickName(DeviceBase dev, String nickname) {
        synchronized (lock) {
            int index = indexOfDevice(dev);
            if(index < 0){
                return;
            }

            DeviceBase find = devices.get(index);
            // The nickname is stored as given, even null, and the update event fires even when the
            // value did not change.
            find.nickName = nickname;
            notifyDeviceUpdated(find);
        }
    }

    public void updateName(DeviceBase dev, String name) {
        synchronized (lock) {
            int index = indexOfDevice(dev);
            if(index < 0){
                return;
            }
            DeviceBase find = devices.get(index);
            // Unlike mergeDevice, an empty or null name is written here and always triggers an
            // update event.
            find.name = name;
            notifyDeviceUpdated(find);
        }
    }

    private void notifyListChanged(final List<DeviceBase> changeInfo, final ListChangeType type) {
        // Decides once per notification whether to call listeners inline or post to the main
        // thread.
        boolean ui = Looper.myLooper() == Looper.getMainLooper();
        // One snapshot is shared by all listeners, so posted callbacks see the list as it was at
        // this point even if it changes before they run.
        final List<DeviceBase> devices = (List<DeviceBase>) this.devices.clone();
        for (int i = 0; i < listChangeListeners.size(); i++) {
            WeakReference<ListChangeListener> weakRef = listChangeListeners.get(i);
            final ListChangeListener listener = weakRef.get();
            // Listeners whose weak reference was cleared are skipped but left in the list.
            if(listener == null){
                continue;
            }
            if (ui) {
                //物理数据变化条通知
                listener.onListChanged(devices, changeInfo, type);
            } else {
                // Posted callbacks run later on the main thread, after the lock has been released
                // by the caller.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //物理数据变化数据
                        listener.onListChanged(devices, changeInfo, type);
                    }
                });
            }
        }
    }

    /**
     * Sends the added event from addDevice; a null device sends nothing.
     */
    private void notifyDeviceAdded(final DeviceBase dev) {
        if (dev == null) {
            return;
        }
        boolean ui = Looper.myLooper() == Looper.getMainLooper();
        // Same dispatch rule as notifyListChanged: inline on the main thread, posted otherwise,
        // with cleared references skipped.
        for (int i = 0; i < deviceAddListeners.size(); i++) {
            WeakReference<DeviceStateListener> weakRef = deviceAddListeners.get(i);
            final DeviceStateListener listener = weakRef.get();
            if(listener == null){
                continue;
            }
            if (ui) {
                //added to ui
                listener.onDeviceStateChanged(dev);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //added to ui
                        listener.onDeviceStateChanged(dev);
                    }
                });
            }
        }
    }

    /**
     * A null device sends nothing; otherwise the same inline-or-post dispatch applies to removal
     * listeners.
     */
    private void notifyDeviceRemoved(final DeviceBase dev) {
        if (dev == null) {
            return;
        }

        boolean ui = Looper.myLooper() == Looper.getMainLooper();
        for (int i = 0; i < deviceRemoveListeners.size(); i++) {
            WeakReference<DeviceRemovedListener> weakRef = deviceRemoveListeners.get(i);
            final DeviceRemovedListener listener = weakRef.get();
            if(listener == null){
                continue;
            }
            if (ui) {
                listener.onDeviceRemoved(dev);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDeviceRemoved(dev);
                    }
                });
            }
        }
    }

    //常规通知
    private void notifyDeviceUpdated(final DeviceBase dev) {
        // Used by mergeDevice, updateNickName and updateName; unlike the added and removed
        // notifications, it has no null check on the device.
        boolean ui = Looper.myLooper() == Looper.getMainLooper();
        for(int i = 0; i < deviceUpdateListeners.size(); i++){
            WeakReference<DeviceAddedListener> weakRef = deviceUpdateListeners.get(i);
            final DeviceAddedListener listener = weakRef.get();
            if(listener == null){
                continue;
            }
            if (ui) {
                //defaultly, updated to ui
                listener.onDeviceUpdated(dev);

            } else {
                // The device reference is captured, so a posted callback sees its fields as they
                // are when it runs, not when it was posted.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDeviceUpdated(dev);
                    }
                });
            }
        }
    }

}
