/*
 * Extends the shared cloud store model with queries scoped to one device: record history, cached
 * current package info and a default info built from the device id. All of these are keyed by
 * device.id.
 */
package com.cydalin.ui.cloudstore.dev;

import com.cydalin.business.cloudstore.api.CloudStoreApi;
import com.cydalin.business.cloudstore.model.CloudStoreRecord;
import com.cydalin.business.cloudstore.model.DeviceCloudStoreInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.cloudstore.common.CloudStoreModel;

import app.component.AppServices;

import java.util.List;

public class CloudStoreDeviceModel extends CloudStoreModel {

    /**
     * Same repository as the parent's private field, fetched again because the parent's reference
     * is not accessible here.
     */
    private CloudStoreApi dataSource2;
    private DeviceBase device;

    /**
     * The device must be non-null, since every method dereferences device.id.
     */
    public CloudStoreDeviceModel(DeviceBase dev) {
        this.dataSource2 = AppServices.getComponents().getBusinessModule().getAdvertRepository();
        this.device = dev;
    }

    public void fetchCloudStoreRecords(ResultCallback<List<CloudStoreRecord>> callback) {
        dataSource2.queryCloudStoreRecords(device.id, callback);
    }

    public DeviceCloudStoreInfo getDefaultInfo() {
        // Serves as the fallback when the repository holds no cached info for this device.
        return DeviceCloudStoreInfo.buildDefaultCloudStoreInfo(device.id);
    }

    public DeviceCloudStoreInfo getCurrentInfo() {
        return dataSource2.getCloudStoreInfo(device.id);
    }

}
