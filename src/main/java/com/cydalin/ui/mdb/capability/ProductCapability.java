/*
 * Combines storage figures read from the device with cloud storage packages and per-device cloud
 * storage info. These come from a CloudStoreApi fetched from AppServices once, in the constructor.
 * Packages are looked up by the device's productId and info by its id. loadProductInfo answers
 * through a callback, while getProductList, getDeviceInfo and getDeviceInfoList return what the
 * repository gives directly.
 */
package com.cydalin.ui.mdb.capability;

import app.component.AppServices;
import com.cydalin.business.cloudstore.api.CloudStoreApi;
import com.cydalin.business.cloudstore.model.CloudStorePackageInfo;
import com.cydalin.business.cloudstore.model.DeviceCloudStoreInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;

import java.util.List;

public class ProductCapability extends BaseCapability {
    private CloudStoreApi deviceRepository;

    public ProductCapability(MdbIpcDevice device) {
        super(device);
        deviceRepository = AppServices.getComponents().getBusiness().getAdvertRepository();

    }

    public void refreshProduct(ResultCallback<Boolean> callback) {
        // Forwards to the device's reqFormatSdCard, and the callback receives its result.
        device.reqFormatSdCard(callback);

    }

    public void loadProductInfo(ResultCallback<List<CloudStorePackageInfo>> callback) {
        deviceRepository.requestPackages(device.productId, callback);
    }

    public DeviceCloudStoreInfo getDeviceInfo() {
        return deviceRepository.getCloudStoreInfo(device.id);
    }

    public List<DeviceCloudStoreInfo> getDeviceInfoList() {
        return deviceRepository.getAllCloudStoreInfos();
    }

    public int getSdTotalSize() {
        return device.getSdTotalSize();
    }

    public int getSdUsedSize() {
        return device.getSdUsedSize();
    }

    public int getSysTotalCap() {
        return device.getSysTotalCap();
    }

    public int getSysUsedCap() {
        return device.getSysUsedCap();
    }

    public boolean hasSdCard() {
        return device.hasSdCard();
    }

    public List<CloudStorePackageInfo> getProductList() {
        return deviceRepository.getPackages(device.productId);
    }

    /**
     * The memory card can be formatted from here: the device is online and the user may manage it.
     */
    public boolean isSdcardEditable() {
        // Both parts must hold. isConnected is false for a null device, and isPermissionDenied
        // returns RoomUtils.isManageable for the device.
        return isConnected() && isPermissionDenied();
    }

    public boolean hasNoSdcard() {
        // Plain negation of hasSdCard.
        return !device.hasSdCard();
    }
}
