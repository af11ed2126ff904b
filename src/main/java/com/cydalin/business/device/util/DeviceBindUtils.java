/*
 * Loads the devices bound to a user or to a home and prepares them for use. Each device is
 * registered with DeviceCenter and set up for keys. The first CBox goes to the scene manager,
 * local discovery starts while Wi-Fi is connected, and online states are requested from the cloud.
 * The caller gets the list on the main thread after a fixed delay. checkUnBoundList classifies
 * bound-info records as all, part or no unbound.
 */
package com.cydalin.business.device.util;

import android.os.Handler;
import android.os.Looper;

import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.device.DeviceFactory;
import com.cydalin.business.device.interfaces.IDeviceFind;
import com.cydalin.business.device.ipc.bean.YooseeIPC;
import com.cydalin.business.family.FamilyFactory;
import com.cydalin.business.product.bean.ProductType;
import com.cydalin.business.scene.impl.SceneManger;
import com.cydalin.business.user.bean.User;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.core.coap.CoapProxy;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.core.hal.bean.DeviceBoundInfo;
import com.cydalin.core.hal.util.DeviceUtils;
import com.cydalin.exception.BaseRuntimeException;
import com.cydalin.main.AppContext;

import java.util.ArrayList;
import java.util.List;

public class DeviceBindUtils {
    private static final String TAG = "DeviceBindUtils";
    /**
     * Tied to the main looper, so the delayed list delivery runs on the main thread whatever
     * thread the cloud callback used.
     */
    static Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * 设备绑定结构
     */
    public enum DeviceBindStatus {
        AllUnBind,
        PartUnbind,
        AllBind,
    }

    /**
     * 获取家庭的绑定设备
     */
    public static void requestDeviceBoundedList(boolean hasOfflineDevice, final User usr, final OnCallback<List<Device>> callback) {
        DeviceFactory.getDeviceCloudBusiness().requestCloudDeviceList(null, usr, new OnCallback<List<Device>>() {
            @Override
            public void onResultCallback(int error, List<Device> devs) {
                LogUtils.d(TAG,"requestCloudDeviceList status:"+error+"data:"+devs);
                // The failure branch also covers a null or empty list. For example, a successful
                // empty answer reaches the caller as (200, null).
                if (200 == error && null != devs && devs.size() > 0) {
                    onGetBindDeviceList(devs, callback);
                } else {
                    if (null != callback) {
                        callback.onResultCallback(error, null);
                    }
                    LogUtils.d(TAG, "requestCloudDeviceList failure !");
                }
            }
        });
    }

    /**
     * 请求绑定设备
     */
    public static void requestDeviceBoundedListByHome(int homeId, final OnCallback<List<Device>> callback) {
        // Same handling as requestDeviceBoundedList, but the list comes from the family manager
        // for one home id.
        FamilyFactory.getFamilyManager().getBindDevicesByHome(homeId, new OnCallback<List<Device>>() {
            @Override
            public void onResultCallback(int error, List<Device> devs) {
                LogUtils.d(TAG,"requestCloudDeviceList status:"+error+"data:"+devs);
                if (200 == error && null != devs && devs.size() > 0) {
                    onGetBindDeviceList(devs, callback);
                } else {
                    if (null != callback) {
                        callback.onResultCallback(error, null);
                    }
                    LogUtils.d(TAG, "requestCloudDeviceList failure !");
                }
            }
        });
    }


