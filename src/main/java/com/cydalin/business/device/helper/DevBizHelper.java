/*
 * Drives local device discovery and device removal against the shared device registry, CoAP key
 * manager and persistent device store. searchDevices starts a finder only when no search is
 * running and at least one device is registered. The static searching flag is raised when a search
 * starts and lowered when the finder reports completion or an error. Each locally found device
 * that allows local access and lacks shadow support gets its key refreshed and its local channel
 * reported to the registry. After a finished search seen by a family head, one remotely connected
 * CBox, MDB or IPC device that was also found locally gets a position request on the main thread.
 */
package com.cydalin.business.device.helper;

import android.os.Handler;
import android.os.Looper;

import com.cydalin.business.device.upgrade.UpgradeValidator;
import com.cydalin.business.location.LocatingHelper;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.coredev.api.IDeviceFind;
import com.cydalin.spotmau.coredev.command2.CoreFactory;
import com.cydalin.spotmau.coredev.coap.CoapManager;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.store.DeviceStore;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.exception.BaseRuntimeException;
import com.cydalin.spotmau.exception.HttpStatusChecker;
import com.cydalin.spotmau.family.api.FamilyService;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.main.App;

import app.component.AppServices;
import app.ui.FrequencySortCache;

import java.util.ArrayList;
import java.util.List;

public class DevBizHelper {
    /**
     * Handler on the main looper; requestLocation posts through it so LocatingHelper is always
     * called on the main thread, whichever thread the finder calls back on.
     */
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Shared by every caller of searchDevices: true from the start of a search until
     * onDevicesFound or onFindError resets it, so a second call in between does nothing.
     */
    public static boolean searching = false;

    public static void searchDevices() {
        if(!searching && DeviceCenter.getInstance().getAllDevices().size() > 0){
            IDeviceFind deviceFind = CoreFactory.createDeviceFinder();
            // 20000 ms gives the finder 20 seconds before it stops searching.
            deviceFind.setFindTimeout(20000);
            deviceFind.findByName("0");
            searching = true;
            deviceFind.setFindCallback(new IDeviceFind.FindCallback() {
                @Override
                public void onDeviceFound(DeviceBase deviceBase) {
                    SpLogger.logDebug("DevBizHelper", "onDeviceFound:dev=" + deviceBase.id);
                    // Devices barred from local access or supporting device shadow are logged but
                    // otherwise left as the registry already has them.
                    if(deviceBase.isLocalForbidden()){
                        return;
                    }
                    if(deviceBase.isSupportDevShadow()) {
                        return;
                    }
                    // Refreshes the device's CoAP key, then tells the registry the device is
                    // reachable on its local channel.
                    CoapManager.getInstance().updateKeyForDevice(deviceBase);

                    DeviceCenter.getInstance().onAdapterChanged(deviceBase.id, deviceBase.getLocalChannel());
                }

                @Override
                public void onDevicesFound(List<DeviceBase> list) {
                    SpLogger.logDebug("DevBizHelper", "found finish devs:" + list);
                    // Reset before the null check, so even a null result ends the search and lets
                    // the next searchDevices call start a new one.
                    searching = false;
                    if (list == null) {
                        return;
                    }
                    // Only the family head triggers positioning; other members stop here once the
                    // search flag is cleared.
                    if(!FamilyStorage.isFamilyHead()){
                        return;
                    }
                    List<DeviceBase> willFixDevList = new ArrayList<>();
                    willFixDevList.addAll(DeviceCenter.getInstance().getDevicesByClass(CBox.class));
                    willFixDevList.addAll(DeviceCenter.getInstance().getDevicesByCategory(CategoryType.MDB));
                    willFixDevList.addAll(DeviceCenter.getInstance().getDevicesByCategory(CategoryType.IPC));
                    if(willFixDevList.isEmpty()){
                        return;
                    }
                    // Request a position for the first remotely connected device that was also found locally
                    for(DeviceBase del : willFixDevList){
                        if(!del.isRemoteConnected()){
                            continue;
                        }
                        // Each remote candidate is matched by id against the found list; the
                        // return after the first match means at most one position request per
                        // search.
                        for(DeviceBase ld : list){
                            if(del.id.equals(ld.id)){
                                requestLocation(del.id);
                                return;
                            }
                        }
                    }
                }

                private void requestLocation(final String devId){
                    MAIN_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            LocatingHelper.getInstance().requestPosition(App.getInstance().getApplication(),devId);
                        }
                    });
                }

                @Override
                public void onFindError(BaseRuntimeException e) {
                    SpLogger.logError("DevBizHelper", "found finish err!" + e);
                    searching = false;
                }
            });
        }
    }

    /**
     * Sends a setHomeName request carrying "unbind" plus the device id; callback may be null, and
     * otherwise receives the raw code with a boolean success flag.
     */
    public static void unbindDevice(String deviceType, final DeviceBase device, final ResultCallback<Boolean> callback){
        FamilyService familyService  = ((AppServices) null).getFamilyManager();
        int homeId = FamilyStorage.getFamilyId();
        familyService.setHomeName("unbind" + device.id, device.id, homeId, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int code, String result) {
                // On a success code the device is removed locally before the callback runs, so the
                // caller sees it already gone from the registry.
                if (HttpStatusChecker.isSuccess(code)) {
                    removeDevice(device);
                }

                if (callback != null) {
                    callback.onResultCallback(code, HttpStatusChecker.isSuccess(code));
                }
            }
        });
    }

    public static void removeDevice(final DeviceBase device) {
        // CBox devices go through UpgradeValidator.removeCbox, which notifies CoapManager with
        // onDeviceRemoved instead of removing the key by id.
        if(device instanceof CBox){
            UpgradeValidator.removeCbox(device);
        }else {
            DeviceCenter.getInstance().removeDevice(device.id);
            // Non-CBox devices have their key removed both synchronously and asynchronously before
            // the stored record and usage frequency are deleted.
            CoapManager.getInstance().removeKey(device.id);
            CoapManager.getInstance().removeKeyAsync(device.id);
            DeviceStore.getInstance().deleteDevice(device.id);
            FrequencySortCache.getInstance().removeFrequency(device.id);
        }
    }
}
