/*
 * Drives the reboot of a CBox device from the settings screen and checks whether the current user
 * may manage the device. reboot() shows a non-cancelable loading dialog and sends the reboot
 * request. At least 2 seconds later it either reports failure or starts a one-second Timer
 * countdown that updates the dialog on the UI thread. When the countdown reaches zero it sends
 * message 1, whose handler checks the connection state once and shows success or failure.
 * onConnectState, registered with DeviceCenter in the constructor, can end the wait early with
 * message 0 when the device reconnects while bootState is booting. onDestroy unregisters that
 * listener, drops pending messages and stops the timer.
 */
package com.cydalin.ui.devicesetting;

import android.os.Handler;
import android.os.Message;

import app.base.BasePresenter;
import app.component.AppServices;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.cbox.check.DeviceSettingFragment;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.ui.room.util.RoomUtils;

import java.util.Timer;
import java.util.TimerTask;

public class DevSettingController extends BasePresenter implements MonitorHost.ConnectStateListener {
    private BaseActivity activity;
    private DeviceBase device;
    private LoadingDialog progressHelper;
    private RebootState bootState;//重启状态
    /**
     * Seconds shown in the dialog; each tick decrements it, and the handler resets it to 60 after
     * either outcome so a later reboot starts from 60 again.
     */
    private int countdown = 60;//倒计时时间
    /**
     * Created lazily by reboot() and cancelled in onDestroy; startCountdown does nothing while it
     * is null.
     */
    Timer timer;
    /**
     * Non-null only while a countdown is scheduled; startCountdown checks it so a second task is
     * never scheduled on top of a running one.
     */
    RebootCountdownTask countdownTask;
    private enum RebootState{
        bootFailed, booting, bootSuccess
    }

    public DevSettingController(DeviceSettingFragment fragment, DeviceBase deviceBase){
        super((app.base.BaseActivity) fragment.getActivity());
        device = deviceBase;
        DeviceCenter.getInstance().addOnConnectionChangeListener(this);
        progressHelper = new LoadingDialog(activity);

    }

    private void cancelCountdown(){
        if(countdownTask != null){
            countdownTask.cancel();
            countdownTask = null;
        }
    }

    /**
     * Shows the current value and decrements before scheduling, so starting from 60 the first tick
     * one second later shows 59.
     */
    private void startCountdown(){
        if(countdownTask != null){
            return;
        }
        if(timer == null){
            return;
        }
        progressHelper.updateMessage(ResourceUtils.getString(R.string.cbox_rebooting) + countdown);
        countdownTask = new RebootCountdownTask();
        countdown--;
        timer.scheduleAtFixedRate(countdownTask, 1000, 1000);
    }

