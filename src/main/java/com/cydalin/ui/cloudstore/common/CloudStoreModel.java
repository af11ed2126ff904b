/*
 * Wraps the data sources for the cloud storage purchase screens. Package queries, package
 * selection and the trial-package lookup go through one CloudStoreApi obtained at construction,
 * while adverts come through the separate advert callback. Device and role checks go to
 * DeviceCenter and FamilyStorage. Each method is a thin pass-through, so asynchronous results
 * arrive only through the ResultCallback the caller hands in.
 */
package com.cydalin.ui.cloudstore.common;

import com.cydalin.business.advert.model.Advert;
import com.cydalin.business.cloudstore.api.CloudStoreApi;
import com.cydalin.business.cloudstore.model.CloudStorePackageInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ListUtils;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.family.storage.FamilyStorage;

import app.component.AppServices;

import java.util.List;

public class CloudStoreModel {


    /**
     * Looked up once in the constructor from the business module's advert repository; it is
     * private, so subclasses must obtain their own reference.
     */
    private CloudStoreApi dataSource;

    public CloudStoreModel() {
        dataSource = AppServices.getComponents().getBusinessModule().getAdvertRepository();
    }

    public void fetchPackages(ResultCallback<List<Advert>> callback) {
        AppServices.getComponents().getBusinessModule().getAdvertCallback().fetchCloudMallAdverts(callback);

    }

    /**
     * 是否没有MDB网关
     */
    public boolean hasDevice() {
        // Returns true only when no device of category MDB is registered, because the emptiness
        // check is returned directly.
        List<DeviceBase> mdbdevs = DeviceCenter.getInstance().getDevicesByCategory(CategoryType.MDB);
        return ListUtils.isEmpty(mdbdevs);
    }

    public void reportBuy() {
        // Reports the trial package's commodity_entity_id with a count of 1; when the repository
        // has no trial package, nothing is reported.
        CloudStorePackageInfo infoTmp = dataSource.getTrialPackage();
        if (infoTmp != null) {
            UsageReporter.reportAppBehavior("c-store", "c-store-buy", String.valueOf(infoTmp.commodity_entity_id), 1, null);
        }
    }

    public void fetchCommodities(int type, ResultCallback<List<CloudStorePackageInfo>> callback) {
        dataSource.requestPackages(type, callback);
    }

    public void saveSelected(CloudStorePackageInfo item) {
        dataSource.selectPackage(item);
    }

    /**
     * 角色判断
     */
    public boolean isFamilyOwner() {
        return FamilyStorage.isFamilyHead();
    }
}
