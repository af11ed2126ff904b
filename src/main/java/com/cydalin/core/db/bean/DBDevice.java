/*
 * Persists Device objects in the EZDevice table and rebuilds them on read. Writes go through
 * convertDev2EZDev, which copies identity, naming, firmware and the secure, extra and extend
 * payloads into an EZDevice; reads go through createDevice, which lets ProductType pick the Device
 * object from id and productId before copying the rest back. The DAO is taken from DataBaseEz when
 * the class loads, so first use of this class opens the database.
 */
package com.cydalin.core.db.bean;

import com.cydalin.business.product.bean.ProductType;
import com.cydalin.core.db.DataBaseEz;
import com.cydalin.core.db.dao.EZDeviceDao;
import com.cydalin.spotmau.db.bean.EZDevice;

import com.cydalin.core.hal.bean.Device;

import java.util.ArrayList;
import java.util.List;

public class DBDevice {

    private static EZDeviceDao mDao = DataBaseEz.getInstance().getEZDeviceDao();
    private static DBDevice mDeviceDB;

    private EZDevice convertDev2EZDev(Device device) {
        EZDevice dev = new EZDevice();
        dev.setId(device.id);
        dev.setCategoryId(device.categoryId);
        dev.setProductId(device.productId);
        dev.setName(device.name);
        dev.setNickNo(device.nickName);
        dev.setFirmwareVerion(device.firmwareVerion);
        dev.setSecureData(device.getSecureData());
        dev.setExtra(device.getExtraData());
        dev.setExtendData(device.getExtendData());
        return dev;
    }

    private Device createDevice(EZDevice dev) {
        // Built by ProductType first so the returned object matches the stored product; the
        // remaining fields are then assigned onto it.
        Device device = ProductType.createDevice(dev.getId(), dev.getProductId());
        device.categoryId = dev.getCategoryId();
        device.name = dev.getName();
        device.nickName = dev.getNickNo();
        device.firmwareVerion = dev.getFirmwareVerion();
        device.setExtraData(dev.getExtra());
        device.setExtendData(dev.getExtendData());
        device.setSecureData(dev.getSecureData());
        return device;
    }

    public static DBDevice getInstance() {
        if (mDeviceDB == null) {
            mDeviceDB = new DBDevice();
        }
        return mDeviceDB;
    }

    /**
     * Returns 1 whatever the DAO actually removed; deleteById below behaves the same.
     */
    public int deleteAll() {
        mDao.deleteAll();
        return 1;
    }

    public int deleteById(String id) {
        mDao.deleteByKey(id);
        return 1;
    }

    /**
     * Null yields -1; otherwise the DAO insert's result, the new row id, is returned.
     */
    public long insertDevice(Device device) {
        if (device == null) {
            return -1;
        }
        return mDao.insert(convertDev2EZDev(device));
    }

    public Device queryById(String id) {
        // Filters on the Id column; when rows exist only the first is converted, otherwise null is
        // returned.
        List<EZDevice> list = mDao.queryBuilder().where(EZDeviceDao.Properties.Id.eq(id)).list();
        if (list != null && list.size() > 0 && list.get(0) != null) {
            return createDevice(list.get(0));
        } else {
            return null;
        }
    }

    /**
     * Never returns null: an empty table gives an empty list, and null rows are skipped.
     */
    public List<Device> readLocal() {
        List<EZDevice> list = mDao.queryBuilder().list();
        List<Device> devs = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (EZDevice dev : list) {
                if (dev != null) {
                    devs.add(createDevice(dev));
                }
            }
        }
        return devs;
    }

    /**
     * Replaces the whole table: rows are deleted first, so a null or empty list leaves the table
     * empty, and a list of three devices with one null leaves two rows.
     */
    public void save(List<Device> devs) {
        deleteAll();
        if (devs != null && devs.size() > 0) {
            for (Device dev : devs) {
                if (dev != null) {
                    mDao.insert(convertDev2EZDev(dev));
                }
            }
        }
    }

    /**
     * Returns -1 for null and 1 otherwise; greenDAO's update matches the stored row by the
     * converted entity's key.
     */
    public int updateDevice(Device device) {
        if (device == null) {
            return -1;
        }
        mDao.update(convertDev2EZDev(device));
        return 1;
    }
}
