/*
 * Keeps the app's ordered in-memory device list and tells registered listeners when it changes.
 * Each mutator and reader takes the lockDevices monitor, finds entries by id through
 * DeviceUtils.indexOfDevicesById, edits mDevices, and then calls one of the notify methods. Those
 * methods post each callback to a Handler on the main Looper, so listeners run on the main thread
 * and not on the caller's thread. Listeners are held through SoftReference, so a registration can
 * disappear once the listener is only softly reachable and the garbage collector clears it.
 * Methods that return lists hand out new list objects, but the Device objects inside are shared
 * with mDevices.
 */
package com.cydalin.business.center.device;

import android.os.Handler;
import android.os.Looper;

import com.cydalin.business.product.impl.ProductManager;
import com.cydalin.business.product.interfaces.IProductManager;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.core.hal.bean.LocalChannel;
import com.cydalin.core.hal.bean.RemoteChannel;
import com.cydalin.core.hal.util.DeviceUtils;
import com.cydalin.main.AppContext;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class DeviceDataSource implements IDeviceSourceOperation {
    private static final String TAG = "DeviceDataSource";

    /**
     * Every insert path looks the id up first and either skips or merges when it is found, so as
     * long as only these methods modify the list it holds at most one entry per id.
     */
    private ArrayList<Device> mDevices = new ArrayList<Device>();
    /**
     * Guards mDevices. notifyDeviceListChanged clones the list without taking this lock itself and
     * relies on every caller already holding it.
     */
    private Object lockDevices = new Object();

    /**
     * All listener callbacks are posted here, so they run later on the main thread in the order
     * they were posted.
     */
    private Handler mHandlerMain = new Handler(Looper.getMainLooper());

    /**
     * Registration rejects duplicates through indexofSoftReferenceObject. Cleared references are
     * skipped when notifying but stay in these lists until removed or cleared.
     */
    private ArrayList<SoftReference<OnDeviceListChangeListener>> mListChangeListeners = new ArrayList<SoftReference<OnDeviceListChangeListener>>();
    private ArrayList<SoftReference<OnDeviceChangeListener>> mChangeListeners = new ArrayList<SoftReference<OnDeviceChangeListener>>();
    private ArrayList<SoftReference<OnDeviceAddListener>> mAddListeners = new ArrayList<SoftReference<OnDeviceAddListener>>();
    private ArrayList<SoftReference<OnDeviceRemoveListener>> mRemoveListeners = new ArrayList<SoftReference<OnDeviceRemoveListener>>();


    /**
     * Only setReadLocalData sets this flag and init resets it; nothing else in this class reads
     * it.
     */
    private boolean mIsReadLocalData = false;

    /**
     * 清空数据.
     */
    public void init() {
        // Clearing the devices before the listeners matters: the current listeners are captured in
        // the posted Runnables, so they still receive the list-changed and removed callbacks after
        // their lists are emptied.
        this.clearAllDeviceList();
        this.clearAllDeviceListListeners();
        mIsReadLocalData = false;
    }

    /**
     * 所有设备信息
     *
     * @param devices 设备列表
     */
    @Override
    public void addAll(List<Device> devices) {
        // A null list is ignored. An empty list runs no loop iterations and sends no notification.
        if (devices == null) {
            return;
        }
        synchronized (lockDevices) {
            // 1.初始化网关ID
            String gatewayId = NetworkUtils.getWifiSSID(AppContext.getInstance().getApplication());
            LogUtils.d(TAG, "update local gw:" + gatewayId);
            boolean flag = false;
            for (Device dev : devices) {
                // When the id is already present, the incoming object is not stored, but the steps
                // below still edit that incoming object's channel and not the stored device's
                // channel.
                int idx = DeviceUtils.indexOfDevicesById(mDevices, dev.id);
                if (idx < 0) {
                    flag = true;
                    mDevices.add(dev);
                }

                // 2.初始化设备的通道状态
                LocalChannel localChannel = dev.getLocalChannel();
                if (localChannel != null) {
                    // 本地通道无效，初始化为断开
                    if (!localChannel.isValid()) {
                        localChannel.setDeviceConnectState(DeviceConnectState.Disconnected);
                        // continue skips only the gateway comparison for this device; the loop
                        // goes on with the next one.
                        continue;
                    }
                    // 本地网关和本地设备网关不匹配，初始化为断开
                    String tGatewayId = localChannel.gatewayId;
                    // A null gatewayId or one equal to the SSID leaves the state unchanged. For
                    // example, an SSID of "home" with a gatewayId of "office" marks the channel
                    // Disconnected.
                    if (tGatewayId != null && !tGatewayId.equals(gatewayId)) {
                        localChannel.setDeviceConnectState(DeviceConnectState.Disconnected);
                    }
                }
            }
            // At most one list-changed notification is sent per call, and only if at least one new
            // device was added. This path sends no per-device added callbacks.
            if (flag) {
                notifyDeviceListChanged();
            }
        }
    }

    /**
     * 增加设备
     *
     * @param dev 设备
     */
    @Override
    public void appendDevice(Device dev) {
        synchronized (lockDevices) {
            // appendDevice adds at the tail. For an id that already exists, only the name is
            // copied onto the stored device and no listener is notified.
            int idx = indexOfDevice(dev);
            if (idx < 0) {
                mDevices.add(dev);

                // The added callback is posted before the list-changed one, so the main thread
                // delivers them in that order.
                notifyDeviceAdded(dev);
                notifyDeviceListChanged();
            } else {
                Device devExisted = mDevices.get(idx);
                devExisted.name = dev.name;
            }
        }
    }

    /**
     * 添加设备
     *
     * @param dev 设备
     */
    @Override
    public void addDevice(Device dev) {
        synchronized (lockDevices) {
            int idx = indexOfDevice(dev);
            if (idx < 0) {
                // Unlike appendDevice, addDevice inserts at index 0, so the newest device comes
                // first.
                mDevices.add(0, dev);

                notifyDeviceAdded(dev);
                notifyDeviceListChanged();
            } else {
                Device devExisted = mDevices.get(idx);
                devExisted.name = dev.name;
            }
        }
    }

    /**
     * 删除设备
     *
     * @param dev 设备
     */
    @Override
    public void removeDevice(Device dev) {
        if (dev != null) {
            this.removeDevice(dev.id);
        }
    }

    /**
     * 删除设备
     *
     * @param devId 设备ID
     */
    @Override
    public void removeDevice(String devId) {
        synchronized (lockDevices) {
            // An id that is not found is a no-op and sends no notifications.
            int idx = indexOfDevice(devId);
            if (idx >= 0) {
                Device dev = mDevices.get(idx);

                mDevices.remove(idx);

                notifyDeviceRemoved(dev);
                notifyDeviceListChanged();
            }
        }
    }

    /**
     * 替换设备
     *
     * @param devOld 要替换的老设备
     * @param devNew 新的设备
     */
    @Override
    public void replaceDevice(Device devOld, Device devNew) {
        if (devOld != null) {
            this.replaceDevice(devOld.id, devNew);
        }
    }

    /**
     * 替换设备
     *
     * @param devIdOld 要替换的老设备ID
     * @param devNew   新的设备
     */
    @Override
    public void replaceDevice(String devIdOld, Device devNew) {
        // Example: given [A, B, C], replacing C with a device whose id is B's finds idx 2 and
        // idxNew 1. Removing index 1 gives [A, C], idx becomes 1, and set gives [A, B'], so the id
        // stays unique.
        if (devIdOld == null || devNew == null) {
            return;
        }
        synchronized (lockDevices) {
            int idx = DeviceUtils.indexOfDevicesById(mDevices, devIdOld);
            if (idx >= 0) {
                // When both ids are equal, the slot is simply overwritten in place.
                if (!devIdOld.equals(devNew.id)) {
                    int idxNew = DeviceUtils.indexOfDevicesById(mDevices, devNew.id);
                    if (idxNew >= 0) {
                        // 如果新设备已经在列表中，那么移除
                        mDevices.remove(idxNew);
                        if (idxNew < idx) {
                            // 如果老设备的索引在新设备之后，那么需要将老设备的索引减一
                            idx--;
                        }
                    }
                }
                // Replacement sends only a list-changed notification, with no added or removed
                // callbacks.
                mDevices.set(idx, devNew);
                notifyDeviceListChanged();
            }
        }
    }

    /**
     * 修改设备的原名.
     *
     * @param dev     设备
     * @param newName 新的名称
     */
    @Override
    public void modifyDeviceName(Device dev, String newName) {
        synchronized (lockDevices) {
            int idx = indexOfDevice(dev);
            if (idx >= 0) {
                Device tDev = mDevices.get(idx);
                // The stored instance found by id is changed, so dev may be a different object
                // with the same id. This sends a device-changed notification and no list-changed
                // one.
                tDev.name = newName;
                notifyDeviceChanged(tDev);
            }
        }
    }

    /**
     * 设置设备的别名.
     *
     * @param dev         设备
     * @param newNickName 新的别名
     */
    @Override
    public void modifyDeviceNickName(Device dev, String newNickName) {
        synchronized (lockDevices) {
            int idx = indexOfDevice(dev);
            if (idx >= 0) {
                Device tDev = mDevices.get(idx);
                tDev.nickName = newNickName;
                notifyDeviceChanged(tDev);
            }
        }
    }

    /**
     * 移动设备.
     *
     * @param dev       要移动的设备
     * @param devFollow 指定的设备，这个设备为空时，说明要把设备移动到最后一个
     */
    @Override
    public void move(Device dev, Device devFollow) {
        if (dev != null) {
            synchronized (lockDevices) {
                int idxFrom = DeviceUtils.indexOfDevicesById(mDevices, dev.id);
                if (idxFrom >= 0) {
                    // A null devFollow, or one whose id is not in the list, sends dev to the last
                    // index.
                    int idxTo = devFollow != null ? DeviceUtils.indexOfDevicesById(mDevices, devFollow.id) : -1;
                    if (idxTo < 0) {    // 如果没有指定 devFollow，那么默认移动到最后一个
                        idxTo = mDevices.size() - 1;
                    }
                    // The moved device lands at devFollow's old index. For example, in [A, B, C,
                    // D], moving A to C gives from 0 and to 2, and the result is [B, C, A, D], so
                    // A ends up after C. Moving D to B gives [A, D, B, C], so D ends up before B.
                    move(idxFrom, idxTo);
                }
            }
        }
    }

    /**
     * 移动设备.
     *
     * @param from 要移动的设备索引
     * @param to   移动的目标索引
     */
    @Override
    public void move(int from, int to) {
        synchronized (lockDevices) {
            // Equal or out-of-range indexes are ignored silently with no notification. For
            // example, move(3, 1) on [A, B, C, D] removes D and inserts it at 1, giving [A, D, B,
            // C].
            if (from != to && from >= 0 && from < mDevices.size() && to >= 0 && to < mDevices.size()) {
                Device devFrom = mDevices.remove(from);
                mDevices.add(to, devFrom);
                notifyDeviceListChanged();
            }
        }
    }

    /**
     * 获取设备列表.
     */
    @Override
    public List<Device> getDeviceList() {
        synchronized (lockDevices) {
            // This is a shallow copy: callers can reorder it freely, but the Device objects are
            // the same ones stored here.
            return (List<Device>) mDevices.clone();
        }
    }

    /**
     * 获取支持的设备
     */
    @Override
    public List<Device> getSupportedDevList() {
        ArrayList<Device> list = new ArrayList<Device>();
        synchronized (lockDevices) {
            // Only the copy is taken under the lock; the product lookup and the filtering run
            // outside it.
            list.addAll(mDevices);
        }
        IProductManager pm = new ProductManager();
        List<Integer> supportedIds = pm.getSupportedProductIds();
        // The loop walks backwards so that each removal shifts only indexes that have already been
        // visited.
        for (int i = list.size() - 1; i >= 0; i--) {
            Device dev = list.get(i);
            if (!supportedIds.contains(dev.productId)) {
                list.remove(i);
            }
        }
        return list;
    }

    /**
     * 通过ID获取设备
     *
     * @param id 设备ID
     */
    @Override
    public Device getDeviceById(String id) {
        // indexOfDevice returns -1 for an unknown id, and getDevice turns -1 into null.
        return this.getDevice(this.indexOfDevice(id));
    }

    /**
     * 列表中是否有设备.
     */
    public boolean containDevice(Device dev) {
        // A null dev gives false without a lookup.
        return dev != null && this.getDeviceById(dev.id) != null;
    }

    /**
     * 获取指定产品ID的设备列表.
     */
    @Override
    public List<Device> getDevicesByProductId(int productId) {
        synchronized (lockDevices) {
            ArrayList<Device> resultDevices = new ArrayList<Device>();
            for (int i_dev = 0; i_dev < mDevices.size(); i_dev++) {
                Device device = mDevices.get(i_dev);
                if (productId == device.productId) {
                    resultDevices.add(device);
                }
            }
            return resultDevices;
        }
    }

    /**
     * 获取设备.
     */
    @Override
    public Device getDevice(int idx) {
        synchronized (lockDevices) {
            // An out-of-range index returns null instead of throwing.
            return idx >= 0 && idx < mDevices.size() ? mDevices.get(idx) : null;
        }
    }

    /**
     * 获取设备索引.
     */
    @Override
    public int indexOfDevice(String id) {
        synchronized (lockDevices) {
            return DeviceUtils.indexOfDevicesById(mDevices, id);
        }
    }

    /**
     * 获取设备索引.
     */
    @Override
    public int indexOfDevice(Device dev) {
        // A null dev gives -1, the same result as an id that is not found.
        return dev == null ? -1 : this.indexOfDevice(dev.id);
    }

    /**
     * 清空设备列表
     */
    @Override
    public void clearAllDeviceList() {
        synchronized (lockDevices) {
            // The copy is taken before clearing so each removed device can still be reported.
            // Listeners first get a list-changed callback with an empty snapshot, then one removed
            // callback per device, in the old list order.
            List<Device> devList = (List<Device>) mDevices.clone();
            mDevices.clear();
            notifyDeviceListChanged();
            for (Device dev : devList) {
                notifyDeviceRemoved(dev);
            }
        }
    }

    /**
     * 添加设备添加侦听者
     *
     * @param l 侦听者
     */
    @Override
    public void addOnDeviceAddListener(OnDeviceAddListener l) {
        if (l != null) {
            // Null and already-registered listeners are ignored, so registering twice still gives
            // one callback per event.
            int idx = DeviceUtils.indexofSoftReferenceObject(mAddListeners, l);
            if (idx < 0) {
                mAddListeners.add(new SoftReference<OnDeviceAddListener>(l));
            }
        }
    }

    /**
     * 删除设备添加侦听者
     *
     * @param l 侦听者
     */
    @Override
    public void removeOnDeviceAddListener(OnDeviceAddListener l) {
        if (l != null) {
            int idx = DeviceUtils.indexofSoftReferenceObject(mAddListeners, l);
            if (idx >= 0) {
                mAddListeners.remove(idx);
            }
        }
    }

    /**
     * 添加设备删除侦听者
     *
     * @param l 侦听者
     */
    @Override
    public void addOnDeviceRemoveListener(OnDeviceRemoveListener l) {
        if (l != null) {
            int idx = DeviceUtils.indexofSoftReferenceObject(mRemoveListeners, l);
            if (idx < 0) {
                mRemoveListeners.add(new SoftReference<OnDeviceRemoveListener>(l));
            }
        }
    }

    /**
     * 删除设备删除侦听者
     *
     * @param l 侦听者
     */
    @Override
    public void removeOnDeviceRemoveListener(OnDeviceRemoveListener l) {
        if (l != null) {
            int idx = DeviceUtils.indexofSoftReferenceObject(mRemoveListeners, l);
            if (idx >= 0) {
                mRemoveListeners.remove(idx);
            }
        }
    }

    /**
     * 添加设备列表改变侦听者
     *
     * @param l 侦听者
     */
    @Override
    public void addOnDeviceListChangeListener(OnDeviceListChangeListener l) {
        if (l != null) {
            int idx = DeviceUtils.indexofSoftReferenceObject(mListChangeListeners, l);
            if (idx < 0) {
                mListChangeListeners.add(new SoftReference<OnDeviceListChangeListener>(l));
            }
        }
    }

    /**
     * 删除设备列表改变侦听者
     *
     * @param l 侦听者
     */
    @Override
    public void removeOnDeviceListChangeListener(OnDeviceListChangeListener l) {
        if (l != null) {
            int idx = DeviceUtils.indexofSoftReferenceObject(mListChangeListeners, l);
            if (idx >= 0) {
                mListChangeListeners.remove(idx);
            }
        }
    }

    /**
     * 添加设备改变侦听者.
     *
     * @param l 侦听者
     */
    @Override
    public void addOnDeviceChangeListener(OnDeviceChangeListener l) {
        if (l != null) {
            int idx = DeviceUtils.indexofSoftReferenceObject(mChangeListeners, l);
            if (idx < 0) {
                mChangeListeners.add(new SoftReference<OnDeviceChangeListener>(l));
            }
        }
    }

    /**
     * 删除设备改变侦听者.
     *
     * @param l 侦听者
     */
    @Override
    public void removeOnDeviceChangeListener(OnDeviceChangeListener l) {
        if (l != null) {
            int idx = DeviceUtils.indexofSoftReferenceObject(mChangeListeners, l);
            if (idx >= 0) {
                mChangeListeners.remove(idx);
            }
        }
    }

    /**
     * 清除所有侦听者
     */
    @Override
    public void clearAllDeviceListListeners() {
        // These lists are cleared without lockDevices. Callbacks that were already posted still
        // run, because each Runnable holds its own listener.
        mListChangeListeners.clear();
        mAddListeners.clear();
        mRemoveListeners.clear();
        mChangeListeners.clear();
    }

    /**
     * 通知设备添加
     *
     * @param dev 设备
     */
    private void notifyDeviceAdded(final Device dev) {

        if (dev != null) {
            // get() returns null for a cleared SoftReference, and that entry is skipped.
            for (int i_lis = 0; i_lis < mAddListeners.size(); i_lis++) {
                final OnDeviceAddListener aListener = mAddListeners.get(i_lis).get();
                if (aListener != null) {
                    mHandlerMain.post(new Runnable() {
                        @Override
                        public void run() {
                            aListener.onDeviceAdded(dev);
                        }
                    });
                }
            }
        }
    }

    /**
     * 通知设备删除
     *
     * @param dev 设备
     */
    private void notifyDeviceRemoved(final Device dev) {

        if (dev != null) {
            for (int i_lis = 0; i_lis < mRemoveListeners.size(); i_lis++) {
                final OnDeviceRemoveListener aListener = mRemoveListeners.get(i_lis).get();
                if (aListener != null) {
                    mHandlerMain.post(new Runnable() {
                        @Override
                        public void run() {
                            aListener.onDeviceRemoved(dev);
                        }
                    });
                }
            }
        }
    }

    /**
     * 通知设备改变
     *
     * @param dev 设备
     */
    private void notifyDeviceChanged(final Device dev) {

        for (int i_lis = 0; i_lis < mChangeListeners.size(); i_lis++) {
            final OnDeviceChangeListener aListener = mChangeListeners.get(i_lis).get();
            if (aListener != null) {
                mHandlerMain.post(new Runnable() {
                    @Override
                    public void run() {
                        aListener.onDeviceChanged(dev);
                    }
                });
            }
        }
    }

    /**
     * 通知设备列表改变
     */
    private void notifyDeviceListChanged() {
        // The snapshot is taken now, so every listener sees the list as it was at this change even
        // if more changes occur before the Runnable runs. All listeners share this one snapshot
        // object.
        final List<Device> devs = (List<Device>) mDevices.clone();

        for (int i_lis = 0; i_lis < mListChangeListeners.size(); i_lis++) {
            final OnDeviceListChangeListener aListener = mListChangeListeners.get(i_lis).get();
            if (aListener != null) {
                mHandlerMain.post(new Runnable() {
                    @Override
                    public void run() {
                        aListener.onDeviceListChanged(devs);
                    }
                });
            }
        }
    }

    /**
     * 更新所有云端设备离线.
     */
    public void updateAllCloudDeviceOffline() {
        // Only remote channels are marked Disconnected; local channels are left alone and no
        // listener is notified.
        synchronized (lockDevices) {
            for (Device dev : mDevices) {
                RemoteChannel remoteChannel = dev.getRemoteChannel();
                if (remoteChannel != null) {
                    remoteChannel.setDeviceConnectState(DeviceConnectState.Disconnected);
                }
            }
        }
    }

    /**
     * 更新在线设备.
     *
     * @param devId:    devId
     * @param isOnline: 是否在线
     */
    public void updateDeviceOnlieState(String devId, boolean isOnline) {
        synchronized (lockDevices) {
            // An unknown id, or a device with no remote channel, changes nothing. None of the
            // online-state updates notify listeners.
            int idx = DeviceUtils.indexOfDevicesById(mDevices, devId);
            if (idx >= 0) {
                Device dev = mDevices.get(idx);
                RemoteChannel remoteChannel = dev.getRemoteChannel();
                if (remoteChannel != null) {
                    remoteChannel.setDeviceConnectState(isOnline ? DeviceConnectState.Connected : DeviceConnectState.Disconnected);
                    LogUtils.d(TAG, "update online device:" + dev + ",isonline-" + isOnline);
                }
            }
        }
    }

    /**
     * 更新在线设备.
     *
     * @param dev:      设备
     * @param isOnline: 是否在线
     */
    public void updateDeviceOnlieState(Device dev, boolean isOnline) {
        if (dev != null) {
            this.updateDeviceOnlieState(dev.id, isOnline);
        }
    }

    /**
     * 更新云端设备的状态.
     *
     * @param aDevices 更新的设备列表
     */
    public void updateCloudDeviceOnlineState(List<Device> aDevices) {
        // A null or empty list returns before taking the lock.
        if (aDevices == null || aDevices.size() <= 0) {
            return;
        }
        synchronized (lockDevices) {
            for (Device dev : aDevices) {
                // 如果设备已存在，则更新在线状态
                int idx = DeviceUtils.indexOfDevicesById(mDevices, dev.id);
                if (idx >= 0) {
                    Device tDeviceExist = mDevices.get(idx);
                    boolean isOnline = dev.isRemoteConnected();
                    // The incoming device's remote connection state is copied onto the stored
                    // device. The nested call takes lockDevices again, which the same thread may
                    // do because Java monitors are reentrant.
                    this.updateDeviceOnlieState(tDeviceExist, isOnline);
                }
            }
        }
    }

    /**
     * @return 始终返回true
     */
    public boolean transformAllCloudDevices() {
        return true;
    }

    /**
     * 是否已读取本地数据.
     */
    public boolean isReadLocalData() {
        return mIsReadLocalData;
    }

    public void setReadLocalData(boolean flag) {
        mIsReadLocalData = flag;
    }

}
