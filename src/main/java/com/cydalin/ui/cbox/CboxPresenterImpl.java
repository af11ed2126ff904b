/*
 * Coordinates a gateway restart and the online or offline display for CboxView. A restart waits
 * for the command result and holds it until at least two seconds have passed, then arms a
 * 35-second timeout. Whichever comes first decides the toast: the device reporting Connected, or
 * the timeout. All timing runs through one main-looper Handler, and detachView clears its queue so
 * nothing fires after the view goes away.
 */
package com.cydalin.ui.cbox;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.coap.payload.CoapMessage;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.ui.devicesetting.detail.base.BaseDevDetailPresenter;

public class CboxPresenterImpl extends
        BaseDevDetailPresenter<CboxModel, CboxView> implements CboxPresenter {

    private static final int WHAT_COMPLETED = 0;
    private static final int WHAT_TIMEOUT = 1;
    /**
     * Bound to the main looper, so its messages and runnables run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_COMPLETED:
                    onRebootSucceeded();
                    break;

                case WHAT_TIMEOUT:
                    // At timeout the restart still counts as a success if it was armed and the
                    // device reads as remotely connected; otherwise it is reported as failed.
                    if (rebooting && model.isRemoteConnected()) {
                        onRebootSucceeded();
                    } else {
                        showRebootError(ResourceUtils.getString(R.string.cbox_reboot_fail));
                    }
                    rebooting = false;
                    break;
            }
            return true;
        }
    });

    private void onRebootSucceeded() {
        // The view is read again from getView() each time, and a null view drops the update.
        view = getView();
        if (view == null) {
            return;
        }
        view.hideLoading();
        view.showToastRes(R.string.cbox_reboot_su);
    }

    private CboxView view;

    /**
     * Set to true only after a 200 result, and cleared on reconnection or timeout;
     * onDeviceStateChanged and the timeout handler both read it.
     */
    private boolean rebooting;

    public CboxPresenterImpl(String deviceId) {
        super(deviceId);
    }

    @Override
    protected CboxModel createModel(String deviceId) {
        return new CboxModelImpl(deviceId);
    }

    @Override
    public boolean shouldStartListening() {
        return true;
    }

    @Override
    public void onCoapMessage(CoapMessage message) {

    }

    @Override
    public void refreshData() {

    }

    @Override
    public void reboot() {
        view = getView();
        if (view == null) {
            return;
        }

        view.showTip(ResourceUtils.getString(R.string.cbox_rebooting));
        rebooting = false;

        final long rebootCmdTime = System.currentTimeMillis();
        model.reboot(new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(final int code, Boolean result) {
                long delay = 0;
                // Pads the wait so the result is acted on no sooner than 2000 ms after the
                // command: a callback after 500 ms gets a 1500 ms delay, and one after 2500 ms
                // gets 0.
                if (System.currentTimeMillis() - rebootCmdTime < 2000) {
                    delay = 2000 - (System.currentTimeMillis() - rebootCmdTime);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 200) {
                            rebooting = true;
                            // onDeviceStateChanged cancels this 35000 ms timeout if the device
                            // reconnects first.
                            handler.sendEmptyMessageDelayed(WHAT_TIMEOUT, 35000);
                        } else {
                            showRebootError(ResourceUtils.getString(R.string.cbox_reboot_fail));
                        }
                    }
                }, delay);
            }
        });
    }

    @Override
    public void start() {
        super.start();
        view = getView();
        if (view == null) {
            return;
        }

        if (!model.isRemoteConnected()) {
            view.showOffline();
        }
    }

    private void showRebootError(String msg) {
        view = getView();
        if (view == null) {
            return;
        }

        view.hideLoading();
        view.showToast(msg);
    }

    @Override
    public void detachView() {
        super.detachView();
        // Drops the pending delay runnable, the timeout and any completion message, so none of
        // them reaches a detached view.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDeviceStateChanged(DeviceConnectState connectState) {
        view = getView();
        if (view == null) {
            return;
        }

        if (connectState == DeviceConnectState.Connected) {
            view.showOnline();
        } else {
            view.showOffline();
        }
        // A reconnection during a restart removes the timeout and clears the flag before posting
        // completion, so the success toast is shown only once.
        if (connectState == DeviceConnectState.Connected && rebooting) {
            handler.removeMessages(WHAT_TIMEOUT);
            rebooting = false;
            handler.sendEmptyMessage(WHAT_COMPLETED);
        }
    }
}
