/*
 * Takes a found device through a chain of steps. processBind binds the device with the current
 * user's credentials, and on success processBindFamily binds it to the current home. For products
 * other than CBox, processRequeryProductBase then looks up product info, reports success, and
 * starts dynamic key acquisition and an XMPP bind update. Callers may enter the chain at any of
 * the three public steps. deviceListTask holds devices that are mid-chain: they are added on entry
 * and removed where a result is reported. Only processNewDevice runs on the global pool under
 * lockBind; later steps run on whatever thread delivers each callback.
 */
package com.cydalin.business.device.impl;

import com.cydalin.business.device.DeviceFactory;
import com.cydalin.business.device.interfaces.IDeviceMessaging;
import com.cydalin.business.family.FamilyFactory;
import com.cydalin.business.family.interfaces.IFamilyManager;
import com.cydalin.business.family.utils.FamilyUtils;
import com.cydalin.business.product.Packet;
import com.cydalin.business.product.bean.ProductBase;
import com.cydalin.business.product.bean.ProductType;
import com.cydalin.business.user.UserManager;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.LogUtils;
import com.cydalin.core.coap.CoapProxy;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.core.net.volleyframe.OnResultCallback;
import com.cydalin.core.xmpp.XmppResponseBean;
import com.cydalin.core.xmpp.impl.XMPPClient;
import com.cydalin.main.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Binds newly found devices to the current user and family and reports the result.
 */
public class NewDevicedProcessor {
    private static final String TAG = "ScanDeviceActivity";
    private OnProcessNewDeviceListener mProcessNewDeviceListener;
    /**
     * Held while a pool task adds its device and calls processBind. Any part of the bind callback
     * that runs after bindDevice returns is outside the lock.
     */
    private Object lockBind = new Object();

    IDeviceMessaging mCoapmessaging = null;

    private ScheduledExecutorService pool = null;
    /**
     * contains and remove rely on Device equality, so the same device is never listed twice
     * through processBindFamily or processRequeryProductBase.
     */
    private List<Device> deviceListTask = new ArrayList<Device>();

    public NewDevicedProcessor() {
        mCoapmessaging = DeviceFactory.getDeviceControl();
        pool = AppContext.getInstance().getGlobalThreadPool();
    }

    public void setProcessNewDeviceListener(OnProcessNewDeviceListener mProcessNewDeviceListener) {
        this.mProcessNewDeviceListener = mProcessNewDeviceListener;
    }

    public void stopProcess(){

    }
    public boolean hasTask(){
        return false;
    }
    public void processNewDevice(final Device device) {
        // Runs in the background so the caller, the scanner's find callback, is not blocked by
        // binding.
        pool.execute(new Runnable() {

            @Override
            public void run() {
                synchronized (lockBind) {
                    deviceListTask.add(device);
                    processBind(device);
                }
            }
        });

    }

    private void processBind(final Device device) {
        LogUtils.d(TAG, "process bind : " + device.id);
        // Binds with the current user's valid user name and password.
        device.bindDevice(UserManager.getInstance().getCurrentUserInfo().getValidUserName(), UserManager.getInstance().getCurrentUserInfo().getPassword(), "", new OnCallback<String>() {
            @Override
            public void onResultCallback(int resultCode, String object) {
                // Success needs code 200 and a non-null body. Any other code, or a null body,
                // counts as a failure and is reported with ERRCODE_BIND.
                if (resultCode == 200 && object != null) {
                    LogUtils.d(TAG, "bind success: " + object + "  deviceId: " + device.id);
                    processBindFamily(device, DeviceScaner.OnScanListener.TYPE_NEW);
                } else {
                    LogUtils.d(TAG, "bind failure:  " + " deviceId: " + device.id);
                    if(null != mProcessNewDeviceListener){
                        mProcessNewDeviceListener.onProcessError(OnProcessNewDeviceListener.ERRCODE_BIND,device);
                    }
                    // The device is removed whether or not a listener is set, ending its chain.
                    deviceListTask.remove(device);
                }
            }
        });
    }