    private static void onGetBindDeviceList(List<Device> lstDevs, final OnCallback<List<Device>> callback) {

                // Copies into a new ArrayList, so the list handed to the caller is a separate list
                // object holding the same devices.
                final List<Device> finalLst = new ArrayList<Device>();
                for (Device dev : lstDevs) {
                    finalLst.add(dev);
                }

                for (Device dev : finalLst) {
                    LogUtils.d(TAG, "dev=" + dev);
                    DeviceCenter.getInstance().appendDevice(dev);
                    // YooseeIPC devices request their secure data themselves, with a null user and
                    // callback. Every other device is queued for key acquisition in CoapProxy.
                    if (dev instanceof YooseeIPC) {
                        YooseeIPC yseeDev = (YooseeIPC)dev;
                        yseeDev.reqSecureData(null, null);
                    } else {
                        CoapProxy.getInstance().addKeyAcquireTask(dev);
                    }
                }

                // Looked up after every device has been appended, so a CBox in this list is
                // already visible here. Only the first match is passed on.
                List<Device> boxLst = DeviceCenter.getInstance().getDevicesByProductId(ProductType.CBox.id);
                if (null != boxLst && boxLst.size() > 0) {
                    SceneManger.getInstance().updateCBox(boxLst.get(0));
                }

                    // check if STA network
                    if(NetworkUtils.isWifiInterfaceConnected(AppContext.getInstance().getApplication())) {
                        // Local discovery starts only when isWifiInterfaceConnected reports true; otherwise the
                        // list is returned without it.
                        doWhenGetListSuccess(finalLst);
                    }

                //请求设备在线状态信息
                DeviceFactory.getDeviceCloudBusiness().requestOnlineDeviceList(new OnCallback<List<Device>>() {
                    @Override
                    public void onResultCallback(int error, List<Device> devs) {
                        LogUtils.i(TAG, "requestOnlineDeviceListstatus:" + error + "data:" + devs);
                        // Online states are applied only on 200 with a non-null list. The delivery
                        // below does not wait for this request.
                        if (200 == error && null != devs) {
                            LogUtils.i(TAG, "requestOnlineDeviceList success !");
                            DeviceFactory.getDeviceCloudBusiness().updateCloudDeviceOnlineState(devs);
                        }
                    }
                });

                // Runs 1500 ms after this point whether or not discovery or the online-state
                // request has finished, and always reports 200 with the copied list.
                sHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != callback) {
                            callback.onResultCallback(200, finalLst);
                        }
                    }
                }, 1500L);

    }


    /**
     * 校验未绑定设备列表
     */
    public static DeviceBindStatus checkUnBoundList(List<DeviceBoundInfo> lst) {
        int count = 0;
        // A null or empty list is reported as AllBind.
        if (null == lst || lst.size() <= 0) {
            return DeviceBindStatus.AllBind;
        }
        for (int i = 0; i < lst.size(); i++) {
            DeviceBoundInfo info = lst.get(i);
            // Counts entries in the BoundWeb or Unbound state; null entries count as bound. For
            // example, 3 entries (Unbound, BoundWeb, other) give count 2, which is below 3, so the
            // result is PartUnbind.
            if (info != null && (info.state == DeviceBoundInfo.BoundState.BoundWeb || info.state == DeviceBoundInfo.BoundState.Unbound)) {
                count++;
            }
        }

        if (count == lst.size()) {
            return DeviceBindStatus.AllUnBind;
        } else if (0 == count) {
            return DeviceBindStatus.AllBind;
        } else if (count < lst.size()) {
            return DeviceBindStatus.PartUnbind;
        }

        // count never exceeds the list size, so one of the branches above always returns first.
        return DeviceBindStatus.AllBind;
    }

    private static void doWhenGetListSuccess(final List<Device> devices) {
        // Discovery is started only for a non-empty list.
        if(null == devices || devices.isEmpty()) return;

        final IDeviceFind devFind = DeviceFactory.getDeviceFind();
        devFind.setFindDuration(0L);

        devFind.startDeviceFindModule(null);
        devFind.startFind("0");

        devFind.setOnDeviceFindListener(new IDeviceFind.OnDeviceFindListener() {
            // Counts each listed id once; a repeated report of the same id does not count
            // again. The search stops once the count equals the list size, e.g. at 4 for a
            // list of 4.
            int foundSize = 0;
            final boolean[] found = new boolean[devices.size()];
            @Override
            public void onDeviceFound(Device dev) {
                LogUtils.d(TAG, "onDeviceFound:dev=" + dev);
                // Reports whose id is not in the list are ignored. A listed device is passed to
                // the list manager on every report, repeats included, because that call comes
                // before the duplicate check.
                int find = DeviceUtils.indexOfDevicesById(devices, dev.id);
                if(find >= 0) {
                    DeviceFactory.getDeviceListManager().addDeviceFoundDevice(dev, true);
                    if(found[find]) return;
                    found[find] = true;
                    foundSize ++;
                    if(foundSize == devices.size()) {
                        LogUtils.d(TAG, "Has found all devices:stopFind");
                        devFind.stopFind();
                    }
                }
            }

            @Override
            public void onDeviceFindFinished(List<Device> devs) {
                // Only logs. The collected list is not used here.
                LogUtils.d(TAG, "found finish devs:" + devs);

            }

            @Override
            public void onDeviceFindExceptionCaught(BaseRuntimeException excep) {
                // Only logs the exception. The search is not restarted and the caller is not told.
                LogUtils.e(TAG, "found finish err!" + excep);
            }
        });
    }

}
