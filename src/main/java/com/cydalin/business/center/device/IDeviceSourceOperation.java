package com.cydalin.business.center.device;

import com.cydalin.core.hal.bean.Device;

import java.util.List;

/**
 * Device list operations. DeviceDataSource keeps ids unique: appendDevice adds at the end,
 * addDevice at the front, and for an existing id both only copy the name.
 */
public interface IDeviceSourceOperation {

    /**
     * 增加设备
     */
    public void appendDevice(Device dev);

    /**
     * 添加设备
     */
    public void addDevice(Device dev);

    /**
     * 添加所有设备
     */
    public void addAll(List<Device> devices);

    /**
     * 移除设备
     */
    public void removeDevice(Device dev);

    /**
     * 移除设备
     */
    public void removeDevice(String devId);

    /**
     * 替换设备
     *
     * @param devOld: 设备 devOld - 原设备
     * @param devNew: 替换设备 devNew - 新设备，一般是更新信息后的设备
     */
    public void replaceDevice(Device devOld, Device devNew);

    /**
     * 替换设备
     *
     * @param devIdOld: 设备 devIdOld - 原设备ID
     * @param devNew:   替换设备 devNew - 新设备，一般是更新信息后的设备
     */
    public void replaceDevice(String devIdOld, Device devNew);

    /**
     * 修改设备名称.
     *
     * @param dev:     设备
     * @param newName: 新修改的设备名称
     */
    public void modifyDeviceName(Device dev, String newName);

    /**
     * 修改设备别名.
     *
     * @param dev:         设备 - 设备 对应的设备
     * @param newNickName: 新别名 - 新的名称
     */
    public void modifyDeviceNickName(Device dev, String newNickName);

    /**
     * 移动设备到指定设备的位置.
     *
     * @param dev:       设备 - 需要移动的设备
     * @param devFollow: 指定设备 - 要移动到的目标设备
     */
    public void move(Device dev, Device devFollow);

    /**
     * 移动设备位置.
     *
     * @param from: 设备列表中的索引 from - 需要移动的设备在设备列表中的索引
     * @param to:   设备列表中的索引 to - 要移动到的目标索引
     */
    public void move(int from, int to);

    /**
     * 获取所有设备列表
     */
    public List<Device> getDeviceList();

    /**
     * 获取所有支持的设备列表
     */
    public List<Device> getSupportedDevList();

    /**
     * 通过ID获取设备
     */
    public Device getDeviceById(String id);

    /**
     * 获取指定产品ID的设备列表.
     */
    public List<Device> getDevicesByProductId(int productId);

    /**
     * 获取指定索引的设备
     */
    public Device getDevice(int idx);

    /**
     * 获取索引
     */
    public int indexOfDevice(String id);

    /**
     * 获取索引
     */
    public int indexOfDevice(Device dev);

    /**
     * 清空所有设备列表
     */
    public void clearAllDeviceList();

    // 增加添加设备侦听器
    public void addOnDeviceAddListener(OnDeviceAddListener l);

    // 移除添加设备侦听器
    public void removeOnDeviceAddListener(OnDeviceAddListener l);

    // 侦听设备移除
    public interface OnDeviceRemoveListener {
        /**
         * DeviceDataSource posts this and the other callbacks below to the main thread.
         */
        public void onDeviceRemoved(Device dev);
    }

    // 侦听设备添加
    public interface OnDeviceAddListener {
        /**
         * addAll does not send this; it reports a batch only through the list-changed callback.
         */
        public void onDeviceAdded(Device dev);
    }

    // 增加移除设备侦听器
    public void addOnDeviceRemoveListener(OnDeviceRemoveListener l);

    // 移除移除设备侦听器
    public void removeOnDeviceRemoveListener(OnDeviceRemoveListener l);

    // 侦听设备列表改变（增加和删除）
    public interface OnDeviceListChangeListener {
        /**
         * devices is a snapshot taken when the change happened, not the live list.
         */
        public void onDeviceListChanged(List<Device> devices);
    }

    // 增加设备列表改变侦听器
    public void addOnDeviceListChangeListener(OnDeviceListChangeListener l);

    // 删除设备列表改变侦听器
    public void removeOnDeviceListChangeListener(OnDeviceListChangeListener l);

    // 侦听设备单项内容改变
    public interface OnDeviceChangeListener {
        /**
         * Sent for name and nickname changes, not for replaceDevice or connection state updates.
         */
        public void onDeviceChanged(Device dev);
    }

    // 增加设备改变侦听器
    public void addOnDeviceChangeListener(OnDeviceChangeListener l);

    // 移除设备改变侦听器
    public void removeOnDeviceChangeListener(OnDeviceChangeListener l);

    /**
     * Drops every listener of all four kinds; init calls it after clearing the list.
     */
    public void clearAllDeviceListListeners();

}
