/*
 * View contract for the per-device cloud storage page, implemented by the activity and called by
 * its presenter from request callbacks.
 */
package com.cydalin.ui.cloudstore.dev;

import app.base.ContextProvider;

import com.cydalin.business.cloudstore.model.CloudStorePackageInfo;
import com.cydalin.business.cloudstore.model.CloudStoreRecord;
import com.cydalin.business.cloudstore.model.DeviceCloudStoreInfo;

import java.util.List;

/**
 * Desc: 云存储页面视图
 */

public interface CloudStoreDeviceView2 extends ContextProvider<CloudStoreDevicePresenter> {

    /**
     * 展示云套餐列表
     *
     * @param result 套餐列表
     */
    void showCommodities(List<CloudStorePackageInfo> result);

    /**
     * 选中云套餐后，更新显示总价
     */
    void showPrice(CloudStorePackageInfo packageInfo);


    /**
     * 非户主提示
     */
    void showNoHeaderHint();

    /**
     * Receives the record whose status is "enable" and shows it as the current package in the
     * header.
     */
    void showPendingPackage(CloudStoreRecord pendingCloudInfo);

    /**
     * Receives only the "pending" records, possibly as an empty list, to fill the list of packages
     * not yet in effect.
     */
    void showPendingPackages(List<CloudStoreRecord> pendingCloudInfo);

    /**
     * Called once the ownership check passes, to open the purchase page for the device.
     */
    void openDeviceDetail();

    /**
     * 展示设备当前云效果
     */
    void showVipPackage(DeviceCloudStoreInfo currentPackage);

}
