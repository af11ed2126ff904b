/*
 * Runs a device scan for one product: a DeviceFind searches for one minute while a YooseeIPCMatch
 * matches cameras using the saved SSID and password. Each found device is routed by its local
 * channel's bound state and by DeviceCenter membership to one of NewDevicedProcessor's entry
 * points. That processor reports back through onProcessSuccess and onProcessError, and successes
 * go on to the OnScanListener. For CBox products a match command is then sent and resent after
 * failed replies, while camera matches go straight to the listener. setScanListener must be called
 * before startScan, because the callbacks call mScanListener directly.
 */
package com.cydalin.business.device.impl;

import android.content.Context;

import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.device.cbox.bean.CMatchReqPayload;
import com.cydalin.business.device.interfaces.IDeviceFind;
import com.cydalin.business.device.interfaces.IDeviceMatch;
import com.cydalin.business.device.ipc.impl.YooseeIPCMatch;
import com.cydalin.business.product.Packet;
import com.cydalin.business.product.bean.ProductBase;
import com.cydalin.business.product.bean.ProductType;
import com.cydalin.business.settings.SettingsManager;
import com.cydalin.business.settings.bean.SsidSettingBean;
import com.cydalin.business.user.UserManager;
import com.cydalin.common.util.LogUtils;
import com.cydalin.core.coap.extend.CoapPath;
import com.cydalin.core.command.bean.Commond;
import com.cydalin.core.command.bean.Reply;
import com.cydalin.core.command.interfaces.OnCommondListener;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.core.hal.bean.LocalChannel;
import com.cydalin.exception.BaseRuntimeException;

import java.util.List;