    /**
     * Each tick moves to the UI thread, so countdown and the dialog are only changed there.
     * Starting from 60, the display runs 60, 59, ..., 1, 0, and the tick that shows 0 cancels the
     * task and posts message 1, about 60 seconds after the request was accepted.
     */
    private class RebootCountdownTask extends TimerTask {
        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressHelper.updateMessage(ResourceUtils.getString(R.string.cbox_rebooting) + countdown);
                    if(countdown == 0){
                        cancelCountdown();
                        handler.sendEmptyMessage(1);
                    }else{
                        countdown--;
                    }
                }
            });
        }
    }

    /**
     * Both check methods show the no-permission message when they fail, so callers only need to
     * stop on false; this one allows device admins and the family head.
     */
    public boolean checkManagePermission(){
        if(canManageDevice()){
            return true;
        }else{
            activity.showMessage(R.string.device_no_permission);
            return false;
        }
    }

    public boolean checkDevicePermission(){
        if(hasDevicePermission()){
            return true;
        }else{
            activity.showMessage(R.string.device_no_permission);
            return false;
        }
    }

    /**
     * 是否为设备的管理者
     */
    public boolean isDeviceAdmin(){
        // Looks up the zone group named by the device id and reports whether the current user id
        // belongs to it.
        ZoneGroup zoneGroup = AppServices.getFamilyDeviceService().getZoneByName(device.id);
        return AppServices.getFamilyDeviceService().hasUser(zoneGroup, AppServices.getUserManager().getUserId());
    }

    /**
     * 用户是否为家庭的管理者
     */
    public boolean isFamilyAdmin(){
        return FamilyStorage.isFamilyHead();
    }

    /**有权限 管理设备**/
    public boolean canManageDevice(){
        return isDeviceAdmin() || isFamilyAdmin();
    }

    //判断当前用户是否有设备的管理权限
    public boolean hasDevicePermission(){
        return RoomUtils.isManageable(device);
    }

    //重启设备
    public void reboot(){
        // Only CBox devices use this flow; any other device, or none, returns without showing the
        // dialog.
        if(device == null || !(device instanceof CBox)){
            return;
        }
        if(timer == null){
            timer = new Timer();
        }

        final long startTime = System.currentTimeMillis();
        progressHelper.showLoading(ResourceUtils.getString(R.string.cbox_rebooting), false);

        device.rebootDevice(new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(final int state, Boolean aBoolean) {
                long delayTime = 0;
                // Keeps the loading dialog up for at least 2 seconds: a callback after 500 ms is
                // handled with a 1500 ms delay, and one after 2000 ms or more gets no delay.
                if(System.currentTimeMillis() - startTime < 2000){
                    delayTime = 2000 - (System.currentTimeMillis() - startTime);
                }
                SpLogger.logDebug("DevSettingFragmentController", "reBoot: state:" + state + "  time:" + delayTime);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 200 means the device accepted the request; the dialog stays up and the
                        // countdown waits for the device to come back.
                        if (state == 200) {
                            bootState = RebootState.booting;
                            startCountdown();
                        } else {
                            progressHelper.dismiss();
                            bootState = RebootState.bootFailed;
                            progressHelper.showResult(ResourceUtils.getString((R.string.cbox_reboot_fail)));
                        }
                    }
                }, delayTime);
            }
        });
    }

    @Override
    public void initHandler(){
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg == null) return;
                switch (msg.what) {
                    // Countdown timeout. The result is judged only while still booting; if
                    // onConnectState already set bootSuccess, this message just resets the
                    // countdown and closes the dialog.
                    case 1:
                        countdown = 60;
                        progressHelper.dismiss();
                        if (bootState == RebootState.booting) {
                            DeviceConnectState state = DeviceCenter.getInstance().getDeviceConnectState(device.id);
                            SpLogger.logDebug("DevSettingFragmentController", "state:" + state);
                            if (state == DeviceConnectState.Connected) {
                                progressHelper.showResult(ResourceUtils.getString(R.string.cbox_reboot_su));
                                bootState = RebootState.bootSuccess;
                            } else {
                                progressHelper.showResult(ResourceUtils.getString(R.string.cbox_reboot_fail));
                                bootState = RebootState.bootFailed;
                            }
                        }
                        break;
                    case 0: //重启成功
                        countdown = 60;
                        progressHelper.dismiss();
                        progressHelper.showResult(ResourceUtils.getString(R.string.cbox_reboot_su));
                        break;
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        DeviceCenter.getInstance().removeOnConnectionChangeListener(this);
        progressHelper.dismiss();
        // Queued results are removed so the handler does not show a dialog after the screen is
        // torn down.
        handler.removeMessages(1);
        handler.removeMessages(0);
        cancelCountdown();
        if(timer != null){
            timer.cancel();
        }
        timer = null;
        super.onDestroy();
    }

    @Override
    public void attachActivity(app.base.BaseActivity activity) {
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onConnectState(DeviceMonitor deviceMonitor, DeviceConnectState deviceConnectState, String s1, Querying.QueryResultType type) {
        if(deviceMonitor == null ||deviceMonitor.device == null ||  device == null){
            return;
        }
        // Connection events for other devices are ignored.
        if(!device.id.equals(deviceMonitor.device.id)){
            return;
        }
        // A reconnection during booting ends the wait early. bootState changes first, so a message
        // 1 that is already queued skips its result check. The countdown task is then cancelled.
        if(deviceConnectState == DeviceConnectState.Connected && bootState == RebootState.booting){
            bootState = RebootState.bootSuccess;
            handler.sendEmptyMessage(0);
            cancelCountdown();
        }
    }
}
