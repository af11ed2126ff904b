/*
 * Shows SD card and cloud storage use and the device's cloud plan. start calls refreshStorage,
 * which loads product packages, fetching them when the model has none cached, and redraws the
 * capacity rows. Once packages exist, loadCloudPlans queries cloud store info for all MdbIpcDevice
 * ids when device info is missing, and shows the plan. A default plan is shown when there is no
 * info. refreshStorageView turns sizes into gigabyte text and percentages.
 */
package com.cydalin.ui.mdb.presenter;

import com.cydalin.business.cloudstore.model.CloudStorePackageInfo;
import com.cydalin.business.cloudstore.model.DeviceCloudStoreInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.ui.mdb.capability.ProductCapability;
import com.cydalin.ui.mdb.contract.MainPresenter;
import com.cydalin.ui.mdb.settings.CloudStoreInfoFragment;
import app.component.AppServices;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class StoragePresenter extends BaseDevicePresenter  {
    private ProductCapability model;
    private List<CloudStorePackageInfo> packages;

    /**
     * One-shot flag that decides whether loadCloudPlans sends a cloud store query.
     */
    private boolean initialized2 = false;
    private DecimalFormat sizeFormat = new DecimalFormat("##0.0");

    public StoragePresenter(CloudStoreInfoFragment view, ProductCapability model) {
        super(model, view);
        attachView(view);
        this.model = model;
    }

    private void loadPackages() {
        packages = model.getProductList();
        checkPackageAvailability();
        // A fetch starts only when the model has no cached list; its callback runs
        // checkPackageAvailability again.
        if(packages==null){
            if (isViewAttached() && loadingEnabled) {
                view.get().onRetry(R.string.clouds_select_package_ing);
            }

            model.loadProductInfo(new ResultCallback<List<CloudStorePackageInfo>>() {
                @Override
                public void onResultCallback(int code, List<CloudStorePackageInfo> data) {
                    checkPackageAvailability();
                }
            });
        }
    }

    private void refreshStorage(){
        // Marks the inherited load state as not finished before reloading.
        initialized=false;
        loadPackages();
        if(isViewAttached())
            refreshStorageView();
    }

    private void loadCloudPlans() {
        if(!initialized2) {
            // A query is needed only when the device info list or the device info is null.
            initialized2 = model.getDeviceInfoList()==null || model.getDeviceInfo()==null ;
        }

        if(initialized2)
        {
            // Cleared before the request, so the next call decides again from the model.
            initialized2 = false;
            List<String> deviceIds = new ArrayList<String>();
            for(DeviceBase device : DeviceCenter.getInstance().getDevicesByClass(MdbIpcDevice.class))
            {
                deviceIds.add(device.id);
            }
            if (isViewAttached() && !((CloudStoreInfoFragment) view.get()).isCloudEnabled()) {
                view.get().onRetry(R.string.clouds_select_package_ing);
            }

            AppServices.getComponents().getCloudServices().getAdvertRepository().queryCloudStoreInfos(deviceIds, new ResultCallback<List<DeviceCloudStoreInfo>>() {
                @Override
                public void onResultCallback(int code, List<DeviceCloudStoreInfo> data) {
                    if (isViewAttached()) {
                        if (loadingEnabled) {
                            view.get().onBack();
                        }

                        showCloudPlan();
                    }
                }
            });
        }
        // Shows the current plan at once; the callback shows it again after the query returns.
        showCloudPlan();
    }

    private void showCloudPlan(){
        DeviceCloudStoreInfo info = model.getDeviceInfo();
        // Closes the indicator whenever cloud is enabled on the fragment, whatever the plan data
        // is.
        if (view.get() != null && ((CloudStoreInfoFragment) view.get()).isCloudEnabled()) {
            view.get().onBack();
        }
        // With no info, shows a "normal" plan with period and expire_day of 30.
        if(info == null){
            info = new DeviceCloudStoreInfo();
            info.type = "normal";
            info.period = 30;
            info.expire_day = 30;
        }
        if(isViewAttached()) {
            ((CloudStoreInfoFragment) view.get()).showCloudPackage(info);
        }
    }

    private void checkPackageAvailability() {
        packages = model.getProductList();
        // Non-empty packages lead on to the plan step; otherwise only the indicator is closed.
        if (packages != null && !packages.isEmpty()) {
            loadCloudPlans();
            return;
        }

        if (isViewAttached() && ((CloudStoreInfoFragment) view.get()).isCloudEnabled() && loadingEnabled) {
            view.get().onBack();
        }
    }

    @Override
    public void refresh() {
        if(isViewAttached()) {
            refreshStorageView();
            showCloudPlan();
        }
    }

    public void showFormatConfirm() {
        // The dialog opens only when the base class check passes and the view is attached.
        if (checkVoiceBox()) {
            if(isViewAttached()) {
                ((CloudStoreInfoFragment)view.get()).showFormatDialog();
            }
        }
    }

    /**
     * Runs refreshProduct under a progress indicator. The callback reports the code, closes the
     * indicator and redraws the sizes.
     */
    public void formatSdCard() {
        if (isViewAttached()) {
            view.get().onRetry(R.string.ipc_setting_format_progress);
            model.refreshProduct(new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int code, Boolean data) {
                    if (isViewAttached()) {
                        view.get().onDelete(code);
                        view.get().onBack();
                        refreshStorageView();
                    }
                }
            });
        }
    }

    public boolean isFormatting() {
        // Formatting is reported as the model's hasSdCard value.
        return model.hasSdCard();
    }

    @Override
    public void start() {
        super.start();
        refreshStorage();
    }

    /**
     * Uses view.get() without its own attach check, so callers check isViewAttached first.
     */
    public void refreshStorageView() {
        int sdCardTotalCap = model.getSdTotalSize();
        int sdCardUsedCap = model.getSdUsedSize();
        SpLogger.logError("StoreInfoPresenterImpl", "sdTotalCapValue : " + sdCardTotalCap + " , sdUsedCapValue : " + sdCardUsedCap);
        int cloudTotalCap = model.getSysTotalCap();
        int cloudUsedCap = model.getSysUsedCap();
        String cloudTotalCap_txt;
        String cloudUsedCap_txt;
        String sdCardTotalCap_txt;
        String sdCardUsedCap_txt;
        if (model.isConnected()) {
            // The cloud*_txt names hold the SD sizes and sdCard*_txt hold the cloud sizes. The SD
            // row below is built from cloud*_txt, so each row still shows its own sizes.
            cloudTotalCap_txt = formatCapacity(sdCardTotalCap);
            cloudUsedCap_txt = formatCapacity(sdCardUsedCap);
            sdCardTotalCap_txt = formatCapacity(cloudTotalCap);
            sdCardUsedCap_txt = formatCapacity(cloudUsedCap);

            if (sdCardTotalCap > 0) {
                // Integer percentage: 300 used of 1024 total gives 29. A total of 0 skips the
                // update, which avoids division by zero.
                int percent =
                        sdCardUsedCap * 100 / sdCardTotalCap;
                ((CloudStoreInfoFragment) view.get()).updateSdcardState(percent, null,
                        true, model.isSdcardEditable());
            }

            if (cloudTotalCap > 0) {
                int percent =
                        cloudUsedCap * 100 / cloudTotalCap;
                ((CloudStoreInfoFragment) view.get()).updateStorageProgress(percent, null);
            }
        } else {
            // When disconnected, all four texts become the no-SD string and no percentage is sent.
            cloudTotalCap_txt = sdCardTotalCap_txt =
                    cloudUsedCap_txt = sdCardUsedCap_txt = ResourceUtils.getString(R.string.ipc_setting_format_no_sd);
        }

        // The template takes the used size first, then the total.
        String template = ResourceUtils.getString(R.string.ipc_setting_format_s_s);
        ((CloudStoreInfoFragment)view.get()).updateSdcardState(-1, String.format(template, cloudUsedCap_txt, cloudTotalCap_txt), true,model.isSdcardEditable());
        ((CloudStoreInfoFragment)view.get()).updateStorageProgress(-1, String.format(template, sdCardUsedCap_txt, sdCardTotalCap_txt));

        // When hasSdCard is false, the fragment shows either the empty state or a disabled card
        // row.
        if (!isFormatting()) {
            if (model.hasNoSdcard()) {
                ((CloudStoreInfoFragment) view.get()).showSdcardEmpty();
            } else {
                ((CloudStoreInfoFragment)view.get()).updateSdcardState(-1, null,
                        false,model.isSdcardEditable());
            }
        }
    }

    public String formatCapacity(int value) {
        // Negative sizes are clamped to 0, and the value is divided by 1024 with one decimal: 1536
        // gives "1.5G" and 0 gives "0.0G".
        if (value < 0) value = 0;
        return sizeFormat.format(value * 1.0f / 1024) + "G";
    }

    @Override
    public void attachView(MainPresenter presenter) {
        // The presenter must be a CloudStoreInfoFragment, or the cast throws ClassCastException.
        view = new WeakReference<>((CloudStoreInfoFragment) presenter);
    }
}