public class DeviceScaner implements NewDevicedProcessor.OnProcessNewDeviceListener, OnCommondListener,
        IDeviceMatch.OnDeviceMatchListener {

    private OnScanListener mScanListener;
    private final static String TAG = "ScanDeviceActivity";
    Context context;
    DeviceFind mDevFind;
    NewDevicedProcessor mNewDevicedProcessor;
    /**
     * Resends of the match command for the current CBox. It is reset to 0 before the first send,
     * so with the limit of 3 a device gets at most four sends: the first plus three retries.
     */
    private int countSendMatch = 0;
    YooseeIPCMatch ipcMatch;
    /**
     * Read in the constructor and again only when updateSsid is called, so later settings changes
     * are not used until then.
     */
    SsidSettingBean mSsidSettingBean;

    public DeviceScaner(Context context){
        this.context = context;
        mNewDevicedProcessor = new NewDevicedProcessor();
        updateSsid();
    }


    public void setScanListener(OnScanListener mScanListener) {
        this.mScanListener = mScanListener;
    }
    public void updateSsid(){
        mSsidSettingBean = SettingsManager.getAppSettingManager().getSsid();
    }
    /**
     * Any exception from startFind is printed and swallowed, so the caller gets no error signal.
     */
    public void startScan(String productId){
            try {
                startFind(productId);
            } catch (Exception e) {
                e.printStackTrace();
            }

    }
    public boolean isScaning() {
        return (mDevFind != null ) && (mDevFind.isFinding())|| mNewDevicedProcessor.hasTask();
    }
    private void startFind(String productId){
        // Registered again on every scan because stopScan detaches it.
        mNewDevicedProcessor.setProcessNewDeviceListener(this);
        LogUtils.d(TAG, "startFinding ..." +productId);
        // The new finder is published in mDevFind before the old one is stopped, so callbacks the
        // old finder makes while stopping fail the finder check below and are ignored.
        DeviceFind oldFind = mDevFind;
        final DeviceFind finder = new DeviceFind();
        mDevFind = finder;
        if (oldFind != null) {
            oldFind.stopFind();
        }
        // 1 * 60 * 1000 = 60000 ms, one minute.
        mDevFind.setFindDuration(1 * 60 * 1000);
        mDevFind.setOnDeviceFindListener(new IDeviceFind.OnDeviceFindListener() {

            @Override
            public void onDeviceFound(Device dev) {
                LogUtils.d(TAG, "found device:" + dev.id);
                preProcessDevice(dev);
            }
            @Override
            public void onDeviceFindFinished(List<Device> devs) {
                // Results from a replaced finder are dropped. When mDevFind is already null, as
                // after stopScan, the callback still goes through.
                if (mDevFind != null && mDevFind != finder) {
                    return;
                }
                // hasDevice is true only for a non-null, non-empty list.
                mScanListener.onScanFinish((devs!=null)&&(!devs.isEmpty()));
                mDevFind = null;
            }
            @Override
            public void onDeviceFindExceptionCaught(BaseRuntimeException ex) {
                LogUtils.d(TAG, "find execption");
                if (mDevFind != null && mDevFind != finder) {
                    return;
                }
                mScanListener.onScanException();
                mDevFind = null;
            }
        });
        if (!mDevFind.isFinding()){
            mDevFind.startFind(productId);
            // The matcher is created once and reused across scans. Camera matching is skipped when
            // no SSID settings were loaded.
            if(ipcMatch == null){
                ipcMatch = new YooseeIPCMatch();
                ipcMatch.setOnDeviceMatchListener(this);
            }
            if(mSsidSettingBean != null)
                ipcMatch.startMatch(mSsidSettingBean.getSsid(), mSsidSettingBean.getPassword());
        }
    }
    private void doOnMatchIPC(Device dev){
        // Gives 2 (TYPE_OLD) when DeviceCenter already holds the device, else 1 (TYPE_NEW).
        int type = DeviceCenter.getInstance().containDevice(dev) ? 2 : 1;
        ProductBase productInf = Packet.getInstance().getProductForScan(dev.productId);
        mScanListener.onNewDeviceTake(dev, productInf, type);
    }
    public void stopScan(){
        if(mDevFind != null){
            // Detaching the listener keeps results of in-flight processing from reaching this
            // scanner after a stop. This only happens while a finder exists.
            mNewDevicedProcessor.setProcessNewDeviceListener(null);
            mDevFind.stopFind();
            mDevFind = null;
        }

        if(ipcMatch != null){
            // The matcher is stopped but kept, so the next scan reuses it.
            ipcMatch.stopMatch();
        }

    }

    /**
     * Devices without a local channel are ignored. An unbound device gets the full user bind. A
     * bound device missing from DeviceCenter gets only the family bind, as TYPE_NEW. A bound
     * device already in DeviceCenter gets only the product lookup, as TYPE_OLD.
     */
    private void preProcessDevice(Device dev) {
        LocalChannel localChannel = dev.getLocalChannel();
        if (localChannel != null) {

            if (!localChannel.isBound) {
                LogUtils.d(TAG,"preProcessDevice isBound:"+dev.id);
                mNewDevicedProcessor.processNewDevice(dev);
            } else {
                if (DeviceCenter.getInstance().indexOfDevice(dev.id) < 0) {
                    LogUtils.d(TAG,"preProcessDevice is not in family:"+dev.id);
                    mNewDevicedProcessor.processBindFamily(dev,OnScanListener.TYPE_NEW);
                } else {
                    LogUtils.d(TAG,"preProcessDevice is in family:"+dev.id);
                    mNewDevicedProcessor.processRequeryProductBase(dev,OnScanListener.TYPE_OLD);
                }

            }
        }
    }
    private void sendMatchCommond(Device dev) {
        CMatchReqPayload payload = new CMatchReqPayload();
        // A confirmable request to the match control path, sent on whichever adapter Auto selects.
        // Replies come back to onReply.
        Commond cmd = new Commond(dev, AdapterType.Auto, Commond.Type.CON, CoapPath.REQ_CTRL_MATCH.getPath(), payload);
        LogUtils.d(TAG, "send set match !");
        // 12000 ms, so the command stays alive for 12 seconds.
        cmd.setAliveTime(12000);
        cmd.setCmdListener(this);
        dev.sendCommond(cmd);
    }
    private void addCboxToCenter(Device device){
        DeviceListManager manager = new DeviceListManager();
        Device devComposite = manager.transformDeviceWhenBound(device, UserManager.getInstance().getCurrentUserInfo());
        devComposite.name = "中控";
        DeviceCenter.getInstance().addDevice(devComposite);
    }
    @Override
    public void onReply(Commond cmd, Reply res) {
        LogUtils.d(TAG, "set match " + res.isSuccess());
        if (!res.isSuccess()) {
            // retry the match command at most 3 times
            if (countSendMatch < 3) {
                countSendMatch++;
                // Retries on the device carried by the failed command. The shared counter means a
                // newly processed CBox resets the count for all devices.
                sendMatchCommond(cmd.getDev());
            }
        }
    }

    @Override
    public void onProcessSuccess(Device device, ProductBase productInf, int deviceType) {
        LogUtils.d(TAG, "a device process success . " + "device: " + device.id + " type: "+deviceType);
        // CBox devices get the match command before the listener hears of them, and the listener
        // is still notified below.
        if (device.productId == ProductType.CBox.id) {
            countSendMatch = 0;
            sendMatchCommond(device);
        }
        mScanListener.onNewDeviceTake(device, productInf, deviceType);
    }

    @Override
    public void onProcessError(int errCode, Device device) {
        // Errors are only logged and never reach the scan listener.
        LogUtils.d(TAG, "a device process error . " + "device: " + device.id);
    }
    @Override
    public void onExceptionCaught(Exception e) {
        LogUtils.d(TAG, "--match -- "+e.toString());
    }

    /**
     * Camera matches skip NewDevicedProcessor and go straight to the listener via doOnMatchIPC.
     */
    @Override
    public void OnMatched(Device dev) {
        LogUtils.d(TAG, "--match dev-- "+dev);
        doOnMatchIPC(dev);
    }

    @Override
    public void OnMatchFinished(List<Device> dev) {
        LogUtils.d(TAG, "--match devs-- "+dev);
    }

    /**
     * TYPE_NEW and TYPE_OLD are the deviceType values passed to onNewDeviceTake.
     */
    public interface OnScanListener {
        public int TYPE_NEW = 1;
        public int TYPE_OLD = 2;
        public int TYPE_CBOX = 3;

        public void onNewDeviceTake(Device dev,ProductBase productInf,int androidType);
        public void onScanFinish(boolean hasDevice);
        public void onScanException();
    }
}