    public void processBindFamily(final Device device, final int deviceType) {
        LogUtils.d(TAG, "processBindFamily : " + device.id);
        // Skips adding a device that processBind already listed.
        if (!deviceListTask.contains(device)) {
            deviceListTask.add(device);
        }
        IFamilyManager mFamilyManager = FamilyFactory.getFamilyManager();
        int homeId = FamilyUtils.getCurrentHomeId();
        // With no family manager, nothing is reported and the device stays in deviceListTask.
        if (mFamilyManager != null) {
            mFamilyManager.bindDevice(TAG, device.id, homeId, new OnCallback<String>() {

                @Override
                public void onResultCallback(int resultCode, String object) {
                    LogUtils.d(TAG, "status:" + resultCode + ",data:" + object + "  deviceId: " + device.id);
                    if (resultCode == 200) {
                        // A CBox stops here. It is reported as TYPE_NEW with null product info,
                        // whatever deviceType was passed. The scanner then sends it the match
                        // command.
                        if (device.productId != ProductType.CBox.id) {
                            processRequeryProductBase(device, deviceType);
                        } else {
                            if(null!=mProcessNewDeviceListener){
                                mProcessNewDeviceListener.onProcessSuccess(device, null, DeviceScaner.OnScanListener.TYPE_NEW);
                            }
                            deviceListTask.remove(device);
                        }
                    } else {
                        // Any code other than 200 ends the chain with ERRCODE_BIND_FAMILY.
                        if(null!=mProcessNewDeviceListener){
                            mProcessNewDeviceListener.onProcessError(OnProcessNewDeviceListener.ERRCODE_BIND_FAMILY, device);
                        }
                        deviceListTask.remove(device);
                    }
                }
            });
        }
    }

    public void processRequeryProductBase(Device device, int deviceType) {
        if (!deviceListTask.contains(device)) {
            deviceListTask.add(device);
        }
        ProductBase productInf = Packet.getInstance().getProductForScan(device.productId);
        // With no listener, no success is reported, the key and bind-update steps are skipped, and
        // the device stays in deviceListTask.
        if (null != mProcessNewDeviceListener) {
            mProcessNewDeviceListener.onProcessSuccess(device, productInf, deviceType);
            // The extra steps run only after the listener has been told of the success.
            doExtendsAfterProcess(device,deviceType);
            deviceListTask.remove(device);
        }

    }
    private void doExtendsAfterProcess(Device device,int deviceType){
        processGenDynKey(device);
        processUpdateBind(device);
    }
    private void processGenDynKey(Device device) {
        LogUtils.d(TAG, "processGenDynKey : " + device.id);
        // Only queues key acquisition on CoapProxy. The result is not awaited here.
        CoapProxy.getInstance().addKeyAcquireTask(device);

    }
    private void processUpdateBind(Device device){
        LogUtils.d(TAG, "processUpdateBind : " + device.id);
        String[] devIds = new String[1];
        devIds[0] = device.id;
        // The outcome is only logged and does not affect the success already reported.
        XMPPClient.getXMPPClient().updateBind(devIds, new OnResultCallback<XmppResponseBean>() {
            @Override
            public void onSuccess(XmppResponseBean data) {
                LogUtils.d(TAG, "updatebind success");
            }

            @Override
            public void onError(int errorcode, Exception e) {
                LogUtils.d(TAG, "updatebind failure");
            }
        });
    }

    /**
     * onProcessError receives ERRCODE_BIND when the user bind fails and ERRCODE_BIND_FAMILY when
     * the home bind fails.
     */
    public static interface OnProcessNewDeviceListener {
        public int ERRCODE_BIND = 1;
        public int ERRCODE_BIND_FAMILY = 2;
        public int ERRCODE_GET_PRODUCT = 3;
        public void onProcessError(int tid, Device device);
        public void onProcessSuccess(Device device, ProductBase productInf, int deviceType);
    }
}
